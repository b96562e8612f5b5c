/*
 * Displays a SplitBehaviour by placing a split pane in the centre of the inherited border pane.
 * Each request it receives is passed to the behaviour or to its secondaries. Saving goes to the
 * behaviour. contains checks the secondaries first and then the behaviour itself. display focuses
 * the first secondary that holds the context. focus and focusArea go to the secondary at the
 * behaviour's focus index, clamped to the list.
 */
package uk.co.ixrerix.featureful.behaviour.split

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.glok.control.SplitPane
import kotlin.math.min

class SplitBehaviourView(behaviour: SplitBehaviour) : BehaviourView(behaviour) {

    /**
     * Its items are filled by SplitBehaviour.updateSplitPane, and its orientation is bound in
     * attached.
     */
    internal val splitPane = SplitPane()

    init {
        borderPane.center = splitPane
    }

    override fun isSaved(): Boolean {
        val splitBehaviour = behaviour as SplitBehaviour
        return splitBehaviour.isSaved()
    }

    override fun save() {
        val splitBehaviour = behaviour as SplitBehaviour
        splitBehaviour.save()
    }

    override operator fun contains(context: Context): Boolean {
        val splitBehaviour = behaviour as SplitBehaviour
        for (secondary in splitBehaviour.secondaryBehaviours) {
            if (context in secondary) {
                return true
            }
        }
        // Reached only when no secondary holds the context.
        return context in splitBehaviour
    }

    override fun display(context: Context) {
        val splitBehaviour = behaviour as SplitBehaviour
        // The first secondary holding the context is focused.
        for (secondary in splitBehaviour.secondaryBehaviours) {
            if (context in secondary) {
                secondary.focus()
                // If no secondary holds the context, nothing is focused, even when the split
                // behaviour itself holds it.
                return
            }
        }
    }

    override fun focusArea(area: Int) {
        val splitBehaviour = behaviour as SplitBehaviour
        // The early return keeps size - 1 from being -1 in the index below.
        if (splitBehaviour.secondaryBehaviours.isEmpty()) {
            return
        }
        // For example, focusOnIndex 0 with two secondaries gives min(0, 1) = 0, and focusOnIndex 4
        // gives 1.
        val indexToFocus = min(behaviour.focusOnIndex, splitBehaviour.secondaryBehaviours.size - 1)
        splitBehaviour.secondaryBehaviours[indexToFocus].focusArea(area)
    }

    override fun focus() {
        val splitBehaviour = behaviour as SplitBehaviour
        if (splitBehaviour.secondaryBehaviours.isEmpty()) {
            return
        }
        val indexToFocus = min(behaviour.focusOnIndex, splitBehaviour.secondaryBehaviours.size - 1)
        splitBehaviour.secondaryBehaviours[indexToFocus].focus()
    }
}
