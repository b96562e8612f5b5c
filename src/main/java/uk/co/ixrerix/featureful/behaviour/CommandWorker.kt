/*
 * Runs a command on a daemon thread with its output redirected to a temporary file, then reads
 * that file back line by line on the UI thread. Subclasses supply the hooks: onStarted and onError
 * are invoked from the worker thread, processLine and onFinished from the UI thread via
 * Platform.runLater.
 */
package uk.co.ixrerix.featureful.behaviour

import java.io.File

import uk.co.ixrerix.feather.runtime.command.CommandBase
import uk.co.ixrerix.feather.runtime.command.Commandable
import uk.co.ixrerix.featureful.TempFile
import uk.co.ixrerix.glok.application.Platform

/**
 * The base class for classes that both run a command, and process the result.
 */
abstract class CommandWorker(prefix: String, suffix: String) {

    var maxLines = 1000

    val tempFile = TempFile(prefix, suffix)

    abstract fun processLine(line: String)

    fun start(command: CommandBase) {
        startFiltered(command, null, null)
    }

    fun start(command: CommandBase, folder: File?) {
        startFiltered(command, null, folder)
    }

    fun startFiltered(command: CommandBase, filter: CommandBase?) {
        startFiltered(command, filter, null)
    }

    /**
     * Order matters: the filter is piped first, then the combined output is redirected to the temp
     * file, then the working folder is set.
     */
    fun startFiltered(command: CommandBase, filter: CommandBase?, folder: File?) {

        // Now chain the filter (if it's not null)
        val filtered = if (filter == null) command else command.pipe(filter)

        // Add the redirect
        val redirected = filtered.redirect(tempFile.file)

        val inFolder: Commandable = if (folder == null) redirected else redirected.dir(folder)

        startRedirected(inFolder)
    }

    abstract fun onStarted()

    private fun startRedirected(redirectedCommand: Commandable) {
        val thread = Thread {
            try {
                onStarted()
                redirectedCommand.run()

                Platform.runLater {
                    processFile()
                }
            } catch (e: Exception) {
                onError(e)
            }
        }

        thread.isDaemon = true
        thread.name = tempFile.file.name
        thread.start()
    }

    private fun processFile() {

        val file = tempFile.file
        file.useLines { lines ->
            for ((i, line) in lines.withIndex()) {
                if (i < maxLines) {
                    processLine(line)
                } else {
                    onFinished(exceededMaxLines = true)
                    return
                }
            }
        }
        // A file of exactly maxLines lines still ends here with false, since no extra line was
        // read.
        onFinished(exceededMaxLines = false)
    }

    abstract fun onFinished(exceededMaxLines: Boolean)

    /**
     * Called if running the command throws an exception.
     */
    abstract fun onError(e: Exception)

}
