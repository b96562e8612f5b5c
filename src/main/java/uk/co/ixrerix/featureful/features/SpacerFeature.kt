/*
 * Singleton that puts a spacer pane into tool bars. As a menu item it returns a plain Separator
 * instead, and it has no icon or description.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.control.Pane
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.scene.dsl.spacer

object SpacerFeature : Feature, ToolBarItemFeature, MenuItemFeature {

    override val iconName: String? = null

    override val coloredIcon = false

    override val description: String? = null

    override fun menuItem(): Separator = Separator() // Shouldn't be used.

    override fun toolBarItem(): Pane = spacer()


}
