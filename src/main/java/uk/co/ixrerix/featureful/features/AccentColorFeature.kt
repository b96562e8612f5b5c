/*
 * A single shared feature that puts a live colour button on the tool bar, bound both ways to the
 * theme's accent colour so a change on either side updates the other.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.scene.dsl.colorButton
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.theme.Tantalum

object AccentColorFeature : Feature, ToolBarItemFeature {

    override var description: String? = "Accent Color"

    override val iconName: String? = null

    override val coloredIcon: Boolean = false

    override fun toolBarItem(): Node = colorButton {
        title = "Accent Color"

        // Because description is a var, the fixed title is the fallback if it has been set to
        // null.
        tooltip = FeatureTooltip(AccentColorFeature.description ?: "Accent Color", AccentColorFeature)

        colorProperty.bidirectionalBind(Tantalum.accentColorProperty)
        live = true
    }

}
