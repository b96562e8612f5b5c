/*
 * Selects the next tab in the secondary tab pane of the current container tab, but only when that
 * tab's behaviour is a GroupBehaviour. Its button and menu item are disabled while the window
 * state reports no secondary tabs.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.behaviour.group.GroupBehaviour
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.property.functions.not

class NextSecondaryTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        val primaryTab = Featureful.mainWindow.state.currentContainerTab
        val group = primaryTab?.behaviour as? GroupBehaviour
        // A missing link anywhere in this chain makes fire do nothing: no current tab, another
        // behaviour, no view or no pane.
        group?.let {
            val view = it.view
            val tabPane = view?.secondaryTabPane
            tabPane?.let {
                if (tabPane.selection.selectedIndex < tabPane.tabs.size - 1) {
                    tabPane.selection.selectedIndex++
                }
            }
        }
    }

    override fun toolBarItem(): Button {
        val button = super.toolBarItem()
        // Disabling tracks only whether secondary tabs exist. Staying on the last tab is left to
        // the guard in fire.
        button.disabledProperty bindTo !Featureful.mainWindow.state.hasSecondaryTabsProperty
        return button
    }

    override fun menuItem(): MenuItem {
        val menuItem = super.menuItem()
        menuItem.disabledProperty bindTo !Featureful.mainWindow.state.hasSecondaryTabsProperty
        return menuItem
    }
}
