/*
 * Wraps a PromptForm as a form behaviour: OK runs the form's runner and puts the resulting
 * behaviour into a container, while Cancel closes the current behaviour.
 */
package uk.co.ixrerix.featureful.behaviour.form

import uk.co.ixrerix.featureful.closeCurrentBehaviour
import uk.co.ixrerix.featureful.behaviour.Promptable
import uk.co.ixrerix.featureful.gui.Container

class PromptBehaviour(val promptForm: PromptForm) : FormBehaviour(promptForm.title, promptForm) {

    internal var promptedFrom: Container? = null

    override fun onOK() {
        // Prefers the container this prompt was opened from, falling back to its own; with
        // neither, OK does nothing.
        val container = promptedFrom ?: container
        container ?: return

        // When the target is a different container, the current behaviour is closed before the
        // runner's behaviour is placed there.
        if (container !== this.container) {
            closeCurrentBehaviour()
        }

        val nextBehaviour = promptForm.runner()

        // A promptable next behaviour replaces this prompt; any other behaviour is added.
        if (nextBehaviour is Promptable) {
            container.replaceBehaviour(nextBehaviour)
        } else {
            container.addBehaviour(nextBehaviour)
        }
    }

    override fun onCancel() {
        closeCurrentBehaviour()
    }

}
