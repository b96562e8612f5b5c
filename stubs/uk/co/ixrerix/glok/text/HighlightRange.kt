// Stand-in for the Glok GUI toolkit (headless): highlighted ranges of a StyledTextDocument.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.control.TextPosition

/**
 * Styles the text of a range. Headless, nothing calls it to draw; it is held with its range.
 */
interface Highlight {
    fun style(text: Text)
}

open class HighlightRange(val from: TextPosition, val to: TextPosition, val highlight: Highlight)
