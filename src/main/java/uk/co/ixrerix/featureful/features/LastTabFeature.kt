/*
 * Selects the main window's last tab. The empty check stops it from setting index -1 when there
 * are no tabs.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful

class LastTabFeature(label: String) : SimpleAbstractFeature(label) {

    override fun fire() {
        Featureful.mainWindow.tabPane.let { tabPane ->
            if (tabPane.tabs.isNotEmpty()) {
                tabPane.selection.selectedIndex = tabPane.tabs.size - 1
            }
        }
    }
}
