package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.glok.property.ChangeListener
import uk.co.ixrerix.glok.property.LazyObservableValue
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * An [ObservableValue] which has a parent [ObservableValue],
 * which contains an [ObservableValue] (i.e. the target).
 *
 * If the parent's value changes to the a new [ObservableValue], then we need to update
 * the new one with this and mark the old one as not observed by this.
 *
 * If the target [ObservableValue] changes, then we need to mark this as invalid.
 *
 * Note. This relies on the fact that when a property changes, the [ChangeListener] is called _before_ the invalidation
 * propagation of the [ObservableProperty], so that [parentProperty] will always contain the new value.
 * Makes good sense really, since whenever the parent value changes, then the target changes too.
 */
internal open class DefaultIndirectObservableValue<P, V>(
    val parentProperty: ObservableValue<P>,
    val getObservable: (P & Any) -> ObservableValue<V>,
    val defaultValue: V
) : LazyObservableValue<V>() {

    /**
     * Moves the dependency from the old target to the new one, so only the current target's
     * changes invalidate this value.
     */
    private val parentPropertyListener = parentProperty.addChangeListener { _, oldParentValue, parentValue ->
        if (oldParentValue != null) {
            removeDependent(getObservable(oldParentValue))
        }
        if (parentValue != null) {
            addDependent(getObservable(parentValue))
        }
        // Invalidate even when either side is null, because the result can switch between
        // defaultValue and a target's value.
        invalidate()
    }

    /**
     * A null parent value gives defaultValue.
     */
    override fun eval() = parentProperty.value.let { if (it == null) defaultValue else getObservable(it).value }
}
