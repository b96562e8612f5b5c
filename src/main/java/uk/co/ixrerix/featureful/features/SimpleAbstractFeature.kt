package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.styleIf

/**
 * For features that are NOT dynamic, and only have a single tool/menu item.
 * Don't use this for dynamic items (such as choice buttons)
 */
abstract class SimpleAbstractFeature(val label: String) : AbstractActionableFeature(), ToolBarItemFeature, MenuItemFeature, Actionable {

    /**
     * Each call builds a new item wired to fire(), so one feature can appear in several menus.
     */
    override fun menuItem(): MenuItem = menuItem(label) {
        graphic = findGraphic(iconName)
        // Icons get the ".tinted" style unless coloredIcon is true.
        styleIf(!coloredIcon, ".tinted")
        keyCombination = shortcut
        tooltip = FeatureTooltip(label, this@SimpleAbstractFeature) // Add the short cut key to the tooltip.
        onAction { this@SimpleAbstractFeature.fire() }
    }

    /**
     * Unlike menuItem, no keyCombination is set here. The button shows the shortcut only through
     * its tooltip.
     */
    override fun toolBarItem(): Button = button(label) {
        graphic = findGraphic(iconName)
        styleIf(!coloredIcon, ".tinted")
        tooltip = FeatureTooltip(label, this@SimpleAbstractFeature) // Add the short cut key to the tooltip.
        onAction { this@SimpleAbstractFeature.fire() }
    }

}
