/*
 * Each call makes a new label. All of them stay bound to the main window's text position string.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.glok.scene.dsl.label

object TextPositionFeature : Feature, ToolBarItemFeature {
    override var description: String? = null
    override val iconName: String? = null
    override val coloredIcon = false

    override fun toolBarItem() = label("") {
        textProperty.bindTo(Featureful.mainWindow.state.textPositionStringProperty)
    }

}
