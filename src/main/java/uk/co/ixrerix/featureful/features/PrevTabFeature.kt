/*
 * Moves the main window tab pane's selection back one tab. Its button and menu item are disabled
 * while isFirstTabProperty is true.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem

class PrevTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        Featureful.mainWindow.tabPane.apply {
            val index = selection.selectedIndex
            // Any index of 0 or below leaves the selection unchanged, so the selection never wraps
            // to the last tab.
            if (index > 0) {
                selection.selectedIndex--
            }
        }
    }

    override fun toolBarItem(): Button {
        val button = super.toolBarItem()
        button.disabledProperty.bindTo(Featureful.mainWindow.state.isFirstTabProperty)
        return button
    }

    override fun menuItem(): MenuItem {
        val item = super.menuItem()
        item.disabledProperty.bindTo(Featureful.mainWindow.state.isFirstTabProperty)
        return item
    }

}
