// Stand-in for the Feather scripting language: operating system commands, run with ProcessBuilder.
package uk.co.ixrerix.feather.runtime.command

import java.io.File

/**
 * A command made from its words, e.g. CommandBase("ls", "-l").
 * pipe, redirect and dir return a new command, leaving this one as it is.
 * Without a redirect, the output goes to this program's standard output; error output always does.
 */
class CommandBase private constructor(
    private val stages: List<List<String>>,
    private val outputFile: File?,
    private val folder: File?
) : Commandable {

    constructor(vararg words: String) : this(listOf(words.toList()), null, null)

    /**
     * This command's output is fed into [filter].
     */
    fun pipe(filter: CommandBase) = CommandBase(stages + filter.stages, outputFile, folder)

    fun redirect(file: File) = CommandBase(stages, file, folder)

    /**
     * The working folder.
     */
    fun dir(folder: File) = CommandBase(stages, outputFile, folder)

    override fun run(): Int {
        val builders = stages.map { words ->
            ProcessBuilder(words).directory(folder).redirectError(ProcessBuilder.Redirect.INHERIT)
        }
        builders.last().redirectOutput(outputFile?.let { ProcessBuilder.Redirect.to(it) } ?: ProcessBuilder.Redirect.INHERIT)
        val processes = ProcessBuilder.startPipeline(builders)
        // Nothing is fed to the first command's input.
        processes.first().outputStream.close()
        processes.forEach { it.waitFor() }
        return processes.last().exitValue()
    }
}
