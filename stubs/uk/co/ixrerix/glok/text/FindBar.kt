// Stand-in for the Glok GUI toolkit (headless): the find and replace bars of a FindAndReplace.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.control.Box
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation

/** A text field bound both ways to [property]; Enter in it runs [onEnter]. */
private fun barField(property: Property<String>, onEnter: () -> Unit) = TextField().apply {
    growPriority = 1f
    textProperty.bidirectionalBind(property)
    onKeyPressed { event ->
        if (event.key == Key.ENTER) {
            event.consume()
            onEnter()
        }
    }
}

private fun barButton(text: String, action: () -> Unit) = Button(text).apply { onAction { action() } }

private fun barCheckBox(text: String, property: Property<Boolean>) = CheckBox(text).apply {
    selectedProperty.bidirectionalBind(property)
}

/** Shown while [FindAndReplace.findBarVisibleProperty] is true, when its field takes the focus. */
class FindBar(findAndReplace: FindAndReplace) : Box(Orientation.HORIZONTAL) {

    val findField = barField(findAndReplace.findProperty) { findAndReplace.findNext() }

    init {
        styles.add("find_bar")
        children.addAll(listOf<Node>(
            Label("Find"), findField,
            barCheckBox("Match Case", findAndReplace.matchCaseProperty),
            barCheckBox("Regex", findAndReplace.matchRegexProperty),
            barCheckBox("Words", findAndReplace.matchWordsProperty),
            barButton("Previous") { findAndReplace.findPrevious() },
            barButton("Next") { findAndReplace.findNext() },
            barButton("Close") { findAndReplace.commands.fire(FindAndReplaceActions.CLOSE) }
        ))
        visibleProperty.bindTo(findAndReplace.findBarVisibleProperty)
        visibleProperty.addListener { if (visible) findField.requestFocus() }
    }
}

/** Shown while [FindAndReplace.replaceBarVisibleProperty] is true. */
class ReplaceBar(findAndReplace: FindAndReplace) : Box(Orientation.HORIZONTAL) {

    val replaceField = barField(findAndReplace.replaceProperty) { findAndReplace.replaceNext() }

    init {
        styles.add("replace_bar")
        children.addAll(listOf<Node>(
            Label("Replace"), replaceField,
            barButton("Replace") { findAndReplace.replaceNext() },
            barButton("Replace All") { findAndReplace.replaceAll() }
        ))
        visibleProperty.bindTo(findAndReplace.replaceBarVisibleProperty)
    }
}
