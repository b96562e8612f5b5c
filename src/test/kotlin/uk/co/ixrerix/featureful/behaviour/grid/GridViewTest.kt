/*
 * Starts the TestGridView program on a plain Stage, as the toolkit's launch would, and checks its
 * layout; then drives GridView with mouse clicks and arrow keys. Each event is followed by
 * Platform.runPendingTasks so that layout and selection settle before the assertions read them.
 * All tests share one stage and grid: the item insert is undone within the same test, and the
 * keyboard test sets the selection it starts from.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Stage

/**
 * TestGridView, the second program, started as the toolkit's launch would; and GridView's keyboard moves.
 */
class GridViewTest {

    companion object {
        /**
         * Created once and shared by every test.
         */
        private val stage = Stage()

        @BeforeAll
        @JvmStatic
        fun start() {
            TestGridView().start(stage)
            // Runs the tasks that start queued, so the scene is laid out before the first
            // assertion.
            Platform.runPendingTasks()
        }

        @Suppress("UNCHECKED_CAST")
        val grid get() = stage.scene!!.root as GridView<String>

        /** The shown cells, by item index. */
        fun cells() = grid.visibleCells().associateBy { it.index }

        /**
         * Returns the selected index after the key is handled, or -1 when nothing is selected.
         */
        fun press(key: Key, shift: Boolean = false): Int {
            stage.scene!!.fireKeyPressed(key, shift = shift)
            Platform.runPendingTasks()
            return grid.selection.selectedIndex
        }
    }

    @Test
    fun `TestGridView shows the words of its text in 4 columns of a 1000 x 300 window`() {
        assertTrue(stage.isShowing)
        assertEquals(1000f to 300f, stage.scene!!.width to stage.scene!!.height)
        assertEquals(4, grid.columns)
        assertEquals(70, grid.items.size)
        assertEquals(listOf("Lorem", "ipsum", "dolor", "sit", "amet,"), grid.items.take(5))
        assertEquals("laborum.", grid.items[68])

        val cells = cells()
        // Cell rows are 20 high, so 16 rows of 4 columns make 64 cells.
        assertEquals(64, cells.size) // 15 whole rows of 20 in 300, and one more
        val cell = cells.getValue(5) as TextGridCell<*>
        assertEquals("consectetur", cell.node.text)
        // Item 5 sits in row 1, column 1: x = 1 × 250 (1000 / 4), y = 1 × 20, and the width is
        // 250.
        assertEquals(listOf(250f, 20f, 250f), listOf(cell.localX, cell.localY, cell.width))
    }

    @Test
    fun `pressing a cell selects its item, also after an item is inserted or removed before it`() {
        fun pressWord(word: String): Int {
            grid.visibleCells().single { it.item == word }.fireMouseClick()
            Platform.runPendingTasks()
            return grid.selection.selectedIndex
        }
        assertEquals(0, pressWord("Lorem"))
        // Inserting at 0 shifts "ipsum" from index 1 to 2; removing the item shifts it back.
        grid.items.add(0, "New")
        Platform.runPendingTasks()
        assertEquals(2, pressWord("ipsum"))
        grid.items.removeAt(0)
        Platform.runPendingTasks()
        assertEquals(1, pressWord("ipsum"))
        // Afterwards only the cell at index 1 carries :selected.
        assertEquals(listOf(true, false), listOf(1, 2).map { ":selected" in cells().getValue(it).pseudoStyles })
    }

    @Test
    fun `arrow keys move the selection within the grid's limits, left and right wrapping between rows`() {
        grid.selection.selectedIndex = -1
        assertEquals(-1, press(Key.UP))
        assertEquals(-1, press(Key.LEFT))

        grid.selection.selectedIndex = 2
        assertEquals(0, press(Key.UP)) // from the first row, to the first item
        assertEquals(0, press(Key.UP))
        assertEquals(0, press(Key.LEFT))

        grid.selection.selectedIndex = 3
        // Index 3 ends row 0, so RIGHT wraps to 4, the start of row 1; DOWN from 3 adds a row of
        // 4, giving 7.
        assertEquals(4, press(Key.RIGHT))
        assertEquals(3, press(Key.LEFT))
        assertEquals(7, press(Key.DOWN))
        assertEquals(7, press(Key.DOWN, shift = true)) // modified arrows are not moves

        grid.selection.selectedIndex = 67
        // Index 67 ends row 16; DOWN would give 71, past the last item 69, so the selection stops
        // at 69.
        assertEquals(69, press(Key.DOWN)) // from the last full row, to the last item
        assertEquals(69, press(Key.DOWN))
        assertEquals(69, press(Key.RIGHT))
        // The selected item is scrolled into view: row 17 ends at 360, 60 beyond the 300 high view.
        val last = cells().getValue(69)
        assertEquals(300f, last.sceneY + last.height)

        // 69 is 17 rows below 1 (69 − 17 × 4 = 1), so 17 UPs reach row 0, and the grid scrolls
        // back to the top.
        repeat(17) { press(Key.UP) }
        assertEquals(1, grid.selection.selectedIndex)
        assertEquals(0f, cells().getValue(1).sceneY)
    }
}
