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
    private val consumer: Consumer?,
    private val folder: File?
) : Commandable {

    constructor(vararg words: String) : this(listOf(words.toList()), null, null, null)

    /**
     * This command's output is fed into [filter].
     */
    fun pipe(filter: CommandBase) = CommandBase(stages + filter.stages, outputFile, consumer, folder)

    fun redirect(file: File) = CommandBase(stages, file, null, folder)

    fun redirect(consumer: Consumer) = CommandBase(stages, null, consumer, folder)

    /**
     * The working folder.
     */
    fun dir(folder: File) = CommandBase(stages, outputFile, consumer, folder)

    override fun run(): Int {
        val builders = stages.map { words ->
            ProcessBuilder(words).directory(folder).redirectError(ProcessBuilder.Redirect.INHERIT)
        }
        val last = builders.last()
        when {
            outputFile != null -> last.redirectOutput(outputFile)
            consumer == null -> last.redirectOutput(ProcessBuilder.Redirect.INHERIT)
        }
        val processes = ProcessBuilder.startPipeline(builders)
        // Nothing is fed to the first command's input.
        processes.first().outputStream.close()
        if (consumer != null) {
            val buffer = CharArray(8192)
            processes.last().inputStream.reader().use { input ->
                while (true) {
                    val len = input.read(buffer)
                    if (len < 0) break
                    if (len > 0) consumer.consume(buffer, len)
                }
            }
        }
        processes.forEach { it.waitFor() }
        return processes.last().exitValue()
    }
}
