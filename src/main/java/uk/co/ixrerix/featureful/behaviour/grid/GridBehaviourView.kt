/*
 * Shows a behaviour's observable list as a grid of text cells inside the behaviour's border pane.
 * A cell factory builds each TextGridCell from an item's value, tooltip, icon and contexts. Mouse
 * and Enter handlers open the selected item's contexts, first through the behaviour and, if it
 * declines, through HelperFunctions. The column count follows the grid's width divided by
 * gridWidthProperty.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.behaviour.ItemOrRow
import uk.co.ixrerix.featureful.property.PropertyImpl
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.property.boilerplate.IntBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.style

class GridBehaviourView<T : ItemOrRow>(behaviour: Behaviour, observableList: MutableObservableList<T>)
    : BehaviourView(behaviour) {

    /**
     * Column width used by the column binding: with 50 and a grid 230 wide, 230 / 50 truncates to
     * 4 columns, and a grid narrower than 50 gets 0.
     */
    internal val gridWidthProperty by intProperty(50)
    private var gridWidth by gridWidthProperty

    internal val grid: GridView<T>

    init {
        // Kept in a local so the handlers below can refer to it before the val grid is assigned.
        val gridLocal = GridView(observableList)

        with(gridLocal) {
            cellFactory = { list, item ->
                val itemTextOrProperty = item.value
                val itemText = if (itemTextOrProperty is PropertyImpl<*>) itemTextOrProperty.value.toString() else itemTextOrProperty.toString()
                TextGridCell(list, item, itemText).apply {
                    // The initial text is the property's current value and the binding keeps it
                    // current; a StringProperty binds directly, any other PropertyImpl through its
                    // string form, and plain values stay fixed.
                    if (itemTextOrProperty is StringProperty) {
                        node.textProperty.bindTo(itemTextOrProperty)
                    } else if (itemTextOrProperty is PropertyImpl<*>) {
                        node.textProperty.bindTo(itemTextOrProperty.toObservableString())
                    }
                    item.description ?. let { description -> tooltip = TextTooltip(description) }

                    item.iconName ?. let { icon ->
                        node.graphic = findGraphic(icon)
                        // The .tinted style is added only when there is an icon and coloredIcon is
                        // false.
                        if (!item.coloredIcon) {
                            style(".tinted")
                        }
                    }
                    onPopupTrigger { event ->
                        showPopupForContext(item.contexts, event, this)
                        event.consume()
                    }
                }
            }
            // Uses the selected item rather than hit-testing; GridCell selects itself on mouse
            // press, so by the click it is the pressed cell. Items with null contexts are ignored.
            onMouseClicked { event ->
                gridLocal.selection.selectedItem?.let { selected ->
                    selected.contexts?.let { contexts ->
                        if (event.isPrimary && event.clickCount == 2) {
                            // The behaviour gets the first chance, and only if it returns false
                            // does HelperFunctions open the contexts, with the Control flag
                            // inverted.
                            if (!behaviour.openContext(contexts, event.isControlDown)) {
                                HelperFunctions.openContexts(contexts, !event.isControlDown)
                            }
                            event.consume()
                        }
                        // A single middle click acts like a Control double-click: true to the
                        // behaviour, false to the fallback.
                        if (event.isMiddle && event.clickCount == 1) {
                            if (!behaviour.openContext(contexts, true)) {
                                HelperFunctions.openContexts(contexts, false)
                            }
                            event.consume()
                        }
                    }
                }
            }
            // Enter follows the same path as a primary double-click.
            onKeyPressed { event ->
                if (event.matches(ENTER)) {
                    gridLocal.selection.selectedItem?.let { selected ->
                        selected.contexts?.let { contexts ->
                            if (!behaviour.openContext(contexts, event.isControlDown)) {
                                HelperFunctions.openContexts(contexts, !event.isControlDown)
                            }
                            event.consume()
                        }
                    }
                }
            }
        }
        grid = gridLocal
        borderPane.center = grid

        // As many columns as fit within the grid's width.
        grid.columnsProperty.bindTo(IntBinaryFunction(gridWidthProperty, grid.widthProperty) { columnWidth, totalWidth ->
            (totalWidth / columnWidth).toInt()
        })
    }

    companion object {
        /**
         * The key handler reads the Control state from the event itself.
         */
        val ENTER = Key.ENTER.maybeControl()
    }

    override fun focus() {
        grid.requestFocus()
    }

    /**
     * Area 0 is the grid; other areas are left to BehaviourView.
     */
    override fun focusArea(area: Int) {
        when (area) {
            0 -> focus()
            else -> super.focusArea(area)
        }
    }

}
