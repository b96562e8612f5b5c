/*
 * A HighlightRange that also records the Context it belongs to; the positions and the highlight
 * pass straight to the superclass.
 */
package uk.co.ixrerix.featureful.behaviour.text

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.text.Highlight
import uk.co.ixrerix.glok.text.HighlightRange

class ContextHighlightRange(val context: Context, from: TextPosition, to: TextPosition, highlight: Highlight)
    : HighlightRange(from, to, highlight)
