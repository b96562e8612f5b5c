/*
 * Contract for features that can render themselves as a menu entry node.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.scene.Node

interface MenuItemFeature : Feature {

    fun menuItem(): Node

}
