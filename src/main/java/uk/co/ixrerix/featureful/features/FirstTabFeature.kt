/*
 * Selects the first tab of the main window's tab pane, and does nothing when the pane has no tabs.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful

class FirstTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        Featureful.mainWindow.tabPane.let { tabPane ->
            if (tabPane.tabs.isNotEmpty()) {
                tabPane.selection.selectedIndex = 0
            }
        }
    }
}
