/*
 * A split menu whose main action moves the current container forward. Its drop-down lists the
 * container's behaviour history, rebuilt each time it is needed, and each entry jumps to its own
 * index. Both items are disabled while forward is unavailable.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.property.functions.not

class ForwardSplitFeature(label: String) : SplitMenu(label, {
    Featureful.mainWindow.state.currentContainerTab?.container?.forward()
}) {

    init {
        // nextBehaviourIndex points one past the entry shown now, so a value of 3 makes index 2
        // current and leaves it without an icon. Entry labels count from 1. With no tab or no
        // history the menu is empty.
        onDemand = {
            val tab = Featureful.mainWindow.state.currentContainerTab
            val behaviours = tab?.container?.behaviourHistory
            val nowAt = (tab?.container?.nextBehaviourIndex ?: 0) - 1

            behaviours?.mapIndexed { index, behaviour ->
                Action(" #${index + 1} ${behaviour.title}") {
                    tab?.container?.jumpToHistory(index)
                }.also { action ->
                    // Entries before the current position lead back, those after it lead forward.
                    if (index < nowAt) {
                        action.icon("back")
                    }
                    if (index > nowAt) {
                        action.icon("forward")
                    }
                }
            } ?: emptyList()
        }
    }

    override fun toolBarItem() = (super.toolBarItem() as SplitMenuButton).apply {
        disabledProperty bindTo !Featureful.mainWindow.state.canGoForwardProperty
    }

    override fun menuItem() = super.menuItem().apply {
        disabledProperty bindTo !Featureful.mainWindow.state.canGoForwardProperty
    }
}
