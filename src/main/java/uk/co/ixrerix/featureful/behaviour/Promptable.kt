package uk.co.ixrerix.featureful.behaviour

import uk.co.ixrerix.featureful.behaviour.form.PromptForm

/**
 * Allows a [Behaviour] to be re-run with different settings.
 */

interface Promptable {

    /**
     * BehaviourView copies this form before building a new behaviour from it, both when prompting
     * and when duplicating the tab.
     */
    fun promptForm(): PromptForm

}
