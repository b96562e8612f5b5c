/*
 * Moves the current container tab's container forward in its history, and does nothing without a
 * tab or container. Its toolbar and menu items are disabled while forward is unavailable.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.property.functions.not

class ForwardFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        Featureful.mainWindow.state.currentContainerTab?.container?.forward()
    }

    override fun toolBarItem() = super.toolBarItem().apply {
        disabledProperty bindTo !Featureful.mainWindow.state.canGoForwardProperty
    }

    override fun menuItem() = super.menuItem().apply {
        disabledProperty bindTo !Featureful.mainWindow.state.canGoForwardProperty
    }
}
