/*
 * Keeps an optional root TreeItem for a Behaviour and mirrors it into a TreeBehaviourView while
 * the behaviour is attached. Changing root detaches the old item and, if a view exists, rebuilds
 * the tree's root. Attaching creates the view and builds the tree; detaching tears both down.
 */
package uk.co.ixrerix.featureful.behaviour.tree

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.glok.property.property

/**
 * An Abstract class for [Behaviour]s based around a [MixedTreeView].
 *
 */
abstract class TreeBehaviour(title: String, vararg contexts: Context)

    : Behaviour(title, *contexts) {

    internal val rootProperty by property<TreeItem?>(null)
    var root by rootProperty

    override val viewProperty by property<BehaviourView?>(null)
    override var view: TreeBehaviourView?
        get() = viewProperty.value as TreeBehaviourView?
        set(v) {
            viewProperty.value = v
        }

    init {
        rootProperty.addChangeListener { _, old, item ->
            old?.detached()
            val treeView = view
            if (treeView != null) {
                // The old implementation is cleared first, so a null new root leaves the tree
                // empty.
                treeView.tree.root = null
                attachRoot()
            }
        }
    }

    private fun attachRoot() {
        root.let { item ->
            if (item != null) {
                // A fresh implementation is made on every call, stored on the item and set as the
                // tree's root.
                val rootImpl = item.createImpl(this)
                item.treeItemImpl = rootImpl

                view?.tree?.root = rootImpl

                // Scrolling far down and then back to zero resets the scroll position for the new
                // root.
                view?.tree?.scrollTo(1000)
                view?.tree?.scrollTo(0)

                item.expandIfNeeded(this)
            }
        }
    }

    override fun attached(container: Container) {
        super.attached(container)
        // The view must exist before attachRoot, because without a view nothing reaches the tree.
        view = TreeBehaviourView(this)
        attachRoot()
    }

    override fun detached() {
        super.detached()
        root?.detached()
        view?.tree?.root = null
        view = null
    }

}
