/*
 * Opens one fixed Context through HelperFunctions when fired from either its menu item or its
 * toolbar button. Any Exception is printed rather than propagated. Description, icon, tint and
 * shortcut are set through chained apply setters before the nodes are built, because each builder
 * reads them once.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.styleIf

class OpenContextFeature(val name: String, val context: Context)
    : Actionable, ToolBarItemFeature, MenuItemFeature {

    override var description: String? = null

    override var iconName: String? = null

    override var coloredIcon: Boolean = false

    override var shortcut: KeyCombination? = null

    /**
     * Applies to every context. The parameter shadows the context property here.
     */
    override fun isApplicableTo(context: Context) = true

    override fun fire() {
        try {
            HelperFunctions.openContext(context)
        } catch (e: Exception) {
            HelperFunctions.printError("$e")
            e.printStackTrace()
        }
    }

    override fun menuItem(): Node {
        return menuItem(name) {
            graphic = findGraphic(iconName)
            styleIf(!coloredIcon, ".tinted")
            // Only the menu item carries the shortcut; the toolbar button built below has none.
            keyCombination = shortcut
            tooltip = FeatureTooltip(name, this@OpenContextFeature)

            onAction { this@OpenContextFeature.fire() }
        }
    }

    override fun toolBarItem(): Node {
        return button(name) {
            graphic = findGraphic(iconName)
            styleIf(!coloredIcon, ".tinted")
            tooltip = FeatureTooltip(name, this@OpenContextFeature)

            onAction { this@OpenContextFeature.fire() }
        }
    }

    fun description(text: String) = apply { description = text }

    fun icon(name: String) = apply { iconName = name }

    /**
     * Sets the icon name together with whether it keeps its colours. When colored is false, the
     * built nodes get the .tinted style.
     */
    fun icon(name: String, colored: Boolean) = apply {
        iconName = name
        coloredIcon = colored
    }

    fun shortcut(shortcut: KeyCombination) = apply { this.shortcut = shortcut }

}
