/*
 * Builds either a submenu or a toolbar menu button whose entries come from child features. Entries
 * are made once from the fixed featureList at build time or, when an onDemand function is set,
 * rebuilt from that function's result in an onShowing handler. Both builders apply the same
 * graphic, tint and tooltip steps. Only children that implement MenuItemFeature become entries.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.menuButton
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.subMenu

/**
 *
 * Represents an item in a Menu or ToolBar. i.e. the Menu name, e.g. File, Edit, View...
 *
 */
class MenuFeature(
        val label: String,
        val featureList: List<Feature>)
    : AbstractFeature(), ToolBarItemFeature, MenuItemFeature {
    override var description: String? = null

    override var iconName: String? = null

    override var coloredIcon: Boolean = false

    /**
     * When non-null, this takes precedence over featureList in both builders. Its result must not
     * be null, because the showing handler asserts it with !!.
     */
    var onDemand: Function<List<Feature>, Void, Void, Void, Void, Void, Void, Void, Void, Void>? = null

    constructor(label: String, vararg features: Feature) : this(label, features.toList())

    /**
     * Returns this so it can be chained after the constructor. It must be called before menuItem
     * or toolBarItem, since each builder reads onDemand only once.
     */
    fun onDemand(func: Function<List<Feature>, Void, Void, Void, Void, Void, Void, Void, Void, Void>): MenuFeature {
        this.onDemand = func
        return this
    }

    override fun menuItem(): SubMenu {
        return subMenu(label) {
            graphic = findGraphic(iconName)
            styleIf(!coloredIcon, ".tinted")
            tooltip = FeatureTooltip(label, this@MenuFeature)
            // Read once into a local, so setting onDemand later does not change an already built
            // submenu.
            val builder = onDemand
            if (builder == null) {
                // Immediate
                featureList.filterIsInstance<MenuItemFeature>().forEach {
                    + it.menuItem()
                }

            } else {
                // OnDemand
                onShowing {
                    // Clearing first stops entries from earlier showings piling up, so a function
                    // returning two features yields exactly two entries each time.
                    this.items.clear()
                    val featureList = builder.invoke()!!
                    featureList.filterIsInstance<MenuItemFeature>().forEach {
                        + it.menuItem()
                    }
                }
            }
        }
    }

    override fun toolBarItem(): Node {
        return menuButton(label) {
            graphic = findGraphic(iconName)
            styleIf(!coloredIcon, ".tinted")
            tooltip = FeatureTooltip(label, this@MenuFeature)
            val builder = onDemand
            if (builder == null) {
                // A menu button holds menu entries, so children supply menuItem() here rather than
                // toolBarItem().
                featureList.filterIsInstance<MenuItemFeature>().forEach {
                    + it.menuItem()
                }
            } else {
                // OnDemand
                onShowing {
                    this.items.clear()
                    val featureList = builder.invoke()!!
                    featureList.filterIsInstance<MenuItemFeature>().forEach {
                        + it.menuItem()
                    }
                }
            }
        }
    }

    override fun toString() = "MenuFeature( $label ) ${featureList.size} features"
}
