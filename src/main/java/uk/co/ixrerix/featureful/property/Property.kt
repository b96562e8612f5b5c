/*
 * Declares a property that is both a form element and a feature. It exposes its value as a string,
 * a read-only flag and update listeners, and defaults to no description, no icon and an uncolored
 * icon.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.form.FormElement
import uk.co.ixrerix.featureful.features.Feature

interface Property : FormElement, Feature {

    var stringValue: String
    var readOnly: Boolean

    fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>)

    override val description: String? get() = null
    override val iconName: String? get() = null
    override val coloredIcon: Boolean get() = false

    /**
     * Applicability is inherited unchanged.
     */
    override fun isApplicableTo(context: Context) = super.isApplicableTo(context)
}
