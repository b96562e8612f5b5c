/*
 * Writes a size of 1111 by 777 and a maximised flag to the MainWindow preferences node before the
 * program starts. The test checks that the window opens with those values, changes them, and
 * closes the window. It then checks that the new values were written back. forget removes the
 * three keys and flushes the node, so the test values do not stay behind in the user's
 * preferences.
 */
package uk.co.ixrerix.featureful.gui

import java.util.prefs.Preferences
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok

/** Closing the main window ends the run, so this class has a run of its own. */
class WindowPreferencesTest {

    companion object {
        private val preferences = Preferences.userNodeForPackage(MainWindow::class.java)

        @BeforeAll
        @JvmStatic
        fun start() {
            preferences.putInt("sceneWidth", 1111)
            preferences.putInt("sceneHeight", 777)
            preferences.putBoolean("maximized", true)
            ProgramDriver.start()
        }

        @AfterAll
        @JvmStatic
        fun forget() {
            listOf("sceneWidth", "sceneHeight", "maximized").forEach(preferences::remove)
            preferences.flush()
        }
    }

    @Test
    fun `the window's size and maximised state come from preferences, and are kept when it closes`() {
        onGlok {
            val scene = mainWindow.stage.scene!!
            assertEquals(1111f to 777f, scene.width to scene.height)
            assertTrue(mainWindow.stage.maximized)
            // The fractional width is stored as an int: 900.7 is read back as 900, not 901.
            scene.width = 900.7f
            scene.height = 600f
            mainWindow.stage.maximized = false
            assertTrue(mainWindow.stage.requestClose())
        }
        // The defaults differ from the expected values, so a key left unwritten fails the check
        // instead of passing.
        assertEquals(900, preferences.getInt("sceneWidth", 0))
        assertEquals(600, preferences.getInt("sceneHeight", 0))
        // With a default of true, this passes only if false was actually stored.
        assertFalse(preferences.getBoolean("maximized", true))
    }
}
