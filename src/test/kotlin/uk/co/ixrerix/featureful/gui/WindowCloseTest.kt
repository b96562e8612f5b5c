/*
 * Starts the program on a temporary folder holding a.txt ("a") and b.txt ("b"), opens both files,
 * edits b.txt, then asks the main window to close twice. The first time the unsaved-changes dialog
 * is cancelled and the window stays open; the second time Save is chosen and the window closes.
 * The files are then read back from the folder kept by start.
 */
package uk.co.ixrerix.featureful.gui

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.press
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.Labelled
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.event.Key

/** Closing the main window ends the run, so this class has a run of its own. */
class WindowCloseTest {

    companion object {
        lateinit var folder: File

        @BeforeAll
        @JvmStatic
        fun start() {
            folder = ProgramDriver.start(mapOf("a.txt" to "a", "b.txt" to "b"))
        }
    }

    @Test
    fun `closing the window asks about unsaved tabs, Cancel keeps it open, Save saves them and closes it`() {
        // Each open is settled before the next, so b.txt is opened last and takes the key press
        // that follows.
        for (name in listOf("a.txt", "b.txt")) {
            onGlok { HelperFunctions.openFile(File(folder, name)) }
            ProgramDriver.settle()
        }
        press(Key.TAB) // edits b
        onGlok {
            // While unsaved tabs remain, requestClose returns false and shows a dialog listing
            // only the modified tab, marked "* ".
            assertFalse(mainWindow.stage.requestClose())
            val dialog = Dialog.showing!!
            assertEquals(listOf("* b.txt"), dialog.content!!.children.map { (it as Labelled).text })
            dialog.press(ButtonMeaning.CANCEL)
            assertTrue(mainWindow.stage.isShowing)
            assertEquals(2, mainWindow.tabPane.tabs.size)
        }
        onGlok {
            mainWindow.stage.requestClose()
            Dialog.showing!!.press(ButtonMeaning.OK) // Save
        }
        assertFalse(mainWindow.stage.isShowing)
        // The Tab press in b.txt is saved as four spaces before its text, and the unedited a.txt
        // keeps its original content.
        assertEquals("    b", File(folder, "b.txt").readText())
        assertEquals("a", File(folder, "a.txt").readText())
    }
}
