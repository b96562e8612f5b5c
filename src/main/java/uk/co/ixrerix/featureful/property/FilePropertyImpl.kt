/*
 * Holds a File as an observable setting and builds a text field editor for it. PathToFile keeps
 * the field's text and the property in sync both ways. The expected file type picks the completion
 * mode and which chooser buttons are attached, and the tool bar shows the same editor as the
 * settings form.
 */
package uk.co.ixrerix.featureful.property

import java.io.File
import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.acceptDroppedFile
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.withFileButton
import uk.co.ixrerix.glok.control.withFolderAndFileButtons
import uk.co.ixrerix.glok.control.withFolderButton
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.property.boilerplate.SimpleFileProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.textField

class FilePropertyImpl(override val label: String, value: File, override val expectedFileType: ExpectedFileType) :
    SimpleFileProperty(value), FileProperty, PropertyImpl<File> {

    override var readOnly: Boolean = false

    override var iconName: String = ""

    override var coloredIcon: Boolean = false

    override var description: String? = null

    override var stringValue: String
        get() = value.path
        set(str) {
            // Any string is accepted; nothing checks that the path exists or matches the expected
            // type.
            value = File(str)
        }

    override fun description(text: String): FilePropertyImpl {
        description = text
        return this
    }

    override fun toolBarItem(): Node {
        return createEditor()
    }

    override fun createEditor(): Node {
        val textField = textField {
            // The read-only state is copied once, when the editor is built; changing it later does
            // not affect editors already created.
            readOnly = this@FilePropertyImpl.readOnly
            acceptDroppedFile()
            description?.let {
                tooltip = TextTooltip(it)
            }
            textProperty.bidirectionalBind(this@FilePropertyImpl, PathToFile)
            growPriority = 1f

            if (!readOnly) {
                // Only FOLDER passes true here; FILE and FILE_OR_FOLDER both pass false.
                addFileCompletionActions(expectedFileType == ExpectedFileType.FOLDER)
            }

            onPopupTrigger(HandlerCombination.BEFORE) { event ->
                if (value.exists()) {
                    val contexts = HelperFunctions.contextsForFile(value)
                    showPopupForContext(contexts, event, this)
                    event.consume()
                }
            }
        }
        // Read-only editors get no chooser button; FILE_OR_FOLDER falls into the else branch and
        // gets both folder and file buttons.
        return if (readOnly) textField else {
            when (expectedFileType) {
                ExpectedFileType.FILE -> {
                    textField.withFileButton("Choose a File")
                }

                ExpectedFileType.FOLDER -> {
                    textField.withFolderButton("Choose a Folder")
                }

                else -> textField.withFolderAndFileButtons("Choose a File or Folder")
            }
        }
    }

    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        addListener { onUpdate() }
    }
}
