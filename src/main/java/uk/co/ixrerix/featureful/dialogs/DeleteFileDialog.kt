/*
 * Shows a file's name and folder read-only and deletes the file when run. The OK-disabled property
 * is created false and is never changed here. File.delete signals failure by returning false, so
 * run turns that into an exception that shares the error path. On success, an optional callback
 * receives the deleted file.
 */
package uk.co.ixrerix.featureful.dialogs

import java.io.File

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.textField

class DeleteFileDialog(
    originalFile: File,
    val onDeleted: Function<Void, File, Void, Void, Void, Void, Void, Void, Void, Void>? = null
) : FileOperationDialog("Delete", originalFile) {

    override val okDisabledProperty by booleanProperty(false)

    init {
        title = "Delete File"
        content = buildContent()
    }

    override fun top(form: FormGrid) {
        with(form) {
            + row("Name") {
                right = textField(originalFile.name) {
                    readOnly = true
                }
            }
            + row("Folder") {
                right = textField(originalFile.parent) {
                    readOnly = true

                    growPriority = 1f
                    prefColumnCount = 30

                    // The caret is placed at the end so a long folder path shows its final
                    // segments.
                    caretIndex = text.length
                    anchorIndex = caretIndex
                }
            }
        }
    }

    override fun run(): Boolean {
        return try {

            // This makes a false return reach the same catch as thrown errors, which reports the
            // exception class.
            if (!originalFile.delete()) throw java.io.IOException()

            try {
                // Callback failures are ignored, so a deletion that already happened still reports
                // true.
                onDeleted?.invoke(originalFile)
            } catch (_: Exception) {
            }
            true

        } catch (e: Exception) {
            message = "Delete failed (${e.javaClass.simpleName})"
            false
        }
    }

}
