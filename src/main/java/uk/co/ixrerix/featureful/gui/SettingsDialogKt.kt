@file:JvmName("SettingsDialogKt")

package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.ScrollPane
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style

/**
 * Wraps the grid in a scroll pane. The block runs on the grid after its .form style is set.
 */
fun settingsForm(block: FormGrid.() -> Unit): ScrollPane {
    return scrollPane {
        content = formGrid {
            style(".form")
            block()
        }
    }
}
