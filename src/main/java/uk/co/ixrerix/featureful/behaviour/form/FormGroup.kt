/*
 * Bundles several form elements under one label, with an observable expanded flag that starts true
 * and a plain flag that starts true until boxed() clears it. Both setters return the same group,
 * so calls can be chained.
 */
package uk.co.ixrerix.featureful.behaviour.form

import uk.co.ixrerix.glok.property.boilerplate.booleanProperty

class FormGroup(
    override val label: String,
    vararg val elements: FormElement
) : FormElement {
    internal val expandedProperty by booleanProperty(true)
    var expanded by expandedProperty

    var plain: Boolean = true

    fun boxed(): FormGroup {
        plain = false
        return this
    }

    fun expanded(value: Boolean): FormGroup {
        expanded = value
        return this
    }
}
