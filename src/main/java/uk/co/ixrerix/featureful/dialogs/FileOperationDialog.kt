/*
 * Base for dialogs that confirm a file operation. Subclasses supply form rows through the top,
 * center and bottom hooks, OK enablement through okDisabledProperty, and the work itself through
 * run. buildContent assembles the form and the Cancel and OK buttons. A subclass calls it itself
 * and assigns the result as content once its own state is ready. OK closes the stage only when run
 * returns true, so a failed run leaves the dialog open with message available to explain why.
 */
package uk.co.ixrerix.featureful.dialogs

import java.io.File
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row

abstract class FileOperationDialog(val operation: String, file: File) : Dialog() {

    /**
     * Text shown under the form by the default bottom row; it stays empty until a subclass sets
     * it.
     */
    val messageProperty by stringProperty("")
    var message by messageProperty

    /**
     * Resolved to an absolute path once, when the dialog is constructed.
     */
    protected val originalFile = file.absoluteFile

    abstract val okDisabledProperty: ObservableBoolean

    protected abstract fun run(): Boolean

    protected fun buildContent(): FormGrid = formGrid {

        top(this)

        center(this)

        bottom(this)

        with(buttonBar) {
            add(ButtonMeaning.CANCEL) {
                button("Cancel") {
                    cancelButton = true
                    onAction {
                        stage.close()
                    }
                }
            }
            add(ButtonMeaning.OK) {
                button("OK") {
                    defaultButton = true
                    disabledProperty.bindTo(okDisabledProperty)
                    onAction {
                        if (run()) {
                            stage.close()
                        }
                    }
                }
            }
        }
    }

    abstract fun top(form: FormGrid)

    /**
     * If no center is needed, then simply leave this empty (fill with nothing).
     */
    open fun center(form: FormGrid) {}

    open fun bottom(form: FormGrid) {
        with(form) {
            +(row {
                below = label("") {
                    textProperty.bindTo(messageProperty)
                }
            })
        }
    }

}
