/*
 * Turns a label and a no-argument callback into a feature shown as both a menu item and a tool-bar
 * button, whose actions both call fire. The builder overrides keep the Action type through chained
 * calls, and split hands the same callback and settings to a SplitMenu.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.styleIf

open class Action(val label: String, private val action: () -> Unit) : AbstractActionableFeature(), ToolBarItemFeature,
    MenuItemFeature {

    // Allows Feather scripts to pass in an action of type:
    // () -> Unit
    constructor(label: String, action: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) : this(
        label,
        {
            // The Feather function's result is ignored, because only its side effect is used.
            action.invoke()
        })


    override fun description(text: String): Action {
        super.description(text)
        return this
    }

    override fun icon(name: String): Action {
        super.icon(name)
        return this
    }

    override fun icon(name: String, colored: Boolean): Action {
        super.icon(name, colored)
        return this
    }

    override fun shortcut(shortcut: KeyCombination): Action {
        super.shortcut(shortcut)
        return this
    }


    /**
     * Applies in every context.
     */
    override fun isApplicableTo(context: Context) = true

    /**
     * Exceptions from the callback are printed and swallowed, so they do not escape into the
     * widget's action handler.
     */
    override fun fire() {
        try {
            action()
        } catch (e: Exception) {
            HelperFunctions.printError(e.toString())
            e.printStackTrace()
        }
    }

    override fun menuItem(): Node = menuItem(label) {
        graphic = findGraphic(iconName)
        // The tinted style is added only when the icon is not meant to keep its own colours.
        styleIf(!coloredIcon, ".tinted")
        // Only the menu item carries the shortcut, because the tool-bar button sets no key
        // combination.
        keyCombination = shortcut
        tooltip = FeatureTooltip(label, this@Action)

        onAction {
            fire()
        }
    }


    override fun toolBarItem(): Node = button(label) {

        graphic = findGraphic(iconName)
        styleIf(!coloredIcon, ".tinted")

        tooltip = FeatureTooltip(label, this@Action)

        onAction {
            fire()
        }
    }

    fun split(vararg features: Feature) = split(features.toList())

    fun split(features: List<Feature>): SplitMenu {
        // The split menu runs the same callback, and toMutableList copies the given features so
        // later changes to the caller's list do not reach the menu.
        val menu = SplitMenu(label, action, features.toMutableList())
        with(menu) {
            shortcut = this@Action.shortcut
            iconName = this@Action.iconName
            coloredIcon = this@Action.coloredIcon

            description = this@Action.description
        }
        return menu
    }

}
