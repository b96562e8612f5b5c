/*
 * An item that a Form returns from elements(), carrying a text label.
 */
package uk.co.ixrerix.featureful.behaviour.form

interface FormElement {

    val label: String
}
