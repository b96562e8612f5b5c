/*
 * Tests of the editor's tab handling, saving, find and replace, tab navigation, docking and the
 * places dock. The project folder holds five two-line files, find.txt and .featureful/Readme.txt.
 * Before each test every tab is cleared; files are then opened through HelperFunctions.openFile,
 * and the tab that ends up selected is used. Keys go through ProgramDriver.press outside onGlok,
 * while reads and assertions run inside it. The window, its docks and the search bars persist
 * between tests, so a test that hides them shows them again.
 */
package uk.co.ixrerix.featureful.gui

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.press
import uk.co.ixrerix.featureful.Settings
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.docks.ContainerDock
import uk.co.ixrerix.featureful.docks.FeaturefulPlacesDock
import uk.co.ixrerix.featureful.features.FirstTabFeature
import uk.co.ixrerix.featureful.features.LastTabFeature
import uk.co.ixrerix.featureful.features.NextTabFeature
import uk.co.ixrerix.featureful.features.PrevTabFeature
import uk.co.ixrerix.glok.control.BorderPane
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.Labelled
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.control.TextTreeCell
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.text.FindBar
import uk.co.ixrerix.glok.text.ReplaceBar

/** The fallback components (no scripts) on a folder of text files. */
class TextEditorTest {

    companion object {
        /**
         * Shared by every test; the files it holds are changed by saves, so later reads see those
         * changes.
         */
        lateinit var folder: File

        @BeforeAll
        @JvmStatic
        fun start() {
            // notes, a, b, x and dock each hold "alpha\nbeta"; find.txt has three lines, and
            // Readme.txt holds "local" for the places dock test.
            folder = ProgramDriver.start(
                listOf("notes", "a", "b", "x", "dock").associate { "$it.txt" to "alpha\nbeta" } +
                    mapOf("find.txt" to "one fish\ntwo Fish\nred fish", ".featureful/Readme.txt" to "local")
            )
        }
    }

    /**
     * Both getters read the tab pane afresh on each use, so they must be called inside onGlok.
     */
    private val tabs get() = mainWindow.tabPane.tabs
    private val selected get() = mainWindow.tabPane.selection.selectedItem

    /**
     * Clearing tabs means comparisons such as listOf(a, x) see only this test's tabs.
     */
    @BeforeEach
    fun noTabs() = onGlok { tabs.clear() }

    /**
     * Returns the tab that is selected after opening, then settles outside onGlok.
     */
    private fun open(name: String): ContainerTab {
        val tab = onGlok {
            HelperFunctions.openFile(File(folder, name))
            selected as ContainerTab
        }
        ProgramDriver.settle()
        return tab
    }

    /**
     * The reified check collects every descendant of type T in traversal order.
     */
    private inline fun <reified T : Node> Node.find(): List<T> =
        mutableListOf<T>().also { list -> forEachDescending { if (it is T) list.add(it) } }

    private fun labels(nodes: List<Node>) = nodes.map { (it as? Labelled)?.text ?: "-" }

    @Test
    fun `the text editor stars an unsaved tab, Ctrl+S saves it, and a text with no file is saved as`() {
        val file = File(folder, "notes.txt")
        val tab = open("notes.txt")
        assertEquals("notes.txt", onGlok { tab.text })
        press(Key.TAB) // a person's edit: the text area indents the caret's line
        // An unsaved tab's title gains a "* " prefix.
        assertEquals("* notes.txt", onGlok { tab.text })
        press(Key.S, control = true)
        onGlok {
            assertEquals("    alpha\nbeta", file.readText())
            assertEquals("notes.txt", tab.text)
            // The status bar is the bottom of the tab's BorderPane and reports Saved.
            val statusBar = (tab.content as BorderPane).bottom as ToolBar
            assertTrue(statusBar.visible)
            assertEquals("Saved", statusBar.items.filterIsInstance<Label>().single().text)
        }

        // A behaviour with no file whose save delegates to its view.
        val draft = object : TextBehaviour("Draft"), Savable {
            override fun save() = view!!.save()
        }
        val draftTab = onGlok { HelperFunctions.openBehaviour(draft); selected as ContainerTab }
        onGlok { draft.append("words") }
        // Saving a text with no file opens a file dialog, answered below with draft.txt.
        press(Key.S, control = true)
        val saveAs = File(folder, "draft.txt")
        onGlok {
            FileDialog.showing!!.answer(saveAs)
            assertEquals("words", saveAs.readText())
            assertEquals(saveAs, draft.file)
            assertTrue(draft.isSaved())
            // The tab keeps the behaviour's own name, not the file's, and loses its star.
            assertEquals("Draft", draftTab.text)
        }
    }

    @Test
    fun `the Features places dock shows the component folders, and a double-click opens a file`() {
        onGlok {
            val dock = HelperFunctions.findDock("FEAT_PLACES") as FeaturefulPlacesDock
            assertEquals("Features", dock.title)
            assertTrue(dock.visible)
            assertEquals(Side.LEFT, mainWindow.harbour.sideOf(dock))
            // The three places, in this order.
            assertEquals(listOf("Local", "Personal", "System"), dock.places.map { it.name })
            // The first root child, Local, is the local components folder.
            val local = dock.treeView.root!!.children.first()
            assertEquals(Settings.localComponentsFolder, local.value)
            // Expanding Local lets the Readme.txt cell be found among the tree's cells.
            local.expanded = true
            dock.treeView.children.filterIsInstance<TextTreeCell<File>>()
                .single { it.item.value.name == "Readme.txt" }
                .fireMouseClick(clickCount = 2)
        }
        ProgramDriver.settle()
        onGlok {
            assertEquals("Readme.txt", selected!!.text)
            // The tab is titled by the file name and shows its single line.
            assertEquals("local", (((selected as ContainerTab).behaviour) as TextBehaviour).lines().single())
        }
    }

    @Test
    fun `Ctrl+W asks before closing an unsaved tab, Ctrl+Shift+T reopens it, focus returns to its parent`() {
        val a = open("a.txt")
        val x = open("x.txt")
        // Selecting a before opening b makes a b's parent.
        onGlok { mainWindow.tabPane.selection.selectedItem = a }
        ProgramDriver.settle()
        val b = open("b.txt") // opened from a
        press(Key.TAB)
        press(Key.W, control = true)
        onGlok {
            // The close dialog lists each unsaved tab by its starred title.
            assertEquals(listOf("* b.txt"), labels(Dialog.showing!!.content!!.children))
            Dialog.showing!!.press(ButtonMeaning.CANCEL)
            // Cancel keeps the tab open and selected.
            assertSame(b, selected)
        }
        press(Key.W, control = true)
        onGlok { Dialog.showing!!.press(ButtonMeaning.LEFT) } // Discard
        ProgramDriver.settle()
        onGlok {
            assertEquals(listOf(a, x), tabs.toList())
            assertSame(a, selected) // not x, the tab beside it
            // Discarding left the file on disk unchanged.
            assertEquals("alpha\nbeta", File(folder, "b.txt").readText())
        }
        press(Key.T, control = true, shift = true)
        press(Key.T, control = true, shift = true) // nothing more to reopen
        // The reopened tab goes to the end and is selected; it still holds the unsaved indent,
        // which Save below writes out.
        onGlok { assertEquals(listOf(a, x, b), tabs.toList()); assertSame(b, selected) }
        press(Key.W, control = true)
        onGlok { Dialog.showing!!.press(ButtonMeaning.OK) } // Save
        onGlok {
            assertEquals(listOf(a, x), tabs.toList())
            // After the save, only a and x remain, and b.txt has the indent.
            assertEquals("    alpha\nbeta", File(folder, "b.txt").readText())

            // These toolbar items track the selection: Next is disabled on the last tab and Prev
            // on the first.
            val next = NextTabFeature("Next").toolBarItem()
            val prev = PrevTabFeature("Prev").toolBarItem()
            LastTabFeature("Last").fire()
            assertSame(x, selected)
            assertTrue(next.disabled)
            prev.press()
            assertSame(a, selected)
            assertTrue(prev.disabled)
            next.press()
            assertSame(x, selected)
            FirstTabFeature("First").fire()
            assertSame(a, selected)
        }
    }

    @Test
    fun `closing a background tab keeps the selection, and focus goes to no parent that has closed`() {
        val a = open("a.txt")
        // The chain is a, then b, then x, each opened from the one before.
        val b = open("b.txt") // opened from a
        val x = open("x.txt") // opened from b
        onGlok { b.requestClose() }
        ProgramDriver.settle()
        // Closing the background tab b leaves x selected.
        onGlok { assertSame(x, selected) }
        onGlok { x.requestClose() }
        ProgramDriver.settle()
        // With x closed and its parent b already gone, only a is left to select.
        onGlok { assertSame(a, selected) }
    }

    @Test
    fun `Ctrl+F finds, Ctrl+R replaces, Ctrl+G goes to a line, and Alt+Escape closes the bars and docks`() {
        val tab = open("find.txt")
        val search = mainWindow.searchAndReplace
        val root = onGlok { mainWindow.stage.scene!!.root!! }
        // The scene holds exactly one find bar and one replace bar.
        val findBar = onGlok { root.find<FindBar>().single() }
        val replaceBar = onGlok { root.find<ReplaceBar>().single() }
        // Ctrl+F shows the find bar alone.
        press(Key.F, control = true)
        onGlok {
            assertTrue(findBar.visible)
            assertFalse(replaceBar.visible)
            search.searchText = "fish"
        }
        press(Key.ENTER) // in the find field, which has the focus
        val area = onGlok { mainWindow.state.textArea!! }
        onGlok {
            assertSame((tab.behaviour as TextBehaviour).view!!.textArea, area)
            assertEquals("fish", area.selection())
            assertEquals(TextPosition(0, 8), area.caretPosition)
        }
        press(Key.R, control = true)
        onGlok {
            assertTrue(replaceBar.visible)
            search.replaceText = "cat"
            search.matchCase = true
            replaceBar.find<Button>().single { it.text == "Replace All" }.press()
            assertEquals("one cat\ntwo Fish\nred cat", area.text)
        }
        press(Key.G, control = true)
        onGlok {
            val dialog = Dialog.showing!!
            // The entered line number is 1-based: "3" moves the caret to line index 2, column 0.
            dialog.content!!.find<TextField>().single().text = "3"
            dialog.press(ButtonMeaning.OK)
            assertEquals(TextPosition(2, 0), area.caretPosition)
            // A status is set so the next step can show that Alt+Escape clears it.
            mainWindow.state.status = "Busy"
        }
        press(Key.ESCAPE, alt = true)
        onGlok {
            assertFalse(findBar.visible)
            assertFalse(replaceBar.visible)
            // Alt+Escape hid both bars, hid every dock and emptied the status.
            assertTrue(mainWindow.harbour.docks.none { it.visible })
            assertEquals("", mainWindow.state.status)
            search.showFindBar()
            assertTrue(findBar.visible)
            // Restores the shared window, since other tests expect docks visible.
            mainWindow.harbour.docks.forEach { it.visible = true }
        }
    }

    @Test
    fun `a tab moves to a dock from its popup menu, not to be reopened, and the dock's menu undocks or closes it`() {
        val tab = open("dock.txt")
        val container = tab.container
        // The first item of a tab's popup is Dock.
        fun moveToDock(tab: ContainerTab) = onGlok {
            tab.firePopupTrigger()
            (PopupMenu.showing!!.items.first() as MenuItem).also { assertEquals("Dock", it.text) }.press()
        }
        moveToDock(tab)
        // A docked tab does not come back through reopen.
        press(Key.T, control = true, shift = true)
        val dock = onGlok {
            assertFalse(tab in tabs)
            // Assumes the new dock is first in the harbour.
            val dock = mainWindow.harbour.docks.first() as ContainerDock
            assertSame(container, dock.container)
            assertEquals("dock.txt", dock.title)
            assertTrue(dock.visible)
            assertEquals(Side.LEFT, mainWindow.harbour.sideOf(dock))
            // The dock shows the same BorderPane node the tab did.
            assertSame(container.behaviour!!.view!!.borderPane, dock.content)
            dock.titleBar.firePopupTrigger()
            dock
        }
        onGlok {
            val items = PopupMenu.showing!!.items
            assertEquals("Undock", labels(items).first())
            // Without contexts, Undock and Close sit directly in the dock's menu, first and last.
            assertEquals("Close", labels(items).last())
            (items.first() as MenuItem).press()
        }
        ProgramDriver.settle()
        onGlok {
            assertFalse(dock in mainWindow.harbour.docks)
            val undocked = selected as ContainerTab
            assertSame(container, undocked.container)
            assertEquals("dock.txt", undocked.text)
            assertSame(container.behaviour!!.view!!.borderPane, undocked.content)
            // Undocking moves the node back into a new selected tab with the same container,
            // leaving the dock empty.
            assertNull(dock.content)
        }
        moveToDock(selected as ContainerTab)
        onGlok {
            val again = mainWindow.harbour.docks.filterIsInstance<ContainerDock>().single()
            again.titleBar.firePopupTrigger()
            (PopupMenu.showing!!.items.last() as MenuItem).also { assertEquals("Close", it.text) }.press()
            assertFalse(again in mainWindow.harbour.docks)
            // Closing removes the dock from the harbour and hides it.
            assertFalse(again.visible)
        }
    }
}
