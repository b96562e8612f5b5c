/*
 * A back-navigation feature that moves the current tab's container back one step. Its tool-bar and
 * menu widgets are disabled whenever the main window state reports that going back is not
 * possible.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.property.functions.not

class BackFeature(label: String) : SimpleAbstractFeature(label) {
    override fun fire() {
        // Does nothing when there is no current container tab or the tab has no container.
        Featureful.mainWindow.state.currentContainerTab?.container?.back()
    }

    override fun toolBarItem(): Button {
        val button = super.toolBarItem()

        button.disabledProperty.bindTo(Featureful.mainWindow.state.canGoBackProperty.not())
        return button
    }

    override fun menuItem(): MenuItem {
        val item = super.menuItem()

        item.disabledProperty.bindTo(Featureful.mainWindow.state.canGoBackProperty.not())

        return item
    }
}
