/*
 * End-to-end tests of the Copy, Rename and Delete file dialogs. The shared project folder comes
 * from ProgramDriver.start, and all UI work happens inside onGlok. The first test reaches a
 * CopyFileDialog through a script's Files menu. The others build dialogs directly, hand them a
 * CallRecorder and check the dialog's message, its visible labels, Dialog.showing and the files on
 * disk. All tests share one folder, so each writes files under its own names.
 */
package uk.co.ixrerix.featureful.dialogs

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.scene.Node

/**
 * Component script source, written to .featureful/FileOps.feather at start. Its callback overrides
 * the two-argument invoke and opens the copy a2 in a TextBehaviour named after it, which the first
 * test finds as the selected tab.
 */
private const val FILE_OPS = """import java.io.File
import uk.co.ixrerix.feather.runtime.Function

@Suppress("UNCHECKED_CAST") fun <T> none(): T = null as T

class FileOps : SimpleComponent() {
    override fun register() {
        addFeatures().menus.add(MenuFeature("Files", Action("Copy a.txt") {
            val onCopied = object : Function<Void, File, File, Void, Void, Void, Void, Void, Void, Void> {
                override fun invoke(a1: File, a2: File): Void {
                    openBehaviour(TextBehaviour(a2.name).apply { load(a2) })
                    return none()
                }
            }
            CopyFileDialog(File(Settings.projectFolder, "a.txt"), onCopied).createStage(Featureful.mainWindow.stage).show()
        }))
    }
}
"""

/**
 * The unchecked cast always succeeds at run time because T is erased, so none<Void>() yields a
 * null typed as Void; the Void-returning invoke overrides need exactly that.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> none(): T = null as T

/** A callback that records the files it is given. */
private class CallRecorder<A2> : Function<Void, File, A2, Void, Void, Void, Void, Void, Void, Void> {
    /**
     * One entry per invocation, in call order, holding that call's arguments; tests compare its
     * size to prove a failed operation made no callback.
     */
    val calls = mutableListOf<List<Any>>()
    /**
     * Delete callbacks come through this overload: the delete test expects the one-element entry
     * listOf(file), which only this method produces.
     */
    override fun invoke(a1: File): Void = none<Void>().also { calls.add(listOf(a1)) }
    /**
     * The !! throws if a null second argument arrives; for rename the entry is (old file, new
     * file).
     */
    override fun invoke(a1: File, a2: A2): Void = none<Void>().also { calls.add(listOf(a1, a2!!)) }
}

/**
 * Collects every TextField below the node in traversal order and picks the first whose current
 * text matches exactly, throwing if none does. The name field holds the base name without
 * extension: a.txt shows "a", and typing "b" produces b.txt.
 */
private fun Node.field(text: String) = mutableListOf<TextField>().also { l -> forEachDescending { if (it is TextField) l.add(it) } }.first { it.text == text }

/**
 * Only the label's own visible flag is checked, not its ancestors', and the text must match
 * exactly.
 */
private fun Node.shows(text: String): Boolean {
    var found = false
    forEachDescending { if (it is Label && it.text == text && it.visible) found = true }
    return found
}

class FileDialogsTest {

    companion object {
        /**
         * Absolute project folder, shared by every test in the class; the tests find the dialog's
         * folder field by folder.path, so this path must read exactly as the dialog shows it.
         */
        private lateinit var folder: File

        @BeforeAll
        @JvmStatic
        fun start() {
            // Runs once per class, writing the script and a.txt holding "alpha" into the folder it
            // returns.
            folder = ProgramDriver.start(mapOf(".featureful/FileOps.feather" to FILE_OPS, "a.txt" to "alpha")).absoluteFile
        }

        /**
         * Creates the dialog's stage on the main window and shows it, returning the dialog so
         * construction and display fit in one expression.
         */
        private fun <D : Dialog> D.show(): D = apply { createStage(mainWindow.stage).show() }
    }

    @Test
    fun `the Copy dialog a script opens copies the file under the typed name and calls the script back`() {
        onGlok {
            // The script's Files menu; pressing its item runs the action that opens the
            // CopyFileDialog.
            val menu = mainWindow.menuBar.items.filterIsInstance<Menu>().first { it.text == "Files" }
            menu.show()
            menu.items.filterIsInstance<MenuItem>().first { it.text == "Copy a.txt" }.press()

            // The cast fails if the action opened any other dialog.
            val dialog = Dialog.showing as CopyFileDialog
            assertEquals("Copy File", dialog.title)
            dialog.press(ButtonMeaning.OK) // disabled: the copy would be the file itself
            // The same dialog still showing proves the disabled OK did nothing.
            assertSame(dialog, Dialog.showing)

            dialog.content!!.field("a").text = "b"
            dialog.press(ButtonMeaning.OK)
            // A successful copy closes the dialog, and b.txt holds a.txt's text.
            assertNull(Dialog.showing)
            assertEquals("alpha", File(folder, "b.txt").readText())
            // The script's callback opened the copy, so the selected tab now shows b.txt.
            val opened = (mainWindow.tabPane.selection.selectedItem as ContainerTab).behaviour as TextBehaviour
            assertEquals("b.txt", opened.title)
            assertEquals(listOf("alpha"), opened.lines())
        }
    }

    @Test
    fun `Copy onto an existing file shows the error and stays open, a missing folder disables OK`() {
        val source = File(folder, "c.txt").apply { writeText("c") }
        File(folder, "d.txt").writeText("d")
        val calls = CallRecorder<File>()
        onGlok {
            val dialog = CopyFileDialog(source, calls).show()
            // Renaming the target to "d" collides with the existing d.txt.
            dialog.content!!.field("c").text = "d"
            dialog.press(ButtonMeaning.OK)
            assertTrue("already exists" in dialog.message, dialog.message)
            // The error message is not only set but visible inside the dialog.
            assertTrue(dialog.content!!.shows(dialog.message))
            assertSame(dialog, Dialog.showing)
            // The existing file is untouched and no callback was made.
            assertEquals("d", File(folder, "d.txt").readText())
            assertTrue(calls.calls.isEmpty())

            // The folder field starts out holding the source's folder path, which is how it is
            // found here.
            val folderField = dialog.content!!.field(folder.path)
            folderField.text = File(folder, "missing").path
            // The missing folder is reported as soon as the field changes, before OK is pressed.
            assertTrue(dialog.content!!.shows("Folder not found"))
            dialog.content!!.field("d").text = "e"
            dialog.press(ButtonMeaning.OK)
            // With the folder missing, OK does nothing: no e.txt appears.
            assertFalse(File(folder, "e.txt").exists())
            // Cancel closes the dialog, so no dialog is left over the shared window for the next
            // test.
            dialog.press(ButtonMeaning.CANCEL)
        }
    }

    @Test
    fun `Rename keeps the extension and calls back, and a failed rename shows an error instead`() {
        val source = File(folder, "r.txt").apply { writeText("r") }
        val calls = CallRecorder<File>()
        onGlok {
            // The title depends on whether the source is a folder, and a null callback is
            // accepted.
            assertEquals("Rename Folder", RenameFileDialog(folder, null).title)
            val dialog = RenameFileDialog(source, calls).show()
            assertEquals("Rename File", dialog.title)
            dialog.content!!.field("r").text = "s"
            dialog.press(ButtonMeaning.OK)
            assertNull(Dialog.showing)
            assertEquals("r", File(folder, "s.txt").readText())
            // Exactly one callback, with the old file and the renamed one; the .txt extension was
            // kept.
            assertEquals(listOf(listOf(source, File(folder, "s.txt"))), calls.calls)

            // The file has gone before OK is pressed.
            val failing = RenameFileDialog(source, calls).show()
            failing.content!!.field("r").text = "t"
            failing.press(ButtonMeaning.OK)
            // The message names the exception class in parentheses, and the dialog stays open.
            assertEquals("Rename failed (IOException)", failing.message)
            assertSame(failing, Dialog.showing)
            // The count stays at 1 from the first rename, so the failure made no callback.
            assertEquals(1, calls.calls.size)
            failing.press(ButtonMeaning.CANCEL)
        }
    }

    @Test
    fun `Delete deletes and calls back, and a folder that can't be deleted shows an error instead`() {
        val file = File(folder, "x.txt").apply { writeText("x") }
        val full = File(folder, "full").apply { mkdir(); File(this, "inside.txt").writeText("i") }
        // Void as the second type argument fits delete's one-file callback.
        val calls = CallRecorder<Void>()
        onGlok {
            val dialog = DeleteFileDialog(file, calls).show()
            assertEquals("Delete File", dialog.title)
            // Delete needs no input, so OK acts at once.
            dialog.press(ButtonMeaning.OK)
            assertNull(Dialog.showing)
            assertFalse(file.exists())
            assertEquals(listOf(listOf(file)), calls.calls)

            // The folder "full" holds inside.txt, and deleting it fails.
            val failing = DeleteFileDialog(full, calls).show()
            failing.press(ButtonMeaning.OK)
            assertEquals("Delete failed (IOException)", failing.message)
            assertTrue(failing.content!!.shows(failing.message))
            assertSame(failing, Dialog.showing)
            // Nothing inside was removed and no second callback was made.
            assertTrue(full.exists())
            assertEquals(1, calls.calls.size)
            failing.press(ButtonMeaning.CANCEL)
        }
    }
}
