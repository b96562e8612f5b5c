/*
 * Defines two keyboard-bound actions that toggle the text view's horizontal split (Ctrl+2) and
 * vertical split (Ctrl+Shift+2).
 */
package uk.co.ixrerix.featureful.behaviour.text

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.action.Action
import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key

object TextContentActions : Actions(Featureful.icons) {
    val SPLIT_TOGGLE_H = define("split_h", "Split Horizontal", Key.DIGIT_2.control())
    val SPLIT_TOGGLE_V = define("split_v", "Split Vertical", Key.DIGIT_2.control().shift())
}
