/*
 * Runs a component script through the program to exercise the text behaviour as scripts see it:
 * editing, saving, highlighting, reading ranges and capturing printed output, along with the
 * context-menu entries that a text-to-context converter adds. start writes the script and a
 * two-line in.txt to the project folder and keeps the folder for later checks. The other tests
 * each open their own TextBehaviour with open, which waits for the program to settle, and then
 * drive keys, clicks and pop-up menus on the toolkit thread through onGlok. Tab titles differ
 * between tests because tab looks tabs up by title.
 */
package uk.co.ixrerix.featureful.behaviour.text

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.feather2glok.SyntaxTheme
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.press
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.Labelled
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.SplitPane
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.UnderlineBackground
import uk.co.ixrerix.glok.text.HighlightRange

/** The text behaviour as component scripts use it. */
class TextBehaviourTest {

    companion object {
        /**
         * The ${'$'} sequences put a literal dollar sign into this raw string, so the script keeps
         * its own string templates. Lines turns the caret's line into a "Line" context and a
         * selection into a "Word" context, and each context-menu action writes the context's value
         * to the status, which the right-click test reads back.
         */
        private val script = """
            import java.io.File

            class Lines : TextToContexts {
                override fun caretToContexts(sourceContexts: List<Context>, line: String, column: Int): List<Context>? =
                    listOf(Context("Line", line))
                override fun selectionToContexts(sourceContexts: List<Context>, selection: String): List<Context>? =
                    listOf(Context("Word", selection))
            }

            class TextApi : SimpleComponent() {
                override fun register() {
                    Registry.registerTextToContexts(Lines())
                    addFeatures("Word").contextMenu.add(Action("Define") { status("Define " + findContext("Word")!!.value) })
                    addFeatures("Line").contextMenu.add(Action("Count") { status("Count " + findContext("Line")!!.value) })
                    addFeatures().menus.add(MenuFeature("Text", Action("Exercise") { exercise() }))
                }

                fun status(text: String) { Featureful.mainWindow.state.status = text }

                fun exercise() {
                    val folder = Settings.projectFolder
                    val text = TextBehaviour("Scratch")
                    openBehaviour(text)
                    text.load(File(folder, "in.txt"))
                    text.insert(0, 0, "val ")
                    text.append("\nfour")
                    text.replace(1, 0, 1, 5, "3")
                    text.delete(0, 7, 0, 11)
                    text.save(File(folder, "out.txt"))
                    text.highlight(1, 0, 1, 1, "#ff0000", null)
                    text.highlight(Context("Word", "val"), 0, 0, 0, 3, "#0000ff", null)
                    text.attachFeatherSyntaxHighlighter()
                    text.moveTo(2, 4)
                    text.view!!.selectTo(1, 0)

                    val output = TextBehaviour("Output")
                    openBehaviour(output)
                    val print = PrintToTextBehaviour(output)
                    print.captureOut()
                    print.captureErr()
                    println(text.subset(0, 4, 2, 2).joinToString("|"))
                    val s = text.selection()
                    System.err.println("${'$'}{text.lines().size} ${'$'}{s.fromRow}:${'$'}{s.fromColumn}-${'$'}{s.toRow}:${'$'}{s.toColumn} ${'$'}{s.selection.replace("\n", "|")}")
                    print.restoreOut()
                    print.restoreErr()
                    println("not captured")
                }
            }
        """.trimIndent()

        /**
         * Set by start before any test runs.
         */
        lateinit var folder: File

        @BeforeAll
        @JvmStatic
        fun start() {
            // ProgramDriver.start returns the project folder into which it wrote the script and
            // in.txt.
            folder = ProgramDriver.start(mapOf(".featureful/TextApi.feather" to script, "in.txt" to "one two\nthree"))
        }
    }

    /**
     * single fails if no tab, or more than one tab, has the title.
     */
    private fun tab(title: String) = onGlok { mainWindow.tabPane.tabs.single { it.text == title } as ContainerTab }

    /**
     * Waits for the program to settle, so the view exists before the test reads it.
     */
    private fun open(behaviour: TextBehaviour) = onGlok { HelperFunctions.openBehaviour(behaviour) }.also { ProgramDriver.settle() }

    @Test
    fun `a script edits, saves, highlights and reads a text, and prints into another`() {
        onGlok {
            val menu = mainWindow.menuBar.items.filterIsInstance<Menu>().single { it.text == "Text" }
            menu.items.filterIsInstance<MenuItem>().single { it.text == "Exercise" }.press()
        }
        // Lets the menu action finish and its two tabs appear.
        ProgramDriver.settle()
        val scratch = tab("Scratch").behaviour as TextBehaviour
        val output = tab("Output").behaviour as TextBehaviour
        onGlok {
            // exercise traced from "one two\nthree": inserting "val " and appending "\nfour" give
            // "val one two\nthree\nfour"; replacing 1:0–1:5 with "3" gives "val one two\n3\nfour";
            // deleting 0:7–0:11 removes " two".
            assertEquals("val one\n3\nfour", File(folder, "out.txt").readText())
            assertEquals(listOf("val one", "3", "four"), scratch.lines())
            assertTrue(scratch.isSaved())
            // The caret was moved to 2:4 and the selection drawn back to 1:0, so the selection is
            // "3\nfour", and subset from 0:4 to 2:2 gives "one", "3", "fo". Both captured prints
            // end with a line break, which leaves an empty third line, and "not captured" goes to
            // the restored output.
            assertEquals(listOf("one|3|fo", "3 1:0-2:4 3|four", ""), output.lines())
            assertEquals(2, output.row())

            // Splits the document's highlights into context highlights and the rest.
            val (context, plain) = scratch.document.ranges.partition { it is ContextHighlightRange }
            // Applies a highlight's style to a fresh Text so that its colour, background and
            // styles can be read.
            fun styled(range: HighlightRange) = Text().also { range.highlight.style(it) }
            assertEquals(Context("Word", "val"), (context.single() as ContextHighlightRange).context)
            assertTrue(styled(context.single()).background is UnderlineBackground)
            assertEquals(Color.get("#0000ff"), styled(context.single()).textColor)
            // The plain ranges are the red one at 1:0 and the syntax highlighter's keyword style
            // on "val" at 0:0.
            assertEquals(2, plain.size)
            assertEquals(Color.get("#ff0000"), styled(plain.single { it.from == TextPosition(1, 0) }).textColor)
            assertTrue(SyntaxTheme.KEYWORD_STYLE in styled(plain.single { it.from == TextPosition(0, 0) }).styles)
        }
    }

    @Test
    fun `a right click offers the contexts of the selection, or of a highlight and the caret's line`() {
        val text = TextBehaviour("Words")
        open(text)
        val area = onGlok { text.view!!.textArea }
        fun rightClick(): List<String> = onGlok {
            area.firePopupTrigger()
            // Separators have no text and are listed as "-".
            PopupMenu.showing!!.items.map { (it as? Labelled)?.text ?: "-" }
        }
        fun choose(label: String) = onGlok {
            PopupMenu.showing!!.items.filterIsInstance<MenuItem>().single { it.text == label }.press()
            mainWindow.state.status
        }
        onGlok {
            // Puts a context highlight on "val", then selects "one" by moving to 0:7 and selecting
            // back to 0:4.
            text.insert(0, 0, "val one\ntwo")
            text.highlight(Context("Word", "val"), 0, 0, 0, 3, "#0000ff", null)
            text.moveTo(0, 7)
            text.view!!.selectTo(0, 4)
        }
        // With a selection, only the selection's Word context is offered, so Define receives
        // "one".
        assertEquals(listOf("Word", "Define"), rightClick())
        assertEquals("Define one", choose("Define"))
        assertNull(PopupMenu.showing)

        onGlok { area.fireMouseClick() } // puts the caret at the start, with no selection
        // Without a selection, the highlight under the caret gives Word "val", and the caret's
        // line gives Line "val one".
        assertEquals(listOf("Word", "Define", "-", "Line", "Count"), rightClick())
        assertEquals("Define val", choose("Define"))
        // Reopens the menu, which closed after the last choice.
        rightClick()
        assertEquals("Count val one", choose("Count"))
    }

    @Test
    fun `Ctrl+2 and Ctrl+Shift+2 split the text one way at a time, over the same document`() {
        val text = TextBehaviour("Split")
        open(text)
        val view = text.view!!
        // The view's centre holds a split pane whose second text area stays hidden until a split
        // is on.
        val pane = onGlok { view.borderPane.center as SplitPane }
        val second = onGlok { pane.items[1] as StyledTextArea }
        onGlok { assertFalse(second.visible) }
        // Ctrl+2 turns on the side-by-side split.
        press(Key.DIGIT_2, control = true)
        onGlok {
            assertTrue(view.splitHorizontal)
            assertTrue(second.visible)
            assertEquals(Orientation.HORIZONTAL, pane.orientation)
        }
        // Ctrl+Shift+2 switches to the vertical split and turns the horizontal one off.
        press(Key.DIGIT_2, control = true, shift = true)
        onGlok {
            assertTrue(view.splitVertical)
            assertFalse(view.splitHorizontal)
            assertEquals(Orientation.VERTICAL, pane.orientation)
            // Both areas edit the same document, so text set in the second area shows up in the
            // behaviour's lines.
            second.text = "shared"
            assertEquals(listOf("shared"), text.lines())
        }
        // Pressing Ctrl+Shift+2 a second time turns the split off.
        press(Key.DIGIT_2, control = true, shift = true)
        onGlok { assertFalse(second.visible) }
    }

    @Test
    fun `the tab title has a star only for an unsaved text with a file, and a cancelled save as writes nothing`() {
        val file = File(folder, "in.txt")
        val text = TextBehaviour("")
        open(text)
        val tab = onGlok { mainWindow.tabPane.selection.selectedItem as ContainerTab }
        onGlok {
            text.append("edit")
            assertFalse(text.isSaved())
            assertEquals("", tab.text) // no file: the title as it is
            // Giving the text a file makes the title the file's name, starred while the text is
            // unsaved.
            text.file = file
            assertEquals("* in.txt", tab.text)
            // Loading the file replaces the text and marks it saved, so the star goes.
            text.load(file)
            assertTrue(text.isSaved())
            assertEquals("in.txt", tab.text)
            // An explicit title takes the place of the file name.
            text.title = "Mine"
            text.insert(0, 0, "x")
            assertEquals("* Mine", tab.text)
            // Saving to another file clears the star.
            text.save(File(folder, "copy.txt"))
            assertEquals("Mine", tab.text)
            // With history disabled, later edits leave the text counted as saved.
            text.disableHistory()
            text.insert(0, 0, "y")
            assertTrue(text.isSaved())
            assertEquals("Mine", tab.text)
        }

        // A text with no file whose save goes through its view, so Ctrl+S asks for a file.
        val draft = object : TextBehaviour("Draft"), Savable {
            override fun save() = view!!.save()
        }
        open(draft)
        onGlok { draft.append("words") }
        press(Key.S, control = true)
        onGlok {
            // Answering the dialog with null cancels: no file is set and the text stays unsaved.
            FileDialog.showing!!.answer(null)
            assertNull(draft.file)
            assertFalse(draft.isSaved())
        }
    }
}
