package uk.co.ixrerix.featureful.behaviour.form

/**
 * Groups a number of form elements together in a vertical column.
 */
class VerticalGroup(override val label: String, val spacing: Int, vararg val elements: FormElement) : FormElement {

    /**
     * Uses the first element's label, or an empty label when no elements are given.
     */
    constructor(spacing: Int, vararg elements: FormElement) : this(elements.firstOrNull()?.label ?: "", spacing, *elements)
}
