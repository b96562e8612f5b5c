/*
 * Holds form elements with a spacing, plus two flags: per-element labels (off until
 * includeLabels() is called) and fillHeight (on by default).
 */
package uk.co.ixrerix.featureful.behaviour.form

class HorizontalGroup(override val label: String, val spacing: Int, vararg val elements: FormElement) :
    FormElement {

    /**
     * Uses the first element's label as the group's label, or an empty string when no elements are
     * given.
     */
    constructor(spacing: Int, vararg elements: FormElement) : this(elements.firstOrNull()?.label ?: "", spacing, *elements)

    /**
     * Should labels be included for each element?
     */
    var includeLabels = false
    fun includeLabels(): HorizontalGroup {
        includeLabels = true
        return this
    }

    var fillHeight = true

}
