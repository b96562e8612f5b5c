/*
 * Shows a feature's tooltip as a popup stage over the hovered node's stage, 16 units below the
 * pointer. A text feature shows its description property. Any other feature shows its description,
 * or its name when that is null, with one label per line. An actionable feature that has a
 * shortcut adds a styled shortcut line.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.StageType
import uk.co.ixrerix.glok.scene.Tooltip
import uk.co.ixrerix.glok.scene.overlayStage
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.scene
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.vBox

class FeatureTooltip(val name: String, val feature: Feature) : Tooltip {

    override fun show(node: Node, mouseX: Float, mouseY: Float): Stage? {
        // A node with no scene or stage gets no tooltip, and null is returned.
        val parentStage = node.scene?.stage ?: return null
        return overlayStage(parentStage, StageType.POPUP) {
            scene {
                root = vBox {
                    style("tooltip")

                    if (feature is TextFeature) {
                        // When the property or its value is null, no description label is added.
                        feature.descriptionProperty?.value?.let { +label(it) }
                    } else {
                        for (line in (feature.description ?: name).split("\n")) {
                            +Label(line)
                        }
                    }

                    if (feature is Actionable) {
                        feature.shortcut?.let { shortcut ->
                            +label("Shortcut : ${shortcut.displayText}") {
                                style(".key_combination")
                            }
                        }
                    }
                }
            }

            show(mouseX, mouseY + 16f)
        }
    }
}
