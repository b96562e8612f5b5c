/*
 * Keeps an ordered, observable list of secondary behaviours and mirrors their views into the split
 * pane of its own view. The view exists only between attached and detached. attached builds the
 * view, binds the pane's orientation to this behaviour's orientation, attaches every secondary and
 * then fills the pane. While a view exists, any change to the list refills the pane from scratch;
 * with no view, a change does nothing. Saving and the saved check are passed to those secondaries
 * that are Savable.
 */
package uk.co.ixrerix.featureful.behaviour.split

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.boilerplate.orientationProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Orientation

/**
 * A containing Behaviour, whose display area is split (horizontally or vertically)
 * between its secondary behaviours.
 */
class SplitBehaviour(title: String, vararg contexts: Context) : Behaviour(title, *contexts), Savable {

    /**
     * Index of the secondary that focus and focusArea go to; the view clamps it to the last
     * secondary, so 5 with three secondaries focuses index 2.
     */
    var focusOnIndex = 0

    internal val orientationProperty by orientationProperty(Orientation.HORIZONTAL)

    internal var orientation by orientationProperty

    private val observableSecondaryBehaviours = mutableListOf<Behaviour>().asMutableObservableList()

    val secondaryBehaviours: MutableList<Behaviour> = observableSecondaryBehaviours

    init {
        // Fires on every list change, so adding or removing a secondary rebuilds the pane without
        // a separate call.
        observableSecondaryBehaviours.addListener {
            updateSplitPane()
        }
    }

    override val viewProperty: SimpleProperty<BehaviourView?> by property(null)

    override var view: SplitBehaviourView?
        get() = viewProperty.value as SplitBehaviourView?
        set(v) {
            viewProperty.value = v
        }

    fun vertical() {
        orientation = Orientation.VERTICAL
    }

    fun horizontal() {
        orientation = Orientation.HORIZONTAL
    }

    private fun updateSplitPane() {
        view?.let { splitBehaviourView ->
            splitBehaviourView.splitPane.items.clear()
            for (secondaryBehaviour in secondaryBehaviours) {
                // Precondition: this secondary already has a view, which attached provides by
                // attaching all secondaries before it refills the pane.
                val view = secondaryBehaviour.view as BehaviourView
                splitBehaviourView.splitPane.items.add(view.borderPane)
            }
        }
    }

    override fun attached(container: Container) {
        super.attached(container)

        val viewImpl = SplitBehaviourView(this)
        // The binding lets vertical() and horizontal() change the live pane without rebuilding it.
        viewImpl.splitPane.orientationProperty.bindTo(orientationProperty)
        // Must be set before the refill on the last step, because updateSplitPane skips its work
        // while view is null.
        view = viewImpl

        for (secondaryBehaviour in secondaryBehaviours) {
            secondaryBehaviour.attached(container)
        }
        // Required because the listener fires only on changes; secondaries added before attaching
        // are placed in the pane here.
        updateSplitPane()
    }

    override fun detached() {
        super.detached()

        for (secondaryBehaviour in secondaryBehaviours) {
            secondaryBehaviour.detached()
        }
        // With no view, later list changes leave the pane alone until the next attach.
        view = null
    }

    override fun save() {
        for (b in secondaryBehaviours) {
            if (b is Savable) {
                b.save()
            }
        }
    }

    override fun isSaved(): Boolean {
        // Returns true for an empty list; secondaries that are not Savable never count as unsaved.
        return secondaryBehaviours.none { it is Savable && !it.isSaved() }
    }
}
