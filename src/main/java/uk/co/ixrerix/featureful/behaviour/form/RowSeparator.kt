/*
 * A single shared form element whose label is always empty.
 */
package uk.co.ixrerix.featureful.behaviour.form

object RowSeparator : FormElement {
    override val label: String get() = ""
}
