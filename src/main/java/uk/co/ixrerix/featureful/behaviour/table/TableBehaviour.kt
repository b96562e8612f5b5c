/*
 * Holds a table's columns, rows and selection, and shows them either as a TableBehaviourView list
 * or as a GridBehaviourView grid. The selected index and row properties are bound both ways to
 * whichever view exists, so they follow the view's selection. A view is created only when the
 * behaviour is attached to a container and is torn down on detach. Changing asTable while a view
 * exists rebuilds it in the other form.
 */
package uk.co.ixrerix.featureful.behaviour.table

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.behaviour.grid.GridBehaviourView
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty

abstract class TableBehaviour(title: String, vararg contexts: Context) : Behaviour(title, *contexts) {


    @JvmField
    var columns = mutableListOf<TableColumn>()

    /**
     * Rows are kept in an observable list. The grid view receives this list directly, while
     * callers use it through the plain MutableList `rows`.
     */
    internal val observableRows = mutableListOf<TableRow>().asMutableObservableList()
    val rows : MutableList<TableRow> = observableRows

    internal val selectedRowProperty = SimpleProperty<TableRow?>(null)
    var selectedRow by selectedRowProperty

    /**
     * Starts at -1, matching the initial null selectedRow.
     */
    internal val selectedIndexProperty = SimpleIntProperty(-1)
    var selectedIndex by selectedIndexProperty

    internal val gridWidthProperty by intProperty(250)
    var gridWidth by gridWidthProperty

    final override val viewProperty by property<BehaviourView?>(null)
    final override var view by viewProperty

    var asTable = true
        set(value) {
            // The view is rebuilt only when the value actually changes and a view already exists.
            // Before attachment, the flag is simply read later by attachContent.
            if (value != field) {
                field = value
                if (view != null) {
                    detachContent()
                    attachContent()
                }
            }
        }

    fun asGrid() = apply { asTable = false }

    fun asTable() = apply { asTable = true }

    /**
     * Unbinds the selection from whichever view type is present, then clears `view`. Unbinding
     * first stops the old view from still writing into selectedIndex and selectedRow.
     */
    private fun detachContent() {
        (view as? TableBehaviourView)?.let {
            it.list.selection.selectedIndexProperty.bidirectionalUnbind(selectedIndexProperty)
            it.list.selection.selectedItemProperty.bidirectionalUnbind(selectedRowProperty)
        }
        (view as? GridBehaviourView<*>)?.let {
            it.grid.selection.selectedIndexProperty.bidirectionalUnbind(selectedIndexProperty)
            it.grid.selection.selectedItemProperty.bidirectionalUnbind(selectedRowProperty)
            it.gridWidthProperty.unbind()
        }
        view = null
    }

    private fun attachContent() {
        if (asTable) {
            val tableView = TableBehaviourView(this)
            tableView.list.selection.selectedIndexProperty.bidirectionalBind(selectedIndexProperty)
            tableView.list.selection.selectedItemProperty.bidirectionalBind(selectedRowProperty)
            view = tableView
        } else {
            val gridView = GridBehaviourView(this, observableRows)
            gridView.grid.selection.selectedIndexProperty.bidirectionalBind(selectedIndexProperty)
            gridView.grid.selection.selectedItemProperty.bidirectionalBind(selectedRowProperty)
            // The grid width follows gridWidth one way only; the table view has no such binding.
            gridView.gridWidthProperty.bindTo(gridWidthProperty)
            view = gridView
        }
    }

    override fun attached(container: Container) {
        super.attached(container)
        attachContent()
    }

    override fun detached() {
        super.detached()
        detachContent()
    }
}
