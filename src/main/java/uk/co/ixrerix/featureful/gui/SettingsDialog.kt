/*
 * Shows one shared settings window whose text fields are bidirectionally bound to Settings
 * properties, so edits in a field change the Settings value directly. The companion holds at most
 * one dialog. show creates the dialog and its stage over the main window only when none exists,
 * and otherwise reuses the existing one. The close handler clears that reference and saves
 * Settings, so the next show builds a fresh dialog. settingsForm wraps a styled FormGrid in a
 * scroll pane, and the rows are added into that grid.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.Settings
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.ScrollPane
import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.withFileButton
import uk.co.ixrerix.glok.control.withFolderAndFileButtons
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.functions.StringToFile
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textField

class SettingsDialog : Dialog() {

    init {
        content = buildContent()
        title = "Settings"
        // There is no OK or Cancel, because the fields are already bound to Settings, and closing
        // the window is what triggers the save.
        buttonBar.visible = false
    }

    private fun buildContent(): SingleContainer {

        return singleContainer {

            // These preferred sizes are fixed, and the fill flags make the scrollable form take up
            // the whole area.
            overridePrefWidth = 1000f
            overridePrefHeight = 400f
            fillHeight = true
            fillWidth = true
            style("SettingsDialog")

            content = scriptsForm()
        }
    }

    private fun scriptsForm(): ScrollPane {
        return settingsForm {
            +row("Local Project Script") {
                right = textField {
                    growPriority = 1f
                    textProperty.bidirectionalBind(Settings.localComponentsFolderNameProperty)
                }
            }

            +row("Personal Project Script") {
                right = textField {
                    growPriority = 1f
                    // StringToFile converts between the field's text and the File-valued setting
                    // in both directions, unlike the plain string binding above.
                    textProperty.bidirectionalBind(Settings.personalComponentsFolderProperty, StringToFile)
                    addFileCompletionActions()
                }.withFileButton("Script File")
            }

            +row("System Project Script") {
                right = textField {
                    growPriority = 1f
                    textProperty.bidirectionalBind(Settings.systemComponentsFolderProperty, StringToFile)
                    addFileCompletionActions()
                }.withFileButton("Script File")
            }

            +row("Export Forms Folder") {
                right = textField {
                    growPriority = 1f
                    textProperty.bidirectionalBind(Settings.exportPromptsFolderProperty, StringToFile)
                    addFileCompletionActions(false)
                }.withFolderAndFileButtons("Export Forms Folder")
            }

        }
    }

    companion object {

        /**
         * This is null whenever no settings window is open, and it is reset by the stage's close
         * handler.
         */
        private var dialog: SettingsDialog? = null

        fun show() {
            if (dialog == null) {
                dialog = SettingsDialog()

                dialog !!.createStage(Featureful.mainWindow.stage) {
                    onClosed {
                        // Clearing the reference lets a later show create a new dialog instead of
                        // reusing a closed stage.
                        dialog = null
                        Settings.save()
                    }
                }
            }
            // If the window is already open, this shows that same stage again rather than a second
            // copy.
            dialog !!.stage.show()
        }
    }

}

/**
 * block runs with the FormGrid as its receiver, so rows added with + go into the grid inside the
 * scroll pane.
 */
fun settingsForm(block: FormGrid.() -> Unit): ScrollPane {
    return scrollPane {
        content = formGrid {
            style(".form")
            block()
        }
    }
}
