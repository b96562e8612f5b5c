/*
 * Shows a modal dialog that saves a PromptForm's public Property fields to a pretty-printed JSON
 * file, and lets the user choose the file and untick fields to leave out. buildContent reads the
 * form's public fields by reflection and lists each Property with its current string value and a
 * checkbox. The checkbox adds or removes the field name in excludeProperties. save later reads the
 * same fields and skips those names. The path text field is bound both ways to exportFileProperty,
 * and errorProperty feeds the label under it.
 */
package uk.co.ixrerix.featureful.behaviour.form

import com.eclipsesource.json.JsonObject
import com.eclipsesource.json.WriterConfig
import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.Settings
import uk.co.ixrerix.featureful.property.Property
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.withFileButton
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.fileProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.StringToFile
import uk.co.ixrerix.glok.scene.StageType
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.titledPane
import uk.co.ixrerix.glok.scene.dsl.vBox
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class ExportPromptDialog(val form: PromptForm) : Dialog() {

    /**
     * Starts as new.prompt inside Settings.exportPromptsFolder and changes as the user edits the
     * text field, which is bound to it through StringToFile.
     */
    val exportFileProperty by fileProperty(File(Settings.exportPromptsFolder, "new.prompt"))
    var exportFile by exportFileProperty

    /**
     * An empty string means no error; any other text makes the label under the file field visible
     * and shows that text.
     */
    val errorProperty by stringProperty("")
    var error by errorProperty

    // Names of the fields to exclude.
    val excludeProperties = mutableSetOf<String>()

    init {
        content = buildContent()

        title = "Export Prompt Values"
        buttonBar.visible = true

        buttonBar.add(
                ButtonMeaning.CANCEL,
                button("Cancel") {
                    cancelButton = true
                    onAction { stage.close() }
                })

        buttonBar.add(
                ButtonMeaning.OK,

                button("Save") {
                    defaultButton = true
                    onAction { save() }
                })
    }


    /**
     * Creates the stage as a modal child of the main window's stage; the Cancel and Save actions
     * close this stage.
     */
    fun show() {
        createStage(Featureful.mainWindow.stage, StageType.MODAL)
        stage.show()
    }

    /**
     * Checks the chosen path before writing. A directory, or a parent folder that is null or does
     * not exist, sets error and returns with the dialog still open. Otherwise it writes the file
     * and closes. For example, a bare "x.prompt" has a null parentFile, so it reports "Folder does
     * not exist".
     */
    private fun save() {

        if (exportFile.isDirectory) {
            error = "Expecting a file"
            return
        }

        val folder = exportFile.parentFile
        if (folder?.isDirectory != true) {
            error = "Folder does not exist"
            return
        }
        // If writing throws, the exception propagates and the close below is not reached.
        save(exportFile)

        stage.close()
    }

    /**
     * Writes {"formType": the form's class name, "properties": {fieldName: stringValue, ...}}.
     * klass.fields yields only public fields, including inherited ones.
     */
    private fun save(file: File ) {
        val klass = form::class.java
        val properties = JsonObject()
        val root = JsonObject().apply {
            add("formType", klass.name)
            add("properties", properties)
        }
        for (field in klass.fields) {
            if (field.name in excludeProperties) continue
            // Only fields whose declared type is Property or a subtype are saved; other public
            // fields are ignored.
            if (Property::class.java.isAssignableFrom(field.type)) {
                // Reading the field or casting it may fail, for example when its value is null.
                // That field is then left out and the rest are still exported.
                val property: Property = try {
                    field[form] as Property
                } catch (e: Exception) {
                    continue
                }
                // Save
                properties.add(field.name, property.stringValue)
            }
        }

        // FileOutputStream replaces any existing file. OutputStreamWriter without a charset uses
        // the platform default encoding, and use closes the stream even if writeTo throws.
        BufferedWriter(OutputStreamWriter(FileOutputStream(file))).use { writer ->
            root.writeTo(writer, WriterConfig.PRETTY_PRINT)
        }
    }

    private fun buildContent() = vBox {

        fillWidth = true

        + label("Export Prompt Values") { style(".form_heading") }

        + formGrid {
            + row("Export to file") {

                right = textField("") {
                    growPriority = 1f
                    prefColumnCount = 40
                    // Typing a path updates exportFile, which save reads. Setting exportFile
                    // updates the text.
                    textProperty.bidirectionalBind(exportFileProperty, StringToFile)
                    addFileCompletionActions(false)
                }.withFileButton("Export Prompt values")

                below = label("") {
                    textProperty.bindTo(errorProperty)
                    // Keeps the error label hidden while error is the empty string.
                    visibleProperty.bindTo(errorProperty.notEqualTo(""))
                }

            }

            + row {
                above = titledPane("Exclude Properties") {
                    growPriority = 1f
                    content = scrollPane {
                        overridePrefHeight = 200f

                        content = formGrid {
                            // Uses the same public-field and Property-type test as save, so each
                            // checkbox row uses the same name that save compares against
                            // excludeProperties.
                            for (field in form::class.java.fields) {
                                if (Property::class.java.isAssignableFrom(field.type)) {

                                    // The value shown beside the checkbox is read once, when the
                                    // dialog is built.
                                    val prop = field[form] as Property
                                    val name = field.name
                                    + row(name) {
                                        right = hBox {
                                            spacing(40)
                                            + checkBox {
                                                // Ticking adds the field name and unticking removes
                                                // it. Because excludeProperties is a set, repeated
                                                // toggles leave at most one entry per name.
                                                selectedProperty.addChangeListener { _, _, selected ->
                                                    if (selected) {
                                                        excludeProperties.add(field.name)
                                                    } else {
                                                        excludeProperties.remove(field.name)
                                                    }
                                                }
                                            }
                                            + information (prop.stringValue)
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

        }

    }

}
