/*
 * Declares the view-level actions with id, label and default key; BehaviourView binds each to a
 * handler on its border pane.
 */
package uk.co.ixrerix.featureful.behaviour

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key

object ViewActions : Actions(Featureful.icons) {


    val FOCUS_TOOLBAR = define("focus_toolbar", "Focus Toolbar", Key.L.control())

    val PROMPT = define("prompt", "Prompt", Key.F4.noMods())

    val DUPLICATE_TAB = define("duplicate_tab", "Duplicate Tab", Key.D.control().shift())

}
