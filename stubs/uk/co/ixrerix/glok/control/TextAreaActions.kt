// Stand-in for the Glok GUI toolkit (headless): the actions of a text area's commands.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key

object TextAreaActions : Actions(null) {
    val INDENT = define("indent", "Indent", Key.TAB.noMods())
    val UNINDENT = define("unindent", "Unindent", Key.TAB.shift())
}
