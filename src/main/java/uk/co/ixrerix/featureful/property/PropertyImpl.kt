/*
 * Ties a typed property to the toolbar: the toolbar item is whatever editor node createEditor
 * builds.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.featureful.features.ToolBarItemFeature
import uk.co.ixrerix.glok.scene.Node

interface PropertyImpl<T> : Property, uk.co.ixrerix.glok.property.Property<T>, ToolBarItemFeature {

    override fun toolBarItem(): Node = createEditor()
    fun createEditor() : Node

}
