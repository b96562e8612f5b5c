/*
 * Base cell for a GridView that marks itself with the :selected pseudo-style whenever its own
 * index or the grid's selected index changes, and makes itself the selection when the mouse is
 * pressed on it.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.scene.dsl.pseudoStyleIf
import uk.co.ixrerix.glok.scene.dsl.style

abstract class GridCell<T>(val gridView: GridView<T>, val item: T) : Region() {

    /**
     * Stays -1 until the grid gives the cell a position; only this module can set it.
     */
    internal val mutableIndexProperty by intProperty(-1)
    val indexProperty = mutableIndexProperty.asReadOnly()
    var index by mutableIndexProperty
        internal set

    // Held so that the weak listener stays alive as long as this cell.
    private val selectedIndexListener = gridView.selection.selectedIndexProperty.addWeakListener { selectionOrIndexChanged() }

    init {
        style("grid_cell")
        mutableIndexProperty.addListener { selectionOrIndexChanged() }
        selectionOrIndexChanged()

        onMousePressed {
            gridView.selection.selectedIndex = index
        }
    }

    private fun selectionOrIndexChanged() {
        pseudoStyleIf(gridView.selection.selectedIndex == index, ":selected")
    }

    override fun toString() = "${super.toString()} #$index"

}
