package uk.co.ixrerix.featureful.behaviour.form

/**
 * A form element that carries nothing but its label.
 */
class FormSectionHeading(override val label: String) : FormElement
