// Stand-in for the Glok GUI toolkit (headless): the actions of FindAndReplace's commands.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key

object FindAndReplaceActions : Actions(null) {
    val SHOW_FIND = define("show_find", "Find", Key.F.control())
    val SHOW_REPLACE = define("show_replace", "Replace", Key.R.control())
    val SHOW_GOTO_DIALOG = define("show_goto_dialog", "Go to Line", Key.G.control())
    val CLOSE = define("close", "Close", Key.ESCAPE.noMods())
}
