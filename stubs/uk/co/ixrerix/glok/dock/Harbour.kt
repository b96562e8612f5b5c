// Stand-in for the Glok GUI toolkit (headless): a harbour holds docks at its sides around its content.
package uk.co.ixrerix.glok.dock

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side

class Harbour : Region() {

    val contentProperty by property<Node?>(null)
    var content by contentProperty

    private val dockList = mutableListOf<Dock>()
    private val sides = mutableMapOf<Dock, Side>()

    /** The docks, in the order added (a dock added as [first] goes ahead of the others). */
    val docks: List<Dock> get() = dockList

    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    init {
        children.addChangeListener(childrenListener)
        contentProperty.addListener { updateChildren() }
    }

    /** Puts [dock] at [side] (moving it, if it is here already). */
    fun add(dock: Dock, side: Side, first: Boolean = false) {
        dockList.remove(dock)
        if (first) dockList.add(0, dock) else dockList.add(dock)
        sides[dock] = side
        updateChildren()
    }

    fun remove(dock: Dock) {
        dockList.remove(dock)
        sides.remove(dock)
        updateChildren()
    }

    fun sideOf(dock: Dock): Side? = sides[dock]

    private fun updateChildren() {
        val wanted = dockList + listOfNotNull(content)
        if (children != wanted) {
            children.clear()
            children.addAll(wanted)
        }
    }

    /** Each visible dock takes a strip of its preferred size along its side; the content gets the rest. */
    override fun layoutChildren() {
        var left = surroundLeft()
        var top = surroundTop()
        var right = width - surroundRight()
        var bottom = height - surroundBottom()
        for (dock in dockList.filter { it.visible }) {
            when (sides[dock]) {
                Side.LEFT -> dock.evalPrefWidth().let { setChildBounds(dock, left, top, it, bottom - top); left += it }
                Side.RIGHT -> dock.evalPrefWidth().let { setChildBounds(dock, right - it, top, it, bottom - top); right -= it }
                Side.TOP -> dock.evalPrefHeight().let { setChildBounds(dock, left, top, right - left, it); top += it }
                else -> dock.evalPrefHeight().let { setChildBounds(dock, left, bottom - it, right - left, it); bottom -= it }
            }
        }
        content?.let { setChildBounds(it, left, top, maxOf(0f, right - left), maxOf(0f, bottom - top)) }
    }
}
