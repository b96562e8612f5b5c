// Stand-in for the Glok GUI toolkit (headless): a text area over a StyledTextDocument.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.text.StyledTextDocument

class StyledTextArea(document: StyledTextDocument = StyledTextDocument("")) : TextAreaBase<StyledTextDocument>(document) {

    val showLineNumbersProperty by booleanProperty(false)
    var showLineNumbers by showLineNumbersProperty
}
