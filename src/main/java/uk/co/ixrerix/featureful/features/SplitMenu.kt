/*
 * Turns a group of related features into one action that can appear either as a submenu in a menu
 * or as a split button in a toolbar. Both builders take the entry's look from the inherited icon
 * name, the coloured flag and a feature tooltip. They fill the dropdown from the features that can
 * produce menu items. When an on-demand supplier is set, the dropdown is rebuilt on every showing
 * from that supplier's result instead. The supplier must therefore be set before menuItem or
 * toolBarItem is called for it to take effect.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.splitMenuButton
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.subMenu

/**
 * A SplitMenuButton is only capable of showing ONE action as its primary onAction. So, if there are a number of possible
 * "primary" actions (several variations on the same theme), then you can use a SplitMenu to
 * show multiple such actions in a sub-menu of the toolbar item.
 */
open class SplitMenu(
    label: String,
    action: () -> Unit,
    val featureList: MutableList<Feature>
) : Action(label, action) {

    constructor(label: String, action: () -> Unit, vararg featureList: Feature) : this(
        label,
        action,
        featureList.toMutableList()
    )

    /**
     * Adapts a scripting Function that takes no arguments into the Kotlin lambda the primary
     * constructor expects.
     */
    constructor(
        label: String,
        action: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>, featureList: List<Feature>
    ) : this(label, { action.invoke() }, featureList.toMutableList())

    constructor(
        label: String,
        action: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>, vararg featureList: Feature
    ) : this(label, action, featureList.toList())

    /**
     * When set, the menu's items are rebuilt from this each time the menu is shown,
     * instead of using [featureList].
     */
    internal var onDemand: (() -> List<Feature>)? = null

    /**
     * Scripting-side setter that wraps the Function in a lambda and returns this so calls can be
     * chained.
     */
    fun onDemand(func: Function<List<Feature>, Void, Void, Void, Void, Void, Void, Void, Void, Void>): SplitMenu {
        this.onDemand = { func.invoke() }
        return this
    }

    override fun description(text: String) = apply { description = text }
    override fun icon(name: String) = apply { iconName = name }
    override fun icon(name: String, colored: Boolean) = apply { iconName = name; coloredIcon = colored }
    override fun shortcut(shortcut: KeyCombination) = apply { this.shortcut = shortcut }

    override fun menuItem() = subMenu(label) {
        graphic = findGraphic(iconName)
        styleIf(!coloredIcon, ".tinted")
        tooltip = FeatureTooltip(label, this@SplitMenu)

        // A submenu entry has no primary action of its own, so the first entry repeats the label
        // and fires this action, followed by a separator.
        val fixedItem = menuItem(label) {
            onAction {
                fire()
            }
        }
        +fixedItem
        +Separator()

        // Read once when the submenu is built; setting onDemand afterwards does not change a
        // submenu already built.
        val onDemandBuilder = onDemand
        if (onDemandBuilder == null) {
            // Features that are not MenuItemFeature instances are skipped without notice.
            for (feature in featureList.filterIsInstance<MenuItemFeature>()) {
                +feature.menuItem()
            }
        } else {
            onShowing {
                // Clearing also removes the fixed entry and its separator, so both are added back
                // before the freshly supplied features.
                items.clear()
                +fixedItem
                +Separator()

                val menuFeatures = onDemandBuilder()
                for (feature in menuFeatures.filterIsInstance<MenuItemFeature>()) {
                    +feature.menuItem()
                }
            }
        }
    }

    override fun toolBarItem(): Node = splitMenuButton(label) {
        graphic = findGraphic(iconName)
        styleIf(!coloredIcon, ".tinted")
        tooltip = FeatureTooltip(label, this@SplitMenu)

        onAction {
            fire()
        }

        val onDemandBuilder = onDemand

        if (onDemandBuilder == null) {
            for (feature in featureList.filterIsInstance<MenuItemFeature>()) {
                +feature.menuItem()
            }
        } else {
            // Clicking the button itself fires the action, so unlike the submenu only the supplied
            // features are listed.
            onShowing {
                items.clear()
                val menuFeatures = onDemandBuilder()
                for (feature in menuFeatures.filterIsInstance<MenuItemFeature>()) {
                    +feature.menuItem()
                }
            }
        }
    }

    override fun toString() = "SplitMenuFeature $label"

}
