/*
 * Keeps a model tree of items and mirrors it into MixedTreeItemImplementation view items only
 * along expanded branches. An item gets a view item when its parent is expanded and shown;
 * expandIfNeeded then builds view items downward through every expanded descendant. Collapsing
 * detaches descendants and empties the view item's children. The add, removeAt and clear methods
 * keep the view item's child list in step with the model list while the item is expanded and
 * shown. Expansion flows both ways: the view item's expandedProperty writes back to the item, and
 * expanding an item expands its whole parent chain.
 */
package uk.co.ixrerix.featureful.behaviour.tree

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.property.BoolProperty
import uk.co.ixrerix.featureful.property.BoolPropertyImpl
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.OptionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty

open class TreeItem(text: String, open val contexts: List<Context>) {

    constructor(text: String, vararg contexts: Context) : this(text, contexts.toList())

    var parent: TreeItem? = null
        private set

    internal val textProperty by stringProperty(text)
    internal val descriptionProperty by optionalStringProperty(null)
    /**
     * Expanding a deep item climbs the parent chain, so each collapsed ancestor's listener fires
     * in turn and the nearest shown ancestor builds the view items downward.
     */
    val expandedProperty: BoolProperty = BoolPropertyImpl("Expanded", false).apply {
        addChangeListener { _, _, expanded ->
            // Read first: expanding a collapsed parent gives this item a view item, children and all.
            val shownImpl = treeItemImpl
            if (expanded) {
                // If a child node is expanded, then expand its parent too.
                parent?.let { parent ->
                    parent.expanded = true
                }
            }

            // A null shownImpl means the item is not on screen; the flag is only stored, and
            // expandIfNeeded honours it once an ancestor builds this item's view item.
            shownImpl?.let { impl ->
                if (expanded) {
                    expandIfNeeded(impl.behaviour)
                } else {
                    // Children are detached before the list is cleared, so their leaf bindings are
                    // undone and their view items are dropped recursively.
                    children.forEach { it.detached() }
                    impl.children.clear()
                    impl.expanded = false
                }
            }
        }
    }

    internal val leafProperty by booleanProperty(true)

    var text by textProperty
    var description by descriptionProperty

    var iconName: String? = null
    var coloredIcon = false

    var leaf by leafProperty

    var expanded: Boolean
        get() = expandedProperty.value
        set(v) {
            expandedProperty.value = v
        }

    internal val children = mutableListOf<TreeItem>()

    internal var treeItemImpl: MixedTreeItemImplementation? = null

    internal fun createImpl(behaviour: Behaviour): MixedTreeItemImplementation {
        return MixedTreeItemImplementation(behaviour, this).apply {

            // This is set before the listener below is added, so this initial value does not write
            // back into the TreeItem's expanded flag.
            expanded = false

            // This binding stays live until detached() unbinds it.
            leafProperty.bidirectionalBind(this@TreeItem.leafProperty)

            expandedProperty.addChangeListener { _, _, expanded ->
                this@TreeItem.expanded = expanded
            }
        }
    }

    // Adds the children (and, recursively, their expanded descendants) to the tree.
    internal fun expandIfNeeded(behaviour: Behaviour) {
        // Callers assign treeItemImpl just before calling, so this must not be null here.
        val impl = treeItemImpl!!
        if (expanded) {
            children.forEach {
                it.treeItemImpl = it.createImpl(behaviour)
                impl.children.add(it.treeItemImpl!!)
            }
            impl.expanded = true
            // This only descends into children whose own expanded flag is true; collapsed children
            // keep a view item but no child view items.
            children.forEach { it.expandIfNeeded(behaviour) }
        }
    }

    internal fun detached() {
        treeItemImpl?.let { impl ->

            // Unbind the bidirectional binding.
            impl.leafProperty.unbind()

            // Only expanded items have built child view items, so only they need to recurse.
            if (expanded) {
                children.forEach { it.detached() }
            }
            treeItemImpl = null
        }
    }

    fun description(text: String): TreeItem {
        description = text
        return this
    }

    fun icon(name: String): TreeItem {
        iconName = name
        return this
    }

    fun icon(name: String, colored: Boolean): TreeItem {
        this.iconName = name
        this.coloredIcon = colored
        return this
    }

    /**
     * A copy is returned, so callers cannot change the internal list directly.
     */
    fun children(): List<TreeItem> = children.toList()

    fun isEmpty(): Boolean = children.isEmpty()

    fun add(child: TreeItem) {
        child.parent = this
        children.add(child)
        if (expanded) {
            // We need to add the implementation's version as child
            treeItemImpl?.let { impl ->
                child.treeItemImpl = child.createImpl(impl.behaviour)
                impl.children.add(child.treeItemImpl!!)
                child.expandIfNeeded(impl.behaviour)
            }
        }
    }

    fun add(index: Int, child: TreeItem) {
        child.parent = this
        children.add(index, child)
        if (expanded) {
            // We need to add the implementation's version as child
            treeItemImpl?.let { impl ->
                child.treeItemImpl = child.createImpl(impl.behaviour)
                // The same index is used for both lists, which relies on the view item's children
                // matching the model list in order.
                impl.children.add(index, child.treeItemImpl!!)
                child.expandIfNeeded(impl.behaviour)
            }
        }
    }

    fun remove(child: TreeItem) {
        val index = children.indexOf(child)
        if (index >= 0) {
            removeAt(index)
        }
    }

    fun removeAt(index: Int) {
        // An out-of-range index throws here, before any view item changes.
        val child = children.removeAt(index)
        if (expanded) {
            treeItemImpl?.let { impl ->
                impl.children.remove(child.treeItemImpl)
            }
        }
        // The child is unlinked and detached even when this item is collapsed; detached() does
        // nothing if the child has no view item.
        child.parent = null
        child.detached()
    }

    fun clear() {
        // Each child is detached before the list is emptied.
        children.forEach {
            it.parent = null
            it.detached()
        }
        children.clear()
        if (expanded) {
            treeItemImpl?.let { impl ->
                impl.children.clear()
            }
        }
    }

    override fun toString() = "TreeItem ${text}"
}
