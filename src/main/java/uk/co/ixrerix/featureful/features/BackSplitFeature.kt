/*
 * A back button with a drop-down of the current tab's behaviour history, where the main part goes
 * back one step and each entry jumps straight to its own history index. Both widgets are disabled
 * while going back is unavailable.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.property.functions.not

class BackSplitFeature(label: String) : SplitMenu(label, {

    Featureful.mainWindow.state.currentContainerTab?.container?.back()

}) {

    init {
        // The list is built from the history as it stands when this runs, and with no tab or
        // container it is empty.
        onDemand = {

            val tab = Featureful.mainWindow.state.currentContainerTab
            val behaviours = tab?.container?.behaviourHistory
            val nowAt = (tab?.container?.nextBehaviourIndex ?: 0) - 1

            behaviours?.mapIndexed { index, behaviour ->

                val action = Action(" #${index + 1} ${behaviour.title}") {
                    // Each entry's lambda captures its own index, so choosing it jumps to that
                    // history position.
                    tab?.container?.jumpToHistory(index)
                }

                // nowAt is one below the container's next behaviour index. For example, a next
                // index of 3 gives nowAt 2, so entries 0 and 1 get the back icon, entry 2 gets
                // none and later entries get forward, while labels count from one, so index 0
                // reads "#1".
                if (index < nowAt) {
                    action.icon("back")
                }
                if (index > nowAt) {
                    action.icon("forward")
                }

                action
            } ?: listOf()
        }
    }

    override fun toolBarItem(): SplitMenuButton {
        val button = super.toolBarItem() as SplitMenuButton

        button.disabledProperty.bindTo(Featureful.mainWindow.state.canGoBackProperty.not())
        return button
    }

    override fun menuItem(): SubMenu {
        val menu = super.menuItem()
        menu.disabledProperty.bindTo(Featureful.mainWindow.state.canGoBackProperty.not())
        return menu
    }

}
