/*
 * Features implementing this build their own node for a toolbar.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.scene.Node

interface ToolBarItemFeature : Feature {
    fun toolBarItem(): Node

}
