/*
 * Starts the program in two ways. The first runs in this JVM through ProgramDriver and checks the
 * window's title and the project folder. The second runs as a separate java process on the test
 * class path and checks the usage message, the exit status and the message for a folder that
 * cannot be used.
 */
package uk.co.ixrerix.featureful

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok

class StartTest {

    /**
     * Merges error output into standard output, and reads all of it before waitFor, so the child
     * never blocks on a full pipe.
     */
    private fun run(vararg args: String): Pair<Int, String> {
        val process = ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Featureful::class.java.name, *args)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    @Test
    fun `start shows the main window titled with the folder`() {
        val folder = ProgramDriver.start()
        onGlok {
            // For a folder "proj" at "/tmp/proj", the title reads "proj - Featureful (/tmp/proj)".
            assertEquals("${folder.name} - Featureful ($folder)", mainWindow.stage.title)
            assertTrue(mainWindow.stage.isShowing)
            assertEquals(folder, Settings.projectFolder)
        }
    }

    @Test
    fun `two arguments print the usage and exit with 1, a missing folder or a file is not found`() {
        val (status, output) = run("a", "b")
        assertEquals(1, status)
        assertTrue("Usage : featureful [FOLDER]" in output, output)

        val file = File.createTempFile("plain", ".txt")
        // A path that does not exist and a plain file give the same message; only the message is
        // checked, not the exit status.
        for (path in listOf(File(file.parentFile, "no-such-folder").path, file.path)) {
            val (_, notFound) = run(path)
            assertTrue("Folder not found : $path" in notFound, notFound)
        }
    }
}
