/*
 * Moves the selection of the current group tab's secondary tab pane back by one tab. Its tool bar
 * button and menu item stay disabled while the main window state reports no secondary tabs.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.behaviour.group.GroupBehaviour
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.property.functions.not

class PrevSecondaryTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        // Does nothing if there is no current container tab or its behaviour is not a
        // GroupBehaviour.
        val behaviour = Featureful.mainWindow.state.currentContainerTab?.behaviour as? GroupBehaviour ?: return
        val groupView = behaviour.view ?: return
        groupView.secondaryTabPane?.apply {
            val index = selection.selectedIndex
            // The selection stops at the first tab without wrapping: index 2 becomes 1, and index
            // 0 stays 0.
            if (index > 0) {
                selection.selectedIndex--
            }
        }

    }

    override fun toolBarItem(): Button {
        val button = super.toolBarItem()
        // The button is disabled by the negation of hasSecondaryTabsProperty, so it is enabled
        // while that property is true.
        button.disabledProperty.bindTo(! Featureful.mainWindow.state.hasSecondaryTabsProperty)
        return button
    }

    override fun menuItem(): MenuItem {
        val item = super.menuItem()
        item.disabledProperty.bindTo(! Featureful.mainWindow.state.hasSecondaryTabsProperty)
        return item
    }
}
