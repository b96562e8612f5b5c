// Stand-in for the Glok GUI toolkit (headless): labels and the text-and-graphic base of buttons and menu items.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Background
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.HAlignment
import uk.co.ixrerix.glok.scene.Node

enum class ContentDisplay { LEFT, RIGHT, GRAPHIC_ONLY }

/** Text with an optional graphic (held, not drawn). */
abstract class Labelled(text: String) : Region() {

    val textProperty by stringProperty(text)
    var text by textProperty

    val graphicProperty by property<Node?>(null)
    var graphic by graphicProperty

    var alignment = Alignment.CENTER_LEFT
    var contentDisplay = ContentDisplay.LEFT
    var ellipsisAlignment = HAlignment.RIGHT

    override fun nodePrefWidth() = surroundX() + text.length * 8f
    override fun nodePrefHeight() = surroundY() + 20f

    override fun toString() = "${super.toString()} \"$text\""
}

open class Label(text: String = "") : Labelled(text) {
    init {
        styles.add("label")
    }
}

/** A piece of styled text, as a highlight styles it. */
class Text(text: String = "") : Node() {
    val textProperty by stringProperty(text)
    var text by textProperty

    val textColorProperty by property(Color(0f, 0f, 0f))
    var textColor by textColorProperty

    val backgroundProperty by property<Background?>(null)
    var background by backgroundProperty

    val backgroundColorProperty by property(Color(0f, 0f, 0f, 0f))
    var backgroundColor by backgroundColorProperty
}
