/*
 * Shows a modal dialog where the user picks a saved prompt file, then fills a PromptForm from it.
 * The dialog's text field is bound two ways to importFile, and an error label appears only while
 * error is non-empty. Pressing Load calls load(), which checks the file and then delegates to the
 * companion's load(). That companion function parses JSON holding a form class name and a map of
 * property strings. It either updates the given form or creates a new one through the scripts
 * class loader. Success closes the stage, and any failure stays open with the message shown.
 */
package uk.co.ixrerix.featureful.behaviour.form

import com.eclipsesource.json.Json
import com.eclipsesource.json.JsonObject
import java.io.File
import java.io.InputStreamReader
import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.Scripts
import uk.co.ixrerix.featureful.Settings
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.withFileButton
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.fileProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.StringToFile
import uk.co.ixrerix.glok.scene.StageType
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * A Dialog used to load a PromptForm.
 */
class ImportPromptDialog(var form: PromptForm?) : Dialog() {

    /**
     * Starts at Settings.exportPromptsFolder; load() refuses any value that is not an existing
     * file.
     */
    val importFileProperty by fileProperty(Settings.exportPromptsFolder)
    var importFile by importFileProperty

    /**
     * An empty string means no error; the label under the file field is hidden while it is empty.
     */
    val errorProperty by stringProperty("")
    var error by errorProperty

    init {
        content = buildContent()
        title = "Import Prompt Values"
        buttonBar.visible = true
        buttonBar.add(ButtonMeaning.CANCEL, button("Cancel") {
            cancelButton = true
            onAction { stage.close() }
        })
        buttonBar.add(ButtonMeaning.OK, button("Load") {
            defaultButton = true
            onAction { load() }
        })
    }

    fun show() {
        createStage(Featureful.mainWindow.stage, StageType.MODAL)
        stage.show()
    }

    /**
     * On success form holds the filled form and the stage closes; on failure error is set and the
     * dialog stays open for another try.
     */
    private fun load() {
        if (!importFile.isFile) {
            error = "Expecting a file"
            return
        }
        try {
            // When form is non-null, that same instance has its properties overwritten and is
            // returned.
            form = load(importFile, form)
        } catch (e: Exception) {
            error = "Load failed : $e"
            return
        }
        stage.close()
    }

    private fun buildContent() = vBox {
        fillWidth = true
        +label("Import Prompt Values") {
            style(".form_heading")
        }
        +formGrid {
            +row("Import from file") {
                right = textField("") {
                    growPriority = 1f
                    prefColumnCount = 40
                    // StringToFile converts between the typed text and a File, so typing and the
                    // file button both update importFile.
                    textProperty.bidirectionalBind(importFileProperty, StringToFile)
                    addFileCompletionActions(isFolder = false)
                }
                    .withFileButton("Import Prompt values")
                below = label("") {
                    textProperty.bindTo(errorProperty)
                    visibleProperty.bindTo(errorProperty.notEqualTo(""))
                }
            }
        }
    }

    companion object {
        fun load(file: File, intoForm: PromptForm?): PromptForm {
            val root = InputStreamReader(file.inputStream()).use { Json.parse(it) }.asObject()
            val formType = root.getString("formType", "")
            // Throws when the properties entry is absent or is not an object, which the dialog
            // reports as a load failure.
            val properties = root.get("properties") as JsonObject
            val theForm = intoForm
                ?: Scripts.scriptsClassLoader!!.loadClass(formType).getConstructor().newInstance() as PromptForm

            // Rejects a file saved from a different form class than the one being filled.
            if (theForm::class.java.name != formType) {
                throw IllegalArgumentException("Expected ${theForm::class.java.name} but found $formType")
            }

            // Only public fields (Java getFields) whose type is a Property are set. For example,
            // properties {"count":"3"} sets the count field's stringValue to "3". Fields that
            // cannot be read, or whose names are absent from the file, keep their current values.
            theForm::class.java.fields.forEach { field ->
                val type = field.type
                if (uk.co.ixrerix.featureful.property.Property::class.java.isAssignableFrom(type)) {
                    val property = try {
                        field.get(theForm) as uk.co.ixrerix.featureful.property.Property
                    } catch (e: Exception) {
                        return@forEach
                    }
                    val str = properties.getString(field.name, null)
                    if (str != null) {
                        property.stringValue = str
                    }
                }
            }

            return theForm
        }
    }

}
