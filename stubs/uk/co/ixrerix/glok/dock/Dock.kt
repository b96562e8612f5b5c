// Stand-in for the Glok GUI toolkit (headless): a dock, a titled panel at a side of a Harbour.
package uk.co.ixrerix.glok.dock

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side

/**
 * Hidden until made visible. A popup trigger on its [titleBar] shows [createContextMenu].
 */
open class Dock(val id: String, val harbour: Harbour) : Region() {

    val titleProperty by stringProperty("")
    var title by titleProperty

    val contentProperty by property<Node?>(null)
    var content by contentProperty

    var icons: Icons? = null
    var iconName: String? = null

    val titleBar = Label().apply {
        textProperty.bindTo(titleProperty)
        onPopupTrigger { event ->
            val stage = scene?.stage ?: return@onPopupTrigger
            event.consume()
            createContextMenu().show(event.sceneX, event.sceneY, stage)
        }
    }

    override val children: MutableObservableList<Node> = mutableListOf<Node>(titleBar).asMutableObservableList()

    init {
        visible = false
        styles.add("dock")
        claimChildren()
        children.addChangeListener(childrenListener)
        contentProperty.addChangeListener { _, old, new ->
            old?.let { children.remove(it) }
            new?.let { children.add(it) }
        }
    }

    /** An item to move the dock to each side, then "Close". */
    open fun createContextMenu(): PopupMenu = PopupMenu().apply {
        for (side in Side.values()) {
            +MenuItem(side.name.lowercase().replaceFirstChar { it.uppercase() }).apply {
                onAction { harbour.add(this@Dock, side) }
            }
        }
        +MenuItem("Close").apply { onAction { this@Dock.close() } }
    }

    /** Hides the dock and takes it out of its harbour. */
    fun close() {
        visible = false
        harbour.remove(this)
    }

    override fun layoutChildren() {
        val barHeight = titleBar.evalPrefHeight()
        setChildBounds(titleBar, surroundLeft(), surroundTop(), width - surroundX(), barHeight)
        content?.let { setChildBounds(it, surroundLeft(), surroundTop() + barHeight, width - surroundX(), height - surroundY() - barHeight) }
    }
}
