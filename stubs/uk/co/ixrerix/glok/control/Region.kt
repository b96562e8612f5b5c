// Stand-in for the Glok GUI toolkit (headless): Region, the base of controls and containers.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.scene.Edges
import uk.co.ixrerix.glok.scene.Node

/**
 * A node with padding and a border around its content area. By default each child is given the
 * whole content area; a subclass lays its children out itself by overriding [layoutChildren].
 */
open class Region : Node() {

    var padding = Edges(0f)
        set(v) {
            field = v
            requestLayout()
        }

    var borderSize = Edges(0f)
        set(v) {
            field = v
            requestLayout()
        }

    fun surroundTop() = padding.top + borderSize.top
    fun surroundRight() = padding.right + borderSize.right
    fun surroundBottom() = padding.bottom + borderSize.bottom
    fun surroundLeft() = padding.left + borderSize.left
    fun surroundX() = surroundLeft() + surroundRight()
    fun surroundY() = surroundTop() + surroundBottom()

    override fun nodePrefWidth() = surroundX() + (children.maxOfOrNull { it.evalPrefWidth() } ?: 0f)
    override fun nodePrefHeight() = surroundY() + (children.maxOfOrNull { it.evalPrefHeight() } ?: 0f)

    override fun layoutChildren() {
        for (child in children) {
            setChildBounds(child, surroundLeft(), surroundTop(), width - surroundX(), height - surroundY())
        }
    }
}
