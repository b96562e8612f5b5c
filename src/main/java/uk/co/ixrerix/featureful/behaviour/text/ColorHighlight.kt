/*
 * Styles a Text node with an optional text colour and an optional background colour; a null colour
 * leaves that part of the node as it was.
 */
package uk.co.ixrerix.featureful.behaviour.text

import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.PlainBackground
import uk.co.ixrerix.glok.text.Highlight

class ColorHighlight(val textColor: Color?, val backgroundColor: Color?) : Highlight {
    override fun style(text: Text) {
        textColor?.let {
            // Each property is unbound before it is set, so the assigned colour is not tied to any
            // earlier binding.
            text.textColorProperty.unbind()
            text.textColor = it
        }
        backgroundColor?.let {
            text.backgroundProperty.unbind()
            text.background = PlainBackground
            text.backgroundColorProperty.unbind()
            text.backgroundColor = it
        }
    }
}
