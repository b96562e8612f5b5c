package uk.co.ixrerix.featureful.behaviour.form

/**
 * A Form can be used in a [FormBehaviour], which shows it using a [FormBehaviourView].
 */
abstract class Form(val title: String) {

    /**
     * The elements this form shows in its view.
     */
    abstract fun elements(): List<FormElement>

    /**
     * Returning null means valid; by default every state is accepted.
     */
    open fun validate(): FormError? = null

}
