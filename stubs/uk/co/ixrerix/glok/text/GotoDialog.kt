// Stand-in for the Glok GUI toolkit (headless): the "Go to Line" dialog of FindAndReplace.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.control.Box
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.scene.Orientation

/** A line number (one based) typed into [lineField]; OK goes there. */
internal class GotoDialog(findAndReplace: FindAndReplace) : Dialog() {

    val lineField = TextField()

    init {
        title = "Go to Line"
        content = Box(Orientation.HORIZONTAL).apply {
            children.addAll(listOf(Label("Line"), lineField))
        }
        buttonBar.add(ButtonMeaning.CANCEL, Button("Cancel").apply { onAction { stage.close() } })
        buttonBar.add(ButtonMeaning.OK, Button("OK").apply {
            onAction {
                lineField.text.trim().toIntOrNull()?.let { findAndReplace.goTo(it - 1) }
                stage.close()
            }
        })
    }
}
