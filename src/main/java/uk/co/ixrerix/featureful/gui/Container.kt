package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.behaviour.group.GroupBehaviourView
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty

/**
 * Holds a single "slot" in the Featureful user interface.
 * The slot has a history of behaviours, which can be navigated using [back] and [forward] (much like a web browser).
 *
 * Each "add" operation will delete any forward history.
 */
class Container {

    val contextsProperty: Property<List<Context>> by property(emptyList<Context>())
    var contexts: List<Context> by contextsProperty

    internal val behaviourProperty: SimpleProperty<Behaviour?> by property<Behaviour?>(null)
    var behaviour: Behaviour? by behaviourProperty
        private set

    /**
     * Entries below nextBehaviourIndex are the back history plus the current behaviour, which sits
     * at nextBehaviourIndex - 1. Entries at or above it are the forward history.
     */
    internal val behaviourHistory = mutableListOf<Behaviour>()

    /**
     * The index of the number of behaviours that have been added to [Container] (via [addBehaviour]).
     * If [back] is used, this index will be different to [behaviourHistory.size].
     * The difference between [nextBehaviourIndex] and [behaviourHistory.size] will be used to prune
     * the forward history when [addBehaviour] is used.
     */
    internal var nextBehaviourIndex = 0
        private set

    val canGoBackProperty by booleanProperty(false)
    var canGoBack by canGoBackProperty
        private set

    val canGoForwardProperty by booleanProperty(false)
    var canGoForward by canGoForwardProperty
        private set

    /**
     * This mirrors behaviour.view, so hasSecondaryTabsProperty recomputes whenever the shown
     * behaviour changes.
     */
    private val behaviourViewProperty: SimpleProperty<BehaviourView?> by property<BehaviourView?>(null)
    private var behaviourView: BehaviourView? by behaviourViewProperty

    internal val hasSecondaryTabsProperty: ObservableBoolean =
        BooleanUnaryFunction(behaviourViewProperty) { it is GroupBehaviourView }

    private fun updateCanGo() {
        // Going back needs an entry before the current one. With history [A, B, C] and index 3, C
        // is shown, back is allowed and forward is not.
        canGoBack = nextBehaviourIndex > 1
        canGoForward = nextBehaviourIndex < behaviourHistory.size
    }

    /**
     * Move back in the history. The history itself is unchanged, so [forward] can return
     * to the later behaviours.
     *
     * Returns false if we cannot go back (i.e. already at the start of the history).
     */
    fun back(): Boolean {
        if (nextBehaviourIndex > 1) {
            // The index is decremented first so that history[index - 1] is the new current entry.
            // From index 3, this shows B and leaves the index at 2.
            nextBehaviourIndex--
            addBehaviourNow(behaviourHistory[nextBehaviourIndex - 1])
            updateCanGo()
            return true
        }
        return false
    }

    /**
     * Move forward in the history.
     *
     * Returns false if we cannot go forward (i.e. already at the end of the history).
     */
    fun forward(): Boolean {
        if (nextBehaviourIndex < behaviourHistory.size) {
            addBehaviourNow(behaviourHistory[nextBehaviourIndex])
            // history[index] is shown before the increment. From index 2 this shows C, so the
            // flags must be recomputed after it.
            nextBehaviourIndex++
            updateCanGo()
            return true
        }
        return false
    }

    fun jumpToHistory(index: Int) {
        // An out-of-range index is ignored, leaving the current behaviour and history unchanged.
        if (index >= 0 && index < behaviourHistory.size) {
            addBehaviourNow(behaviourHistory[index])
            // Setting index + 1 keeps the current behaviour at nextBehaviourIndex - 1.
            nextBehaviourIndex = index + 1
            updateCanGo()
        }
    }

    /**
     * This excludes the current behaviour. When the history is empty, the range 0 until -1 is
     * empty.
     */
    fun backBehaviours(): List<Behaviour> = behaviourHistory.slice(0 until nextBehaviourIndex - 1)

    fun forwardBehaviours(): List<Behaviour> = behaviourHistory.slice(nextBehaviourIndex until behaviourHistory.size)

    /**
     * Replace the last behaviour -
     * but be careful! All contexts referencing a single behaviour will now reference this new behaviour!
     */
    fun replaceBehaviour(newBehaviour: Behaviour) {
        // With an empty history, the new behaviour is shown but not recorded, so back and forward
        // never return to it.
        if (nextBehaviourIndex > 0) {
            behaviourHistory[nextBehaviourIndex - 1] = newBehaviour
        }
        addBehaviourNow(newBehaviour)
    }

    fun addBehaviour(newBehaviour: Behaviour) {
        // Remove all "newer" parts of the history, i.e. if we had hit "Back", then parts of the history
        // are removed now (that is the parts ahead of nextBehaviourIndex).
        while (behaviourHistory.size > nextBehaviourIndex) {
            // This drops the forward history. With [A, B, C] and index 1, B and C are removed
            // before the new entry is appended.
            behaviourHistory.removeLast()
        }

        behaviourHistory.add(newBehaviour)
        nextBehaviourIndex++
        addBehaviourNow(newBehaviour)
    }

    private fun addBehaviourNow(behaviour: Behaviour) {
        // The old behaviour is detached before the new one is attached, so at most one behaviour
        // is attached to this container.
        this.behaviour?.detached()
        behaviour.attached(this)

        this.behaviour = behaviour
        contexts = behaviour.contexts
        behaviourView = behaviour.view

        behaviour.focus()

        updateCanGo()
    }

    operator fun contains(context: Context): Boolean {

        behaviour?.let { behaviour ->
            if (behaviour.contains(context)) {
                return true
            }
            behaviour.view.let { view ->
                if (view is GroupBehaviourView) {
                    // A group view's answer is returned as it is, even when it is false.
                    return view.contains(context)
                }
            }

        }
        return false
    }

    fun display(context: Context) {
        behaviour?.let { behaviour ->
            behaviour.display(context)

            behaviour.view.let { view ->
                if (view is GroupBehaviourView) {
                    view.display(context)
                }
            }
        }
    }

    fun isSaved(): Boolean {
        val savable = behaviour as? Savable
        // A behaviour that is not Savable always counts as saved.
        return if (savable == null) {
            true
        } else {
            savable.isSaved()
        }
    }

    fun save() {
        val savable = behaviour as? Savable
        if (savable != null) {
            savable.save()
        }
    }

    fun focus() {
        behaviour?.focus()
    }

    fun focusArea(area: Int) {
        behaviour?.focusArea(area)
    }
}
