/*
 * Wraps a FindAndReplace so that its find text, replace text and match options can be read and
 * written as plain properties through delegation. It also fires that object's commands to show the
 * find bar or the replace bar.
 */
package uk.co.ixrerix.featureful

import uk.co.ixrerix.glok.text.FindAndReplace
import uk.co.ixrerix.glok.text.FindAndReplaceActions

class SearchAndReplace(private val findAndReplace: FindAndReplace) {

    var searchText by findAndReplace.findProperty
    var replaceText by findAndReplace.replaceProperty

    var matchCase by findAndReplace.matchCaseProperty
    var matchRegex by findAndReplace.matchRegexProperty
    var matchWords by findAndReplace.matchWordsProperty

    fun showFindBar() {
        findAndReplace.commands.fire(FindAndReplaceActions.SHOW_FIND)
    }

    fun showReplaceBar() {
        findAndReplace.commands.fire(FindAndReplaceActions.SHOW_REPLACE)
    }


}
