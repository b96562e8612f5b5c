/*
 * Provides the view for a tree behaviour: a mixed tree view that shows its root item, placed in
 * the centre of the inherited border pane.
 */
package uk.co.ixrerix.featureful.behaviour.tree

import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.glok.control.MixedTreeView
import uk.co.ixrerix.glok.scene.dsl.mixedTreeView

class TreeBehaviourView(behaviour: Behaviour) : BehaviourView(behaviour) {

    val tree: MixedTreeView<MixedTreeItemImplementation> = mixedTreeView<MixedTreeItemImplementation> {
        showRoot = true
    }

    init {
        borderPane.center = tree
    }
}
