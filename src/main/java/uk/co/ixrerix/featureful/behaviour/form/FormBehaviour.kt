/*
 * Base for behaviours that present a Form. When attached to a Container it builds a
 * FormBehaviourView for itself and its form and stores it in viewProperty. When detached it sets
 * that view back to null. Subclasses implement onOK and onCancel, and may override onOther for the
 * extra buttons whose labels are held in otherButtons.
 */
package uk.co.ixrerix.featureful.behaviour.form

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.property

abstract class FormBehaviour(
        title: String,
        open val form: Form,
        vararg contexts: Context)

    : Behaviour(title, *contexts) {

    /**
     * Labels of extra buttons.
     */
    val otherButtons = mutableListOf<String>().asMutableObservableList()

    final override val viewProperty: SimpleProperty<BehaviourView?> by property<BehaviourView?>(null)

    /**
     * Reads and writes the same viewProperty, casting its value to FormBehaviourView.
     */
    final override var view: FormBehaviourView?
        get() = viewProperty.value as FormBehaviourView?
        set(v) {
            viewProperty.value = v
        }

    abstract fun onOK()

    abstract fun onCancel()

    open fun onOther(label: String) {}


    override fun attached(container: Container) {
        super.attached(container)
        view = FormBehaviourView(this, form)
    }

    override fun detached() {
        super.detached()
        view = null
    }

}
