package uk.co.ixrerix.featureful

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import uk.co.ixrerix.featureful.gui.MainWindow
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent

/**
 * Starts the program as `featureful FOLDER` does, on a thread of its own (the Glok thread), and runs
 * code there. The program is a singleton, so each test class runs in a JVM of its own (pom.xml).
 */
object ProgramDriver {

    lateinit var folder: File

    /**
     * Writes [files] (paths relative to FOLDER, e.g. ".featureful/My.feather") and starts the
     * program on FOLDER, returning once its start and first reload have run.
     */
    fun start(files: Map<String, String> = emptyMap(), vararg flags: String): File {
        folder = Files.createTempDirectory("featureful").toFile()
        files.forEach { (path, text) ->
            File(folder, path).apply { parentFile.mkdirs() }.writeText(text)
        }
        Thread {
            launch(Featureful::class.java, arrayOf(*flags, folder.path))
        }.apply {
            isDaemon = true
            start()
        }
        settle()
        return folder
    }

    val mainWindow: MainWindow get() = Featureful.mainWindow

    /** Runs [block] on the Glok thread and returns its result (or throws its exception). */
    fun <T> onGlok(block: () -> T): T {
        val future = CompletableFuture<T>()
        Platform.runLater {
            try {
                future.complete(block())
            } catch (e: Throwable) {
                future.completeExceptionally(e)
            }
        }
        try {
            return future.get(120, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    /** Lets the tasks queued so far, and the ones they queue in turn, run. */
    fun settle() {
        repeat(4) { onGlok { } }
    }

    /** A person's key press, at the main window's focus owner. */
    fun press(key: Key, control: Boolean = false, shift: Boolean = false, alt: Boolean = false): KeyEvent {
        val event = onGlok { mainWindow.stage.scene!!.fireKeyPressed(key, shift = shift, control = control, alt = alt) }
        settle()
        return event
    }
}
