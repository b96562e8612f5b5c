// Stand-in for the Feather scripting language's Glok support: highlights the language's keywords.
package uk.co.ixrerix.feather2glok

import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.text.Highlight
import uk.co.ixrerix.glok.text.HighlightRange

/**
 * Adds a highlight range for each keyword to [textArea]'s document, and keeps them up to date as the text changes.
 * Scripts are written in the Kotlin-compatible part of the language, so these are its keywords.
 */
class FeatherSyntaxHighlighter(val textArea: StyledTextArea) {

    private val keywordRanges = mutableListOf<HighlightRange>()

    init {
        update()
        textArea.textProperty.addListener { update() }
    }

    private fun update() {
        val ranges = textArea.document.ranges
        ranges.removeAll(keywordRanges)
        keywordRanges.clear()
        textArea.document.lines.forEachIndexed { row, line ->
            KEYWORD.findAll(line).forEach { match ->
                keywordRanges.add(HighlightRange(TextPosition(row, match.range.first), TextPosition(row, match.range.last + 1), KeywordHighlight))
            }
        }
        ranges.addAll(keywordRanges)
    }

    private object KeywordHighlight : Highlight {
        override fun style(text: Text) {
            text.styles.add(SyntaxTheme.KEYWORD_STYLE)
        }
    }

    companion object {
        private val KEYWORD = Regex(
            "\\b(abstract|as|break|catch|class|companion|constructor|continue|do|else|enum|false|finally|for|fun|if|" +
                "import|in|init|interface|internal|is|null|object|open|override|package|private|protected|public|" +
                "return|super|this|throw|true|try|val|var|when|while)\\b"
        )
    }
}
