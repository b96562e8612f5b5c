/*
 * Defines the four arrow-key actions, each bound to its key with no modifiers, that GridView's
 * commands handle.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key

object GridViewActions : Actions(null) {

    val UP = define("up", "Up", Key.UP.noMods())
    val DOWN = define("down", "Down", Key.DOWN.noMods())
    val LEFT = define("left", "Left", Key.LEFT.noMods())
    val RIGHT = define("right", "Right", Key.RIGHT.noMods())
}
