// Stand-in for the Feather scripting language: receives a command's output in chunks.
package uk.co.ixrerix.feather.runtime.command

fun interface Consumer {
    /**
     * The first [len] characters of [buffer] are the next chunk of output.
     */
    fun consume(buffer: CharArray?, len: Int)
}
