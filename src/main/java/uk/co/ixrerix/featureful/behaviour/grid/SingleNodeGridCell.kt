package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.scene.Node

/**
 * A [GridCell] that has a single [Node] as a child. That node fills the cell, offset
 * by the [surroundX]/[surroundY].
 */
open class SingleNodeGridCell<T, N : Node>(gridView: GridView<T>, item: T, val node: N) : GridCell<T>(gridView, item) {

    override val children = listOf<Node>(node).asObservableList()

    init {
        // Makes the node a child of this cell.
        claimChildren()
    }

    /**
     * Both preferred sizes add the surround, so when the cell gets its preferred size, the node
     * gets exactly its own.
     */
    override fun nodePrefWidth() = node.evalPrefWidth() + surroundX()

    override fun nodePrefHeight() = node.evalPrefHeight() + surroundY()

    override fun layoutChildren() {
        setChildBounds(node, surroundLeft(), surroundTop(), width - surroundX(), height - surroundY())
    }
}
