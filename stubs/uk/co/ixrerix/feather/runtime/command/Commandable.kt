// Stand-in for the Feather scripting language: something that runs as an operating system command.
package uk.co.ixrerix.feather.runtime.command

interface Commandable {
    /**
     * Runs, and waits for the end. Returns the exit status (of the last command of a pipe).
     */
    fun run(): Int
}
