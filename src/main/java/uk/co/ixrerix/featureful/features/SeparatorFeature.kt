/*
 * Singleton that returns a new Separator on each call for both menus and tool bars, with no icon
 * or description.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.control.Separator

object SeparatorFeature : Feature, ToolBarItemFeature, MenuItemFeature {

    override val iconName: String? = null

    override val coloredIcon = false

    override val description: String? = null

    override fun menuItem(): Separator = Separator()

    override fun toolBarItem(): Separator = Separator()

}
