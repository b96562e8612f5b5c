package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean

/**
 * [DefaultIndirectObservableValue] for the times when a [ObservableProperty] points to a [ObservableValue], which points to
 * (Indirectly) an [ObservableBoolean].
 *
 * Note. This relies on the fact that when a property changes, the [ChangeListener] is called _before_ the invalidation
 * propagation of the [ObservableProperty], so that [parentProperty] will always contain the new value.
 */
internal class DefaultIndirectBooleanValue<P>(
    parentProperty: ObservableValue<P>,
    defaultValue: Boolean,
    getObservable: (P & Any) -> ObservableValue<Boolean>)

    : DefaultIndirectObservableValue<P, Boolean>(parentProperty, getObservable, defaultValue), ObservableBoolean
