/*
 * Shows the main window's status text as a toolbar label, kept in step with the status property
 * through a binding.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.scene.HAlignment
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.label

object StatusMessageFeature : Feature, ToolBarItemFeature {

    override var description: String? = null

    override val iconName: String? get() = null
    override val coloredIcon: Boolean get() = false

    override fun toolBarItem() = label("") {
        textProperty.bindTo(Featureful.mainWindow.state.statusProperty)
        tooltip = TextTooltip("Status")

        ellipsisAlignment = HAlignment.CENTER
        // Long messages are cut in the middle with an ellipsis, and the grow priority lets the
        // label take spare toolbar width.
        overridePrefWidth = 100f
        growPriority = 1f
    }

}
