/*
 * Starts the program once, then drives FileWatcherService with real temporary folders and
 * WatchRecorder listeners. Events arrive asynchronously, so each test registers its watches, lets
 * the Glok queue settle, changes files and waits a bounded time for the expected event string. A
 * trailing "!" marks a call made off the Glok thread, so awaiting the plain string also checks the
 * thread. That no event comes is checked by waiting out a short timeout and expecting an empty
 * list.
 */
package uk.co.ixrerix.featureful

import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.glok.application.Platform

/** Records what it is told, as "created NAME" etc., with "!" added when told off the Glok thread. */
private class WatchRecorder : FolderWatcher, FileWatcher {
    /**
     * A blocking queue, since callbacks arrive on the Glok thread while the test thread waits.
     */
    private val events = LinkedBlockingQueue<String>()
    private fun add(what: String, file: File) = events.add("$what ${file.name}" + if (Platform.isGlokThread()) "" else "!")
    override fun created(file: File) { add("created", file) }
    override fun deleted(file: File) { add("deleted", file) }
    override fun modified(file: File) { add("modified", file) }

    /** Waits (a bounded time) for [event], passing over others; null when it came, else what came instead. */
    fun await(event: String, seconds: Long = 10): List<String>? {
        val others = mutableListOf<String>()
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            // Each poll gets only the time left, so the total wait stays bounded; on timeout the
            // events that did come are returned, empty when none did.
            val next = events.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS) ?: return others
            // Other events are kept only to be reported, e.g. await("none", 3) returns everything
            // heard in those 3 seconds.
            if (next == event) return null
            others.add(next)
        }
    }
}

class FileWatcherServiceTest {

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() {
            // Events must reach listeners on the Glok thread, so the program is started first.
            ProgramDriver.start()
        }

        private fun newFolder(): File = Files.createTempDirectory("watched").toFile()
    }

    @Test
    fun `created, deleted and modified files reach the folder and file listeners on the Glok thread`() {
        val folder = newFolder()
        val watched = File(folder, "watched.txt").apply { writeText("1") }
        val folderListener = WatchRecorder()
        val fileListener = WatchRecorder()
        FileWatcherService.watchFolder(folder, folderListener)
        FileWatcherService.watchFile(watched, fileListener)
        // Lets the tasks queued by the watch calls run before any file changes.
        ProgramDriver.settle()

        val created = File(folder, "new.txt").apply { writeText("new") }
        assertNull(folderListener.await("created new.txt"))
        watched.appendText("2")
        // Appending to a watched file must be reported to its file listener as modified.
        assertNull(fileListener.await("modified watched.txt"))
        created.delete()
        assertNull(folderListener.await("deleted new.txt"))
    }

    @Test
    fun `a watched file's listeners hear of its deletion once, whether its folder has no listeners or several`() {
        val lone = File(newFolder(), "f.txt").apply { writeText("1") }
        val shared = File(newFolder(), "f.txt").apply { writeText("1") }
        val loneListener = WatchRecorder()
        val sharedListener = WatchRecorder()
        val folderListeners = listOf(WatchRecorder(), WatchRecorder())
        FileWatcherService.watchFile(lone, loneListener)
        FileWatcherService.watchFile(shared, sharedListener)
        folderListeners.forEach { FileWatcherService.watchFolder(shared.parentFile, it) }
        ProgramDriver.settle()

        lone.delete()
        shared.delete()
        // A file listener is expected to hear a deletion as modified f.txt, not deleted.
        assertNull(loneListener.await("modified f.txt"))
        folderListeners.forEach { assertNull(it.await("deleted f.txt")) }
        assertNull(sharedListener.await("modified f.txt"))
        // After that one report no second one may arrive within 3 seconds, although two folder
        // listeners also heard the deletion.
        assertEquals(emptyList<String>(), sharedListener.await("none", 3))
    }

    @Test
    fun `watching refuses a wrong kind of file and a second watch by the same listener, and unwatching stops the events`() {
        val folder = newFolder()
        val file = File(folder, "f.txt").apply { writeText("f") }
        val listener = WatchRecorder()
        // Runs on the Glok thread; each assertThrows inside checks a refusal there.
        onGlok {
            assertThrows<IllegalArgumentException> { FileWatcherService.watchFolder(file, listener) }
            assertThrows<IllegalArgumentException> { FileWatcherService.watchFile(folder, listener) }
            FileWatcherService.watchFolder(folder, listener)
            // A second watch by the same listener throws IllegalStateException, unlike the
            // wrong-kind cases above.
            assertThrows<IllegalStateException> { FileWatcherService.watchFolder(folder, listener) }
            FileWatcherService.watchFile(file, listener)
            assertThrows<IllegalStateException> { FileWatcherService.watchFile(file, listener) }
            FileWatcherService.unwatchFolder(folder, listener)
            FileWatcherService.unwatchFile(file, listener)
        }

        File(folder, "unheard.txt").writeText("u")
        file.appendText("u")
        // Four quiet seconds show both unwatch calls stopped the folder and file reports.
        assertEquals(emptyList<String>(), listener.await("none", 4))

        // Watched again, the folder reports again.
        FileWatcherService.watchFolder(folder, listener)
        ProgramDriver.settle()
        File(folder, "heard.txt").writeText("h")
        // others lists any events that came first, shown in the failure message.
        val others = listener.await("created heard.txt")
        assertNull(others, "$others")
    }
}
