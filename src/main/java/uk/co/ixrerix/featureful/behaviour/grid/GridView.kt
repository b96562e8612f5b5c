/*
 * A scrollable grid control that lays items out left to right in a fixed number of columns and
 * creates cells only for the rows currently in view. GridView wraps a private Content region in a
 * ScrollPane. Content reports a preferred height for all rows so the scroll pane knows the full
 * extent. On each layout it uses its own vertical offset to pick the first visible row, and it
 * reuses cells by item identity. Selection is a SingleSelectionModel over the same items list, and
 * the arrow-key commands move it and then scroll the selected row into view.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.control.ScrollPane
import uk.co.ixrerix.glok.control.SingleSelectionModel
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.boilerplate.StylableFloatProperty
import uk.co.ixrerix.glok.property.boilerplate.StylableIntProperty
import uk.co.ixrerix.glok.property.boilerplate.stylableFloatProperty
import uk.co.ixrerix.glok.property.boilerplate.stylableIntProperty
import uk.co.ixrerix.glok.scene.dsl.style

class GridView<T>(
    val items: MutableObservableList<T>
) : Region() {

    constructor() : this(arrayListOf<T>().asMutableObservableList())

    val selection = SingleSelectionModel<T>(items)

    val valueProperty: Property<T?> = selection.selectedItemProperty

    var value: T? by valueProperty

    val fixedRowHeightProperty by stylableFloatProperty(0f)
    var fixedRowHeight by fixedRowHeightProperty

    val columnsProperty by stylableIntProperty(1)
    var columns by columnsProperty

    val columnSpacingProperty by stylableFloatProperty(0f)
    var columnSpacing by columnSpacingProperty

    /**
     * Called with this grid and an item whenever no existing cell already shows that item; it
     * defaults to a TextGridCell.
     */
    internal var cellFactory: (GridView<T>, T) -> GridCell<T> = { gridView, item ->
        TextGridCell(gridView, item)
    }
        set(v) {
            field = v
            // Clear all cells, so that the old ones are removed and new ones made with the new cellFactory
            content.children.clear()
            requestRedraw()
        }

    private val content = Content()

    private val scrollPane = ScrollPane(content)

    override val children = listOf(scrollPane).asObservableList()

    val commands = Commands().apply {
        invoke(GridViewActions.UP) {
            if (selection.selectedIndex > 0) {
                // Moves back one whole row, clamped at index 0, so with 3 columns index 1 goes to
                // 0.
                selection.selectedIndex = max(0, selection.selectedIndex - columns)
                scrollToItem(selection.selectedIndex)
            }
        }
        invoke(GridViewActions.DOWN) {
            if (selection.selectedIndex < items.size - 1) {
                // Moves forward one row, clamped to the last item so a short final row still gets
                // the selection: with 7 items and 3 columns, index 5 goes to min(6, 8) = 6.
                selection.selectedIndex = min(items.size - 1, selection.selectedIndex + columns)
                scrollToItem(selection.selectedIndex)
            }
        }
        invoke(GridViewActions.LEFT) {
            if (selection.selectedIndex > 0) {
                // Left and right step through the flat index, so they wrap across row ends: with 3
                // columns, right from index 2 lands on 3, the start of the next row.
                selection.selectedIndex--
                scrollToItem(selection.selectedIndex)
            }
        }
        invoke(GridViewActions.RIGHT) {
            if (selection.selectedIndex < items.size - 1) {
                selection.selectedIndex++
                scrollToItem(selection.selectedIndex)
            }
        }
        attachTo(this@GridView)
    }

    init {
        style("grid_view")

        claimChildren()
        fixedRowHeightProperty.addListener(requestLayoutListener)

        // Pressing the mouse gives the grid focus, so the keyboard commands attached to it can
        // act.
        onMousePressed {
            requestFocus()
        }
        scrollPane.commands.attachTo(this@GridView)
    }

    internal fun visibleCells(): List<GridCell<T>> = content.children

    /**
     * Sets [ScrollPane.vScrollValue], so that the row containing the given [itemIndex] is visible.
     */
    fun scrollToItem(itemIndex: Int) {
        content.scrollToItem(itemIndex)
    }

    fun scrollToRow(row: Int) {
        content.scrollToRow(row)
    }

    /**
     * Compares by identity (===), the same way cells are matched to items, so an equal but
     * distinct object is not found and gives -1.
     */
    fun indexOf(value: T): Int {
        for ((index, item) in items.withIndex()) {
            if (item === value) return index
        }
        return -1
    }

    fun scrollToItem(value: T) {
        val index = indexOf(value)
        if (index >= 0) {
            scrollToItem(index)
        }
    }

    fun scrollBy(delta: Float) {
        content.scrollBy(delta)
    }

    override fun nodePrefWidth(): Float = 200f
    override fun nodePrefHeight(): Float = 80f

    override fun layoutChildren() {
        // The scroll pane fills the grid inside its surround.
        setChildBounds(scrollPane, surroundLeft(), surroundTop(), width - surroundX(), height - surroundY())
    }

    override fun toString(): String {
        return super.toString() + " ${items.size} items." +
            if (selection.selectedIndex >= 0) " #${selection.selectedIndex} selected" else ""
    }

    /**
     * The child of [ScrollPane]
     */
    private inner class Content : Region() {

        override val children = mutableListOf<GridCell<T>>().asMutableObservableList()

        /**
         * The topmost row which is visible on the screen.
         */
        private var firstVisibleRowIndex = 0

        /**
         * Set during [layoutChildren] when a new cell is created, so that [children] are replaced.
         */
        private var madeNewRow = false

        init {
            // Any change to the items list lays out again, so visible cells follow inserts and
            // removals.
            items.addChangeListener { _, _ -> requestLayout() }
            children.addChangeListener { list, changes -> childrenListener.changed(list, changes) }

            fixedRowHeightProperty.addListener(requestLayoutListener)
        }

        /**
         * Sets [ScrollPane.vScrollValue], so that the row containing the given [itemIndex] is visible.
         */
        fun scrollToItem(itemIndex: Int) {
            // Integer division gives the row: item 7 with 3 columns is in row 2.
            scrollToRow(itemIndex / this@GridView.columns)
        }

        /**
         * Scrolls the least distance needed: it aligns the row's top with the viewport's top if
         * the row starts above the view, or the row's bottom with the viewport's bottom if it ends
         * below. Nothing happens before Content has a parent. For example, with rowHeight 20, a
         * viewport of 50, row 4 and vScrollValue 30, the top is 80 and the bottom target is 100 -
         * 50 = 50, so the value becomes 50.
         */
        fun scrollToRow(row: Int) {
            val viewport = parent ?: return
            val cellHeight = rowHeight()
            val scrollValueAtTop = cellHeight * row
            if (scrollPane.vScrollValue > scrollValueAtTop) {
                scrollPane.vScrollValue = scrollValueAtTop
            } else {
                val scrollValueAtBottom = cellHeight * (row + 1) - viewport.height
                if (scrollPane.vScrollValue < scrollValueAtBottom) {
                    scrollPane.vScrollValue = scrollValueAtBottom
                }
            }
            requestLayout()
        }

        fun scrollBy(delta: Float) {
            // Keeps the scroll value between 0 and vScrollMax.
            scrollPane.vScrollValue = (scrollPane.vScrollValue + delta).clamp(0f, scrollPane.vScrollMax)
        }

        override fun nodePrefWidth(): Float = 100f

        override fun nodePrefHeight(): Float {
            // Rounds the row count up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
            return surroundY() + ((items.size + columns - 1) / columns) * rowHeight()
        }

        /**
         * If [fixedRowHeight] is set, then that is returned.
         *
         * Otherwise the first child is found and its [Node.evalPrefHeight] is returned.
         *
         * If there are no children already created, then we must find a node from *somewhere*.
         * The first potentially visible child is used.
         */
        private fun rowHeight(): Float {
            return when {
                fixedRowHeight == 0f -> {
                    children.firstOrNull()?.evalPrefHeight()
                        ?: if (items.isEmpty()) 24f // Avoids a divide by zero.
                        else {
                            // Computing the height here has side effects: it clamps
                            // firstVisibleRowIndex to the last row, then creates a cell for that
                            // row's first item and adds it to children.
                            firstVisibleRowIndex = firstVisibleRowIndex.coerceAtMost((items.size - 1) / columns)
                            val firstItem: Int = firstVisibleRowIndex * columns
                            val cell = findOrCreateCell(firstItem)
                            children.add(cell)
                            cell.evalPrefHeight()
                        }
                }

                else -> fixedRowHeight
            }
        }

        private fun findOrCreateCell(index: Int): GridCell<T> {
            val item = items[index]!!
            // Existing cells are found by identity and reused instead of being made again, at the
            // item's current index.
            children.firstOrNull { it.item === item }
                ?.let { existingCell ->
                    existingCell.index = index
                    return existingCell
                }

            val cell = cellFactory(this@GridView, item)
            cell.index = index
            // Only fresh cells set this flag. layoutChildren then replaces children, so the new
            // cell gets attached.
            madeNewRow = true
            return cell
        }

        override fun layoutChildren() {
            super.layoutChildren()
            // Reset for each pass, so the flag reflects only the cells created during this layout.
            madeNewRow = false
            val viewport = parent ?: return

            // Make sure there is at least one child, so that [rowHeight] can use it when [fixedRowHeight]
            // is not set. The first item is used, regardless of which rows are visible.
            if (children.isEmpty() && items.isNotEmpty()) {
                val cell = findOrCreateCell(0)
                children.add(cell)
            }
            val rowHeight = rowHeight()

            // localY becomes more negative as the content scrolls up: with localY -45 and
            // rowHeight 20, floor(2.25) gives row 2.
            firstVisibleRowIndex = floor(-localY / rowHeight).toInt()

            // With a viewport of 50 and rowHeight 20, this gives ceil(2.5) + 1 = 4 rows.
            val spaceForRows = /* whole rows */ ceil(viewport.height / rowHeight).toInt() + 1 // For the partial one at the bottom

            val w = width - surroundX()
            // Spacing goes only between columns: with w 200, spacing 10 and 3 columns, each cell
            // is (200 - 20) / 3 = 60 wide.
            val cellWidth = (w - columnSpacing * (columns - 1)) / columns
            var x = surroundLeft()
            var y = surroundTop() + firstVisibleRowIndex * rowHeight

            val newChildren = mutableListOf<GridCell<T>>()
            var column = 0
            for (itemsIndex in (firstVisibleRowIndex * columns) until // the first (potentially partially) visible row
                (min(items.size, (firstVisibleRowIndex + spaceForRows) * columns))) {
                val cell = findOrCreateCell(itemsIndex)
                newChildren.add(cell)
                setChildBounds(cell, x, y, cellWidth, rowHeight)

                // After the last column, x returns to the left edge and y moves down one row.
                column++
                if (column >= columns) {
                    column = 0
                    x = surroundLeft()
                    y += rowHeight
                } else {
                    x += cellWidth + columnSpacing
                }
            }

            // Children are replaced only when a cell was created or the count changed. Otherwise
            // the same cells stay and only their bounds are updated.
            if (madeNewRow || children.size != newChildren.size) {
                children.clear()
                children.addAll(newChildren)
            }
        }
    }
}

/**
 * The upper bound applies only when max >= min, so the result never falls below min. For example,
 * 3f.clamp(0f, -5f) returns 3.
 */
fun Float.clamp(min: Float, max: Float): Float =
    when {
        this < min -> min
        this > max && max >= min -> max
        else -> this
    }
