/*
 * Moves the main window's tab selection one step right. Its button and menu item are disabled
 * while the state reports that the last tab is selected.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem

class NextTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        val tabPane = Featureful.mainWindow.tabPane
        // There is no wrap-around: with 4 tabs, index 3 is left unchanged.
        if (tabPane.selection.selectedIndex < tabPane.tabs.size - 1) {
            tabPane.selection.selectedIndex++
        }
    }

    override fun toolBarItem(): Button {
        val button = super.toolBarItem()
        button.disabledProperty bindTo Featureful.mainWindow.state.isLastTabProperty
        return button
    }

    override fun menuItem(): MenuItem {
        val menuItem = super.menuItem()
        menuItem.disabledProperty bindTo Featureful.mainWindow.state.isLastTabProperty
        return menuItem
    }

}
