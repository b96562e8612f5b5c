/*
 * One component script registers six context types and builds a behaviour for each. Each test
 * opens a context through HelperFunctions.openContext and checks the behaviour and the view in the
 * new tab. The table and grid fill from external commands run by command workers, so tests wait
 * with eventually before checking them. Rows, grid items and tree items carry contexts that open
 * as TargetBehaviour tabs titled "T " + value, and those titles show which context was opened.
 * Every test shares the one program, and each opens its table or grid with a value of its own.
 */
package uk.co.ixrerix.featureful.behaviour

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.fail
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.press
import uk.co.ixrerix.featureful.ProgramDriver.settle
import uk.co.ixrerix.featureful.behaviour.grid.GridBehaviour
import uk.co.ixrerix.featureful.behaviour.grid.GridCell
import uk.co.ixrerix.featureful.behaviour.grid.GridView
import uk.co.ixrerix.featureful.behaviour.group.GroupBehaviour
import uk.co.ixrerix.featureful.behaviour.split.SplitBehaviour
import uk.co.ixrerix.featureful.behaviour.table.FileTableRow
import uk.co.ixrerix.featureful.behaviour.table.TableBehaviour
import uk.co.ixrerix.featureful.behaviour.table.TableColumn
import uk.co.ixrerix.featureful.behaviour.tree.TreeBehaviour
import uk.co.ixrerix.featureful.behaviour.tree.TreeBehaviourView
import uk.co.ixrerix.featureful.behaviour.tree.TreeItem
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.MixedTreeCell
import uk.co.ixrerix.glok.control.SplitPane
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.MouseButton
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation

/**
 * The table, grid, tree, group and split behaviours, built by one component script.
 */
class BehavioursTest {

    /**
     * Helpers shared by every test. Window access goes through onGlok, and settle follows each
     * step that changes tabs, selection or layout.
     */
    companion object {
        /**
         * Any type not matched in createBehaviourForContext gets a TargetBehaviour. The table's
         * printf prints a, b, an empty line and c, and the empty line makes no row, which leaves
         * three rows. The grid's seq prints 1 to n, cut to ten lines by maxLines. The table's
         * openContext returns false, so the program still opens the rows itself.
         */
        private val SCRIPT = """
            import java.io.File
            import uk.co.ixrerix.feather.runtime.command.CommandBase

            // With no label, a row's value is its first column's.
            class TwoColumnRow(val cols: List<String>, vararg cs: Context) : TableRow(*cs) {
                override fun value(column: Int): Any = cols[column]
            }

            // Opened for a Target context. A title ending in * is unsaved; save() drops the *.
            class TargetBehaviour(c: Context) : TreeBehaviour("T " + c.value, c), Savable {
                override fun isSaved() = !title.endsWith("*")
                override fun save() { title = title.removeSuffix("*") }
            }

            class Behaviours : SimpleComponent() {
                override fun register() {
                    for (type in listOf("Table", "Grid", "Tree", "Group", "Split", "Target")) registerContextType(type)
                    registerFileExtension("target", "application/x-target")
                    registerMimeTypeContextTypes("application/x-target", "Target")
                    addFeatures().toolbar.addAll(listOf(FirstSecondaryTabFeature("First2"), PrevSecondaryTabFeature("Prev2"),
                        NextSecondaryTabFeature("Next2"), LastSecondaryTabFeature("Last2")))
                }

                override fun createBehaviourForContext(context: Context): Behaviour? = when (context.type) {
                    "Table" -> table(context)
                    "Grid" -> grid(context)
                    "Tree" -> tree(context)
                    "Group" -> group(context)
                    "Split" -> split(context)
                    else -> TargetBehaviour(context)
                }

                // Each openContext call is noted in the description; the table declines them all.
                fun table(c: Context): TableBehaviour {
                    val table = object : TableBehaviour("Table", c) {
                        override fun openContext(contexts: List<Context>, alternate: Boolean): Boolean {
                            description = (description ?: "") + alternate + " "
                            return false
                        }
                    }
                    table.columns.add(TableColumn("Name", 100))
                    table.columns.add(TableColumn("Upper"))
                    object : TableCommandWorker("table-rows", ".txt", table) {
                        override fun createTableRow(line: String) =
                            if (line.isBlank()) null else TwoColumnRow(listOf(line, line.uppercase()), Context("Target", line))
                    }.start(CommandBase("printf", "a\nb\n\nc\n"))
                    return table
                }

                // Value "bad" runs a missing command, any other value n gives the items 1..n.
                fun grid(c: Context): GridBehaviour {
                    val grid = object : GridBehaviour("Grid", c) {}
                    grid.gridWidth = 300
                    val worker = object : GridCommandWorker("grid-items", ".txt", grid) {
                        override fun createListItem(line: String) = GridItem(line, Context("Target", line))
                    }
                    worker.maxLines = 10
                    worker.start(if (c.value == "bad") CommandBase("no-such-command") else CommandBase("seq", "1", c.value.toString()))
                    return grid
                }

                fun tree(c: Context): TreeBehaviour {
                    val tree = object : TreeBehaviour("Tree", c) {}
                    val root = TreeItem("root")
                    val a = TreeItem("a")
                    a.add(TreeItem("a1"))
                    root.add(a)
                    root.add(FileTreeItem(File(Settings.projectFolder, "data/x.target")))
                    tree.root = root
                    return tree
                }

                fun group(c: Context): GroupBehaviour {
                    val group = object : GroupBehaviour("Group", c), SaveListener {
                        override fun onSaved() { title = "Group saved" }
                    }
                    for (name in listOf("one", "two", "three")) group.secondaryBehaviours.add(TargetBehaviour(Context("Target", name)))
                    return group
                }

                fun split(c: Context): SplitBehaviour {
                    val split = SplitBehaviour("Split", c)
                    for (name in listOf("left", "right")) split.secondaryBehaviours.add(TargetBehaviour(Context("Target", name)))
                    split.vertical()
                    split.focusOnIndex = 1
                    return split
                }
            }
        """.trimIndent()

        @BeforeAll
        @JvmStatic
        fun start() {
            // data/x.target is the file behind the tree's FileTreeItem and the FileTableRow.
            ProgramDriver.start(mapOf(".featureful/Behaviours.feather" to SCRIPT, "data/x.target" to "x"))
        }

        /**
         * Collects every descendant of type T; the reified type lets the is check work at run
         * time.
         */
        inline fun <reified T : Node> Node.all(): List<T> =
            mutableListOf<T>().also { found -> forEachDescending { if (it is T) found.add(it) } }

        /** Opens the context through the registered component, and returns the selected tab. */
        fun open(type: String, value: Any = "t"): ContainerTab {
            // Reads the selected tab in the same onGlok call as the open, before anything else can
            // change the selection.
            val tab = onGlok {
                HelperFunctions.openContext(Context(type, value))
                mainWindow.tabPane.selection.selectedItem as ContainerTab
            }
            settle()
            return tab
        }

        /**
         * Selects the tab and waits, so its features and focus follow before the next key or
         * click.
         */
        fun select(tab: ContainerTab) {
            onGlok { mainWindow.tabPane.selection.selectedItem = tab }
            settle()
        }

        val selectedTab get() = mainWindow.tabPane.selection.selectedItem as ContainerTab

        /** The label showing [text] in the selected tab. */
        fun label(text: String) = selectedTab.content!!.all<Label>().first { it.text == text }

        /**
         * Clicks the first label with that text in the selected tab, for example a double click
         * with count = 2, then waits.
         */
        fun click(text: String, button: MouseButton = MouseButton.PRIMARY, count: Int = 1, control: Boolean = false) {
            onGlok { label(text).fireMouseClick(button, count, control = control) }
            settle()
        }

        /**
         * Runs the check on the Glok thread up to 200 times, 50 ms apart, about ten seconds in
         * all, and fails with "Timed out" if it never holds.
         */
        fun eventually(check: () -> Boolean) {
            repeat(200) {
                if (onGlok(check)) return
                Thread.sleep(50)
            }
            fail("Timed out")
        }
    }

    @Test
    fun `table shows a command's rows in its columns, Enter opens the selected row's contexts, and it shows as a grid`() {
        val tab = open("Table", "rows")
        val table = tab.behaviour as TableBehaviour
        // Waits until the worker has added all three rows.
        eventually { table.rows.size == 3 }
        onGlok {
            assertEquals(listOf("a", "b", "c"), table.rows.map { it.value })
            // The message is empty when the command's output was not cut short.
            assertEquals("", table.messageProperty.value)
            val names = listOf("Name", "Upper", "b", "B")
            // The two header labels and row b's two cells, kept in view order.
            assertEquals(names, tab.content!!.all<Label>().map { it.text }.filter { it in names })
            assertEquals(90f, label("b").width) // a fixed column of 100, less the spacing
        }
        // Clicking selects row b, and Enter opens its context, which gives a tab titled "T b".
        click("b")
        press(Key.ENTER)
        onGlok { assertEquals("T b", selectedTab.behaviour!!.title) }

        // Returns to the table before switching its display.
        select(tab)
        onGlok { table.asTable = false }
        settle()
        // Shown as a grid, the rows become the items of one GridView.
        onGlok { assertEquals(table.rows, tab.content!!.all<GridView<*>>().single().items) }
        click("c")
        // Clicking "c" in the grid selects the third row.
        onGlok { assertSame(table.rows[2], table.selectedRow) }
    }

    @Test
    fun `table rows open on Enter in a tab already holding them, on Control+Enter, double and middle click in new tabs`() {
        val tab = open("Table", "rules")
        val table = tab.behaviour as TableBehaviour
        eventually { table.rows.size == 3 }
        click("a")
        // Enter on row a opens "T a" in a new tab.
        press(Key.ENTER)
        val first = selectedTab
        onGlok { assertEquals("T a", first.behaviour!!.title) }
        // The tab count after a's tab, against which the three new tabs are counted below.
        val count = onGlok { mainWindow.tabPane.tabs.size }

        select(tab)
        press(Key.ENTER) // reuses the tab holding the context
        onGlok { assertSame(first, selectedTab); assertEquals(count, mainWindow.tabPane.tabs.size) }

        select(tab)
        // Control+Enter, a Control double click and a middle click each open their row in a new
        // tab, even though a's tab exists.
        press(Key.ENTER, control = true)
        select(tab)
        click("b", count = 2, control = true)
        select(tab)
        click("c", MouseButton.MIDDLE)
        onGlok {
            assertEquals(count + 3, mainWindow.tabPane.tabs.size)
            assertEquals(listOf("T a", "T b", "T c"), mainWindow.tabPane.tabs.takeLast(3).map { (it as ContainerTab).behaviour!!.title })
            // The description logs each openContext call's alternate flag: false for the two plain
            // Enters, then true for the three other ways.
            assertEquals("false false true true true ", table.description)
        }
    }

    @Test
    fun `a file row shows the file's name in its file column`() {
        val tab = onGlok {
            // A table built here rather than by the script, opened as a behaviour with no context.
            val table = object : TableBehaviour("Files") {}
            table.columns.addAll(listOf(TableColumn("Size"), TableColumn("Name")))
            table.rows.add(FileTableRow(File(ProgramDriver.folder, "data/x.target"), 1))
            HelperFunctions.openBehaviour(table)
            selectedTab
        }
        settle()
        // The two headers, then the row's cells: Size is empty and Name, at index 1, shows the
        // file's name.
        onGlok { assertEquals(listOf("Size", "Name", "", "x.target"), tab.content!!.all<Label>().map { it.text }.take(4)) }
    }

    @Test
    fun `grid fits its columns to the width, moves with the arrow keys, and Enter opens an item's contexts`() {
        // With n = 12, seq prints twelve lines, which is more than the maxLines of ten.
        val tab = open("Grid", "12")
        val grid = tab.behaviour as GridBehaviour
        eventually { grid.items.size == 10 } // maxLines
        settle()
        onGlok {
            // Ten items are kept, and the message reports the truncation.
            assertEquals("Max lines exceeded. Output is truncated", grid.messageProperty.value)
            val view = tab.content!!.all<GridView<*>>().single()
            // The expected column count is the view width over gridWidth 300, rounded down; a
            // width of 1000 gives 3.
            val columns = (view.width / 300).toInt()
            assertTrue(columns in 2..9, "$columns")
            assertEquals(columns, view.columns)
            val cells = view.all<GridCell<*>>().sortedBy { it.index }
            assertEquals(10, cells.size)
            // The cell at index `columns` starts the second row, directly below the first cell.
            assertEquals(cells[0].localX, cells[columns].localX)
            assertTrue(cells[columns].localY > cells[0].localY && cells[1].localX > cells[0].localX)
        }
        press(Key.RIGHT)
        press(Key.DOWN)
        // One row below the first item, so 3 columns gives index 3, capped at 9, the last of the
        // ten items.
        val index = onGlok { minOf(9, tab.content!!.all<GridView<*>>().single().columns) }
        onGlok {
            assertEquals(index, grid.selectedIndex)
            assertSame(grid.items[index], grid.selectedItem)
        }
        press(Key.ENTER)
        // seq counts from 1, so index 3 holds "4" and opens "T 4".
        onGlok { assertEquals("T ${index + 1}", selectedTab.behaviour!!.title) }

        select(tab)
        // A gridWidth of half the view's width leaves room for two columns.
        onGlok { grid.gridWidth = (tab.content!!.all<GridView<*>>().single().width / 2).toInt() }
        settle()
        onGlok { assertEquals(2, tab.content!!.all<GridView<*>>().single().columns) }
    }

    @Test
    fun `command workers keep exactly maxLines lines, and show a failing command's error`() {
        // "10" gives exactly maxLines lines, so nothing is cut and no message is shown.
        val full = open("Grid", "10").behaviour as GridBehaviour
        val bad = open("Grid", "bad").behaviour as GridBehaviour
        // Waits for both workers, since the failure message comes from the worker's own run.
        eventually { full.items.size == 10 && bad.messageProperty.value.startsWith("Failed : ") }
        settle()
        onGlok {
            assertEquals("", full.messageProperty.value)
            assertEquals(listOf("1", "10"), listOf(full.items.first().value, full.items.last().value))
            assertTrue("no-such-command" in bad.messageProperty.value, bad.messageProperty.value)
        }
    }

    /**
     * The text of every tree cell in the view, one Label per cell, for the items currently
     * showing.
     */
    private fun shown(tab: ContainerTab) = onGlok {
        (tab.behaviour!!.view as TreeBehaviourView).tree.all<MixedTreeCell<*>>().map { (it.children.single() as Label).text }
    }

    @Test
    fun `tree items added, inserted, removed and cleared show in the view, which expands and collapses with them`() {
        val tab = open("Tree", "edits")
        val tree = tab.behaviour as TreeBehaviour
        val root = tree.root!!
        // The root starts collapsed, so only it is shown.
        assertEquals(listOf("root"), shown(tab))
        onGlok { root.expanded = true }
        // Expanding shows a, still collapsed so a1 stays hidden, and the FileTreeItem under the
        // file's name.
        assertEquals(listOf("root", "a", "x.target"), shown(tab))
        onGlok {
            root.add(0, TreeItem("first"))
            // After the insert at 0, children()[1] is a, so a is the item removed.
            root.remove(root.children()[1])
            root.add(TreeItem("last"))
        }
        assertEquals(listOf("root", "first", "x.target", "last"), shown(tab))

        onGlok { tree.view!!.tree.root!!.expanded = false } // collapsed in the view
        onGlok { assertFalse(root.expanded) }
        assertEquals(listOf("root"), shown(tab))

        onGlok { root.expanded = true }
        // A double click opens the FileTreeItem's context, whose value is the File, as the title
        // shows.
        onGlok { label("x.target").fireMouseClick(clickCount = 2) }
        settle()
        onGlok { assertEquals("T " + File(ProgramDriver.folder, "data/x.target"), selectedTab.behaviour!!.title) }

        // clear removes the children but keeps the root.
        onGlok { root.clear() }
        assertEquals(listOf("root"), shown(tab))
    }

    @Test
    fun `expanding a tree item expands its collapsed parents, showing each item once`() {
        val tab = open("Tree", "parents")
        val root = (tab.behaviour as TreeBehaviour).root!!
        // Expanding a while the root is collapsed expands the root too, and a1 is listed once.
        onGlok { root.children().first().expanded = true }
        onGlok { assertTrue(root.expanded) }
        assertEquals(listOf("root", "a", "a1", "x.target"), shown(tab))
    }

    @Test
    fun `group shows secondary tabs, the secondary tab features move between them, and save saves the selected one`() {
        // A table tab is opened first, to be selected at the end when the group's features should
        // be disabled.
        val table = open("Table", "group")
        val tab = open("Group")
        val group = tab.behaviour as GroupBehaviour
        val secondaries = group.secondaryBehaviours
        val pane = onGlok { tab.content!!.all<TabPane>().single() }
        // The tool bar button with that label; single fails unless exactly one matches.
        fun feature(label: String) = mainWindow.toolBar.items.filterIsInstance<Button>().single { it.text == label }
        fun pressFeature(label: String) {
            onGlok { feature(label).press() }
            settle()
        }
        onGlok {
            // The pane's tabs hold the secondaries in the order they were added.
            assertEquals(secondaries, pane.tabs.map { (it as ContainerTab).behaviour })
            assertSame(secondaries[0], group.selectedBehaviour)
        }
        pressFeature("Last2")
        pressFeature("Next2") // stays on the last
        onGlok {
            assertEquals(2, pane.selection.selectedIndex)
            assertSame(secondaries[2], group.selectedBehaviour)
            // The window's contexts follow the selected secondary.
            assertEquals(secondaries[2].contexts, mainWindow.contexts)
        }
        pressFeature("Prev2")
        onGlok { assertEquals(1, pane.selection.selectedIndex) }
        pressFeature("First2")
        pressFeature("Prev2") // stays on the first
        onGlok { assertEquals(0, pane.selection.selectedIndex) }

        // A trailing * marks each TargetBehaviour as unsaved.
        onGlok { secondaries.forEach { it.title += "*" } }
        // Ctrl+S saves only the selected secondary, which First2 left at index 0.
        press(Key.S, control = true)
        onGlok { assertEquals(listOf("T one", "T two*", "T three*"), secondaries.map { it.title }) }
        onGlok { group.view!!.save() } // saves every tab, then tells the SaveListener
        onGlok {
            assertEquals(listOf("T one", "T two", "T three"), secondaries.map { it.title })
            assertEquals("Group saved", group.title)
        }

        select(table)
        // With a tab that is not a group selected, all four secondary tab features are disabled.
        onGlok { assertTrue(listOf("First2", "Prev2", "Next2", "Last2").all { feature(it).disabled }) }
    }

    @Test
    fun `split shows its secondaries side by side, focuses the one at its focus index, and saves them all`() {
        val tab = open("Split")
        val split = tab.behaviour as SplitBehaviour
        val (left, right) = split.secondaryBehaviours
        val pane = onGlok { tab.content!!.all<SplitPane>().single() }
        onGlok {
            assertEquals(Orientation.VERTICAL, pane.orientation)
            // The pane holds the secondaries' border panes in the order they were added.
            assertEquals(listOf(left.view!!.borderPane, right.view!!.borderPane), pane.items)
            // A focus index of 1 puts the focus on the right tree when the tab opens.
            assertSame((right.view as TreeBehaviourView).tree, mainWindow.stage.scene!!.focusOwner)
            split.horizontal()
            assertEquals(Orientation.HORIZONTAL, pane.orientation)

            split.focusOnIndex = 5 // beyond the last: the last is focused
            left.focus()
            // Focusing the split moves the focus from left back to right.
            split.focus()
            assertSame((right.view as TreeBehaviourView).tree, mainWindow.stage.scene!!.focusOwner)

            left.title += "*"
            right.title += "*"
            // Both secondaries end in *, and the tab reports itself unsaved.
            assertFalse(tab.isSaved())
        }
        // Ctrl+S saves every secondary of the split, where the group saved only the selected one.
        press(Key.S, control = true)
        onGlok {
            assertEquals(listOf("T left", "T right"), listOf(left.title, right.title))
            assertTrue(tab.isSaved())
        }
    }
}
