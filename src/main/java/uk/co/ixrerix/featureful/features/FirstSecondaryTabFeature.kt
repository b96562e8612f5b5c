/*
 * Selects the first tab of the secondary tab pane, but only when the current container tab's
 * behaviour is a group behaviour. Any other behaviour, a missing view or an empty pane leaves the
 * selection unchanged. Its toolbar and menu items are disabled while the state reports no
 * secondary tabs.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.behaviour.group.GroupBehaviour
import uk.co.ixrerix.glok.property.functions.not

class FirstSecondaryTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        val behaviour = Featureful.mainWindow.state.currentContainerTab?.behaviour
        if (behaviour is GroupBehaviour) {
            behaviour.view?.secondaryTabPane?.let { tabPane ->
                if (tabPane.tabs.isNotEmpty()) {
                    tabPane.selection.selectedIndex = 0
                }
            }
        }
    }

    override fun toolBarItem() = super.toolBarItem().apply {
        disabledProperty bindTo !Featureful.mainWindow.state.hasSecondaryTabsProperty
    }

    override fun menuItem() = super.menuItem().apply {
        disabledProperty bindTo !Featureful.mainWindow.state.hasSecondaryTabsProperty
    }
}
