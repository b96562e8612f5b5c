// Stand-in for the Glok GUI toolkit (headless): find, replace and go to line, on the bound text area.
package uk.co.ixrerix.glok.text

import java.util.regex.PatternSyntaxException
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.property.property

/**
 * Searches the text area bound to [styledTextAreaProperty]. A match is selected (anchor at its start,
 * caret at its end). [FindBar] and [ReplaceBar] show while [findBarVisibleProperty] and
 * [replaceBarVisibleProperty] are true.
 */
class FindAndReplace {

    val findProperty by stringProperty("")
    val replaceProperty by stringProperty("")
    val matchCaseProperty by booleanProperty(false)
    val matchRegexProperty by booleanProperty(false)
    val matchWordsProperty by booleanProperty(false)

    val styledTextAreaProperty by property<StyledTextArea?>(null)
    var styledTextArea by styledTextAreaProperty

    val findBarVisibleProperty by booleanProperty(false)
    val replaceBarVisibleProperty by booleanProperty(false)

    val commands = Commands().apply {
        FindAndReplaceActions.SHOW_FIND {
            replaceBarVisibleProperty.value = false
            findBarVisibleProperty.value = true
        }
        FindAndReplaceActions.SHOW_REPLACE {
            findBarVisibleProperty.value = true
            replaceBarVisibleProperty.value = true
        }
        FindAndReplaceActions.SHOW_GOTO_DIALOG { showGotoDialog() }
        // Hides the bars, giving the focus back to the text area. Escape is left for others while no bar shows.
        FindAndReplaceActions.CLOSE {
            findBarVisibleProperty.value = false
            replaceBarVisibleProperty.value = false
            styledTextArea?.requestFocus()
        }.disable(!(findBarVisibleProperty or replaceBarVisibleProperty))
    }

    /** Selects the next match after the selection (wrapping to the start). Returns false when there is none. */
    fun findNext(): Boolean {
        val area = styledTextArea ?: return false
        val regex = regex() ?: return false
        val text = area.document.text
        val start = offsetOf(area, maxOf(area.caretPosition, area.anchorPosition))
        val match = regex.find(text, start) ?: regex.find(text) ?: return false
        select(area, match.range)
        return true
    }

    /** Selects the last match before the selection (wrapping to the end). Returns false when there is none. */
    fun findPrevious(): Boolean {
        val area = styledTextArea ?: return false
        val regex = regex() ?: return false
        val matches = regex.findAll(area.document.text).toList()
        val start = offsetOf(area, minOf(area.caretPosition, area.anchorPosition))
        val match = matches.lastOrNull { it.range.last + 1 <= start && it.range.first < start } ?: matches.lastOrNull() ?: return false
        select(area, match.range)
        return true
    }

    /** Replaces the selection when it is a match, then finds the next one. */
    fun replaceNext(): Boolean {
        val area = styledTextArea ?: return false
        val regex = regex() ?: return false
        if (area.readOnly) return false
        val selected = area.selection()
        if (selected.isNotEmpty() && regex.matchEntire(selected) != null) {
            val end = area.document.replace(area.anchorPosition, area.caretPosition, regex.replace(selected, replacement()))
            area.moveCaretAndAnchor(end)
        }
        return findNext()
    }

    /** Replaces every match, as one edit. Returns how many were replaced. */
    fun replaceAll(): Int {
        val area = styledTextArea ?: return 0
        val regex = regex() ?: return 0
        if (area.readOnly) return 0
        val text = area.document.text
        val count = regex.findAll(text).count()
        if (count > 0) {
            area.document.replace(TextPosition(0, 0), area.document.endPosition(), regex.replace(text, replacement()))
        }
        return count
    }

    /** Moves the caret to the start of [row] (zero based). */
    fun goTo(row: Int) {
        styledTextArea?.let {
            it.moveCaretAndAnchor(TextPosition(row, 0))
            it.scrollToCaret()
        }
    }

    private fun showGotoDialog() {
        val stage = styledTextArea?.scene?.stage ?: return
        GotoDialog(this).apply {
            createStage(stage)
            this.stage.show()
        }
    }

    private fun regex(): Regex? {
        val find = findProperty.value
        if (find.isEmpty()) return null
        var pattern = if (matchRegexProperty.value) find else Regex.escape(find)
        if (matchWordsProperty.value) pattern = "\\b(?:$pattern)\\b"
        return try {
            Regex(pattern, if (matchCaseProperty.value) emptySet() else setOf(RegexOption.IGNORE_CASE))
        } catch (e: PatternSyntaxException) {
            null
        }
    }

    private fun replacement() = if (matchRegexProperty.value) replaceProperty.value else Regex.escapeReplacement(replaceProperty.value)

    private fun offsetOf(area: StyledTextArea, position: TextPosition): Int =
        area.document.lines.take(position.row).sumOf { it.length + 1 } + position.column

    private fun positionOf(area: StyledTextArea, offset: Int): TextPosition {
        var rest = offset
        area.document.lines.forEachIndexed { row, line ->
            if (rest <= line.length) return TextPosition(row, rest)
            rest -= line.length + 1
        }
        return area.document.endPosition()
    }

    private fun select(area: StyledTextArea, range: IntRange) {
        area.anchorPosition = positionOf(area, range.first)
        area.caretPosition = positionOf(area, range.last + 1)
        area.scrollToCaret()
    }
}
