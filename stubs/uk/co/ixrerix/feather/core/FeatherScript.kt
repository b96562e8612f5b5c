// Stand-in for the Feather scripting language: a script's source.
package uk.co.ixrerix.feather.core

import java.io.File

interface FeatherScript {
    val name: String
    fun readText(): String
}

/**
 * A script read from [file]; its name is the file's path.
 */
class FileFeatherScript(val file: File) : FeatherScript {
    override val name: String get() = file.path
    override fun readText() = file.readText()
}
