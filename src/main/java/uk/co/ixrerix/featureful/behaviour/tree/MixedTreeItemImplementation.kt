/*
 * Links a DSL TreeItem to the glok MixedTreeView. Each cell it creates is a text cell bound to the
 * item's text, carrying the item's icon, tooltip and contexts. A double primary click, a single
 * middle click or Enter first offers the contexts to the owning Behaviour. If that returns false,
 * they go to HelperFunctions.openContexts instead. A popup trigger shows a menu for the same
 * contexts.
 */
package uk.co.ixrerix.featureful.behaviour.tree

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.Registry
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.MixedTreeCell
import uk.co.ixrerix.glok.control.MixedTreeItem
import uk.co.ixrerix.glok.control.MixedTreeView
import uk.co.ixrerix.glok.control.TextMixedTreeCell
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.style

class MixedTreeItemImplementation(

    /**
     * The Behaviour that contains the TreeItem containing this.
     */
    val behaviour: Behaviour,

    /**
     * The DSL TreeItem.
     */
    val item: TreeItem

) : MixedTreeItem<MixedTreeItemImplementation>() {

    override fun createCell(treeView: MixedTreeView<MixedTreeItemImplementation>): MixedTreeCell<MixedTreeItemImplementation> =

        TextMixedTreeCell<MixedTreeItemImplementation>(treeView, this, "").apply {
            (node as Label).textProperty.bindTo(item.textProperty)

            item.iconName?.let { iconName ->
                (node as Label).graphic = findGraphic(iconName)
                // Icons on items not marked as coloured get the .tinted style on the cell.
                if (! item.coloredIcon) {
                    style(".tinted")
                }
            }
            item.description?.let { description ->
                tooltip = TextTooltip(description)
            }
            onPopupTrigger {
                // Consuming the event stops other handlers from also acting on this popup trigger.
                showPopupForContext(item.contexts, it, this)
                it.consume()
            }
            onMouseClicked { event ->
                if (event.isPrimary && event.clickCount == 2) {
                    // The control flag goes to the behaviour unchanged but is inverted for the
                    // fallback. So a plain double click calls openContexts with true, and a
                    // control double click calls it with false.
                    if (!behaviour.openContext(item.contexts, event.isControlDown)) {
                        HelperFunctions.openContexts(item.contexts, !event.isControlDown)
                    }
                    event.consume()
                }
                // A single middle click takes the same path as a control double click: true to the
                // behaviour, false to the fallback.
                if (event.isMiddle && event.clickCount == 1) {
                    if (!behaviour.openContext(item.contexts, true)) {
                        HelperFunctions.openContexts(item.contexts, false)
                    }
                    event.consume()
                }
            }
            onKeyPressed { event ->
                if (event.matches(ENTER)) {
                    if (!behaviour.openContext(item.contexts, event.isControlDown)) {
                        HelperFunctions.openContexts(item.contexts, !event.isControlDown)
                    }
                }
            }

        }

    private fun openNewBehaviour(selectedContexts: List<Context>, alternate: Boolean) {
        if (selectedContexts.isEmpty()) return

        // Find the first context-type that we can open a behaviour for.
        selectedContexts.forEach { c ->

            val newBehaviour = Registry.createBehaviour(c)

            if (newBehaviour != null) {
                Featureful.mainWindow.popupContexts = selectedContexts
                HelperFunctions.openBehaviour(newBehaviour)
                Featureful.mainWindow.popupContexts = null
                return
            }
        }
        HelperFunctions.printInfo("Cannot open any of the context-types : " + selectedContexts.joinToString(", ") { it.type })
    }

    override fun toString() = "TreeItemImpl( ${item.text} )"

    companion object {
        val ENTER: KeyCombination = Key.ENTER.maybeControl()
    }

}
