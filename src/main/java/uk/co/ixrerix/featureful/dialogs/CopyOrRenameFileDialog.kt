/*
 * Builds a dialog that edits a file's name and folder, then hands the original file and a derived
 * destination to a subclass's fileOperation. The name and folder text fields are bound both ways
 * to properties, and the destination recomputes from them. OK stays disabled while the folder is
 * not an existing directory or the destination equals the original. run catches any failure and
 * shows its message, and closes the stage only on success.
 */
package uk.co.ixrerix.featureful.dialogs

import java.io.File

import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.withFolderButton
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FileBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.fileProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.isDirectory
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.property.functions.StringToFile
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.textField

abstract class CopyOrRenameFileDialog(operation: String, file: File)
    : FileOperationDialog(operation, file) {

    /**
     * The absolute path is used so a bare relative name still yields a starting folder.
     */
    protected val toDirectoryProperty by fileProperty(file.absoluteFile.parentFile)
    protected var toDirectory by toDirectoryProperty

    /**
     * For example, "notes.txt" starts as "notes".
     */
    protected val newNameProperty by stringProperty(file.nameWithoutExtension)
    protected var newName by newNameProperty

    // The original file's extension is kept; only the name without the extension is edited.
    protected val newFileProperty = FileBinaryFunction(toDirectoryProperty, newNameProperty) { dir, name ->

        if (originalFile.extension.isBlank()) {
            // With no extension, the typed name is used as the whole file name.
            File(dir, name)
        } else {
            // For example, folder /tmp, name "draft" and original "notes.txt" give /tmp/draft.txt.
            File(dir, name + "." + originalFile.extension)
        }
    }
    val newFile by newFileProperty

    /**
     * This blocks OK when nothing would change or the target folder is missing.
     */
    override val okDisabledProperty: ObservableBoolean =
        toDirectoryProperty.isDirectory().not().or(newFileProperty.equalTo(originalFile))


    override fun top(form: FormGrid) {
        with(form) {
            + row("Name") {
                right = hBox {
                    alignment = Alignment.CENTER_LEFT

                    + textField {
                        textProperty.bidirectionalBind(newNameProperty)
                    }
                    + label(".${originalFile.extension}") {
                        visible = ! originalFile.extension.isBlank()
                    }
                }
            }

            + row("Folder") {
                right = textField {
                    growPriority = 1f
                    prefColumnCount = 30

                    // StringToFile converts between the typed text and the File held by
                    // toDirectoryProperty.
                    textProperty.bidirectionalBind(toDirectoryProperty, StringToFile)
                    errors = label("Folder not found") {
                        // This uses the string helper defined below, so the error tracks the raw
                        // text as the user types.
                        visibleProperty.bindTo(this@textField.textProperty.isDirectory().not())
                    }

                    // Putting the caret at the end, with the anchor on the same index, leaves
                    // nothing selected and shows the end of a long path.
                    caretIndex = text.length
                    anchorIndex = caretIndex
                    addFileCompletionActions()
                }.withFolderButton("$operation to Folder")
            }
        }
    }

    abstract fun fileOperation(sourceFile: File, destFile: File)

    override fun run(): Boolean {

        try {
            fileOperation(originalFile, newFile)
        } catch (e: Exception) {

            // The exception's own text is used when present, otherwise a fallback naming its
            // class; the stage is not closed here.
            message = e.message ?: "Rename failed (${e.javaClass.simpleName})"
            return false
        }

        // The stage is closed only after fileOperation returned without throwing.
        stage.close()
        return true
    }

}

/**
 * This is true only when the text names an existing directory, and it is recomputed whenever the
 * string changes.
 */
internal fun StringProperty.isDirectory(): ObservableBoolean = BooleanUnaryFunction(this) { File(it).isDirectory }
