/*
 * Underlines text by setting an UnderlineBackground(1f). Given a color, it recolours both the text
 * and the underline. With null, the text keeps its colour and the underline matches it.
 */
package uk.co.ixrerix.featureful.behaviour.text

import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.UnderlineBackground
import uk.co.ixrerix.glok.text.Highlight

class UnderlineHighlight(val textColor: Color?) : Highlight {

    override fun style(text: Text) {
        // Each property is unbound before it is set, so existing bindings do not replace the
        // assigned values.
        text.backgroundColorProperty.unbind()
        if (textColor == null) {
            text.backgroundColor = text.textColor
        } else {
            text.textColorProperty.unbind()
            text.textColor = textColor
            text.backgroundColor = textColor
        }

        text.backgroundProperty.unbind()
        text.background = UnderlineBackground(1f)
    }

}
