/*
 * A behaviour that shows its items in a grid view, which is created on attach and dropped on
 * detach. While attached, the selected index and selected item stay in two-way sync with the
 * view's grid, and the view's width follows gridWidth. The items list is handed to the view
 * directly, so edits to it show up there without rebinding.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.property

abstract class GridBehaviour(title: String, vararg contexts: Context) : Behaviour(title, *contexts) {

    final override val viewProperty by property<BehaviourView?>(null)
    final override var view: GridBehaviourView<*>?
        get() = viewProperty.value as GridBehaviourView<*>?
        set(v) {
            viewProperty.value = v
        }

    internal val gridWidthProperty by intProperty(250)
    var gridWidth by gridWidthProperty

    internal val observableItems = mutableListOf<GridItem>().asMutableObservableList()

    /**
     * Same list as observableItems, exposed without the observable type.
     */
    val items: MutableList<GridItem> = observableItems

    internal val selectedItemProperty = SimpleProperty<GridItem?>(null)
    var selectedItem: GridItem? by selectedItemProperty

    internal val selectedIndexProperty = SimpleIntProperty(-1)
    var selectedIndex by selectedIndexProperty

    override fun attached(container: Container) {
        super.attached(container)
        val view = GridBehaviourView(this, observableItems)
        // Two-way binding, so a selection set here moves the grid and a selection made in the grid
        // updates these properties.
        view.grid.selection.selectedIndexProperty.bidirectionalBind(selectedIndexProperty)
        view.grid.selection.selectedItemProperty.bidirectionalBind(selectedItemProperty)
        view.gridWidthProperty.bindTo(gridWidthProperty)
        this.view = view
    }

    override fun detached() {
        // Unbinds before view is cleared, because the view is the only route to the grid's
        // selection.
        view?.let {
            it.grid.selection.selectedIndexProperty.bidirectionalUnbind(selectedIndexProperty)
            it.grid.selection.selectedItemProperty.bidirectionalUnbind(selectedItemProperty)
        }
        super.detached()
        view = null
    }
}
