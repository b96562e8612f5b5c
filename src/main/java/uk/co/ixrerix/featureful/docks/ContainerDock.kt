/*
 * Dock that shows a Container and follows whichever behaviour it holds, rebinding title, tooltip,
 * icon and content on each behaviour change. Its context menu merges the dock's own entries with
 * the menu for the container's contexts. Undock moves the container into a new main-window tab and
 * closes the dock. Ids come from a counter shared by all instances.
 */
package uk.co.ixrerix.featureful.docks

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.subMenu

class ContainerDock(val container: Container = Container())
    : Dock("docked#${sequence++}", Featureful.mainWindow.harbour) {

    /**
     * The behaviour is added only after the init block has registered the listener.
     */
    constructor(behaviour: Behaviour) : this() {
        container.addBehaviour(behaviour)
    }

    init {
        container.behaviourProperty.addChangeListener { _, _, behaviour ->
            behaviourChanged(behaviour)
        }
        // Applies the current behaviour at once, because the listener only covers later changes.
        behaviourChanged(container.behaviour)

        icons = Featureful.icons
    }

    /**
     * The container's contexts are the popup contexts while the menu is shown.
     */
    override fun createContextMenu(): PopupMenu {
        Featureful.mainWindow.popupContexts = container.contexts
        return createMenu().apply { onClosed { Featureful.mainWindow.popupContexts = null } }
    }

    private fun createMenu(): PopupMenu {
        val dockMenu = super.createContextMenu()

        val undock = menuItem("Undock") {
            onAction {
                undock()
            }
        }
        dockMenu.items.add(0, undock)
        dockMenu.items.add(1, Separator())

        val contextsMenu = Featureful.mainWindow.popupMenuForContexts(container.contexts)
        if (contextsMenu.items.isEmpty()) {
            return dockMenu
        }

        contextsMenu.items.add(0, subMenu("Move") {

            // Every dock entry except the last moves into the Move submenu, and clearing the dock
            // menu leaves them in the submenu only.
            val dockMenuItems = dockMenu.items.slice(0..dockMenu.items.size - 2)
            dockMenu.items.clear()
            items.addAll(dockMenuItems)

        })

        contextsMenu.items.add(1, menuItem("Close") {
            onAction {
                close()
            }
        })

        contextsMenu.items.add(2, Separator())

        return contextsMenu
    }

    private fun undock() {

        // The content binding is dropped and the content cleared before the tab is created, so
        // this dock no longer holds the view when the tab shows it.
        contentProperty.unbind()
        content = null

        val tab = ContainerTab(container)
        Featureful.mainWindow.newTab(tab)

        close()
    }

    private fun behaviourChanged(behaviour: Behaviour?) {
        // Unbinding first stops a previous behaviour from driving this dock, and with a null
        // behaviour everything stays unbound.
        titleProperty.unbind()
        tooltipProperty.unbind()
        contentProperty.unbind()

        if (behaviour != null) {
            if (behaviour is TextBehaviour) {
                titleProperty.bindTo(behaviour.tabTitleProperty)
            } else {
                titleProperty.bindTo(behaviour.titleProperty)
            }

            tooltipProperty.bindTo(UnaryFunction(behaviour.descriptionProperty) { if (it != null) TextTooltip(it) else null })

            val iconName = behaviour.iconName
            // Without an icon name, the previous icon is kept.
            if (iconName != null) {
                this.iconName = iconName
            }

            contentProperty.bindTo(UnaryFunction(behaviour.viewProperty) { it?.borderPane })
            container.focus()
        }

    }

    companion object {
        /**
         * Incremented by each construction, which gives the ids docked#0, docked#1 and so on.
         */
        var sequence: Int = 0

    }

}
