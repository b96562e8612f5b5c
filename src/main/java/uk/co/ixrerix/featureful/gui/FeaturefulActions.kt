/*
 * Defines the application's actions, each with an id, a label and a key binding, using
 * Featureful.icons; find, replace and go-to reuse the shared find-and-replace actions.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.text.FindAndReplaceActions

object FeaturefulActions : Actions(Featureful.icons) {

    val CLOSE_DOCKS = define("escape", "Escape", Key.ESCAPE.alt())


    val FILE_SAVE = define("file_save", "Save", Key.S.control())
    val TAB_CLOSE = define("tab_close", "Close Tab", Key.W.control())
    val TAB_REOPEN = define("tab_reopen", "Reopen Tab", Key.T.control().shift())

    val EDIT_FIND = FindAndReplaceActions.SHOW_FIND
    val EDIT_REPLACE = FindAndReplaceActions.SHOW_REPLACE
    val EDIT_GOTO = FindAndReplaceActions.SHOW_GOTO_DIALOG

    /**
     * The trailing block gives this action the tinted "reload" icon.
     */
    val FEATURES_RELOAD = define("features_reload", "Reload Features", Key.R.control().shift()) {
        iconName = "reload"
        tinted = true
    }
}
