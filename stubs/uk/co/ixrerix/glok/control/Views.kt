// Stand-in for the Glok GUI toolkit (headless): list, tree and mixed-tree views, which make their cells
// with their cell factories (a cell for each item shown, kept while its item is shown).
package uk.co.ixrerix.glok.control

import java.util.IdentityHashMap
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node

/** A region whose children are the cells of the items it shows, one cell per item, made once. */
abstract class CellsRegion<K, C : Node> : Region() {
    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()
    private val cells = IdentityHashMap<K, C>()

    init {
        children.addChangeListener(childrenListener)
    }

    /** The items shown, in order. */
    protected abstract fun shownItems(): List<K>

    protected abstract fun makeCell(item: K): C

    /** Makes the cells again from scratch (e.g. when the cell factory changes). */
    protected fun remakeCells() {
        cells.clear()
        children.clear()
        updateCells()
    }

    protected fun updateCells() {
        val items = shownItems()
        val wanted = items.map { item -> cells.getOrPut(item) { makeCell(item) } }
        val keep = IdentityHashMap<K, Boolean>().apply { items.forEach { put(it, true) } }
        cells.keys.retainAll { keep.containsKey(it) }
        if (children.size <= wanted.size && wanted.subList(0, children.size).withIndex().all { (i, c) -> children[i] === c }) {
            children.addAll(wanted.subList(children.size, wanted.size))
        } else {
            children.clear()
            children.addAll(wanted)
        }
    }
}

// ---- List ----

open class ListCell<T>(val listView: ListView<T>, val item: T) : Region() {
    init {
        styles.add("list_cell")
        // A person pressing a cell selects its item.
        addEventHandler(EventType.MOUSE_PRESSED, EventHandler { listView.selection.selectedItem = item })
    }
}

class SingleNodeListCell<T, N : Node>(listView: ListView<T>, item: T, val node: N) : ListCell<T>(listView, item) {
    override val children = listOf<Node>(node).asObservableList()

    init {
        claimChildren()
    }
}

class ListView<T>(val items: MutableObservableList<T> = mutableListOf<T>().asMutableObservableList()) :
    CellsRegion<T, ListCell<T>>() {

    val selection = SingleSelectionModel(items)

    var cellFactory: (ListView<T>, T) -> ListCell<T> = { list, item -> SingleNodeListCell(list, item, Label(item.toString())) }
        set(v) {
            field = v
            remakeCells()
        }

    init {
        styles.add("list_view")
        items.addChangeListener { _, _ -> updateCells() }
        updateCells()
    }

    override fun shownItems(): List<T> = items
    override fun makeCell(item: T) = cellFactory(this, item)
}

// ---- Tree ----

class TreeItem<T>(value: T) {
    val valueProperty by property(value)
    var value by valueProperty

    val children: MutableObservableList<TreeItem<T>> = mutableListOf<TreeItem<T>>().asMutableObservableList()

    val expandedProperty by booleanProperty(false)
    var expanded by expandedProperty

    var parent: TreeItem<T>? = null
        private set

    internal var treeView: TreeView<T>? = null

    init {
        children.addChangeListener { _, change ->
            for (child in change.removed) if (child.parent === this) child.parent = null
            for (child in change.added) child.parent = this
            changed()
        }
        expandedProperty.addListener { changed() }
    }

    private fun changed() {
        var item = this
        while (true) item = item.parent ?: break
        item.treeView?.update()
    }

    override fun toString() = "TreeItem($value)"
}

open class TreeCell<T>(val treeView: TreeView<T>, val item: TreeItem<T>) : Region() {
    init {
        styles.add("tree_cell")
    }
}

class TextTreeCell<T>(treeView: TreeView<T>, item: TreeItem<T>, text: String) : TreeCell<T>(treeView, item) {
    val node = Label(text)
    override val children = listOf<Node>(node).asObservableList()

    init {
        claimChildren()
    }
}

/** Shows [root] (when [showRoot]) and the children of each expanded item shown. */
class TreeView<T> : CellsRegion<TreeItem<T>, TreeCell<T>>() {

    val rootProperty by property<TreeItem<T>?>(null)
    var root by rootProperty

    var showRoot = true
        set(v) {
            field = v
            updateCells()
        }

    var cellFactory: (TreeView<T>, TreeItem<T>) -> TreeCell<T> = { tree, item -> TextTreeCell(tree, item, item.value.toString()) }
        set(v) {
            field = v
            remakeCells()
        }

    init {
        styles.add("tree_view")
        rootProperty.addChangeListener { _, old, new ->
            old?.treeView = null
            new?.treeView = this
            updateCells()
        }
    }

    internal fun update() = updateCells()

    override fun shownItems(): List<TreeItem<T>> {
        val shown = mutableListOf<TreeItem<T>>()
        fun add(item: TreeItem<T>) {
            shown.add(item)
            if (item.expanded) item.children.forEach { add(it) }
        }
        root?.let { root -> if (showRoot) add(root) else if (root.expanded) root.children.forEach { add(it) } }
        return shown
    }

    override fun makeCell(item: TreeItem<T>) = cellFactory(this, item)
}

// ---- Mixed tree: each item makes its own cell ----

abstract class MixedTreeItem<I : MixedTreeItem<I>> {

    val children: MutableObservableList<I> = mutableListOf<I>().asMutableObservableList()

    val expandedProperty by booleanProperty(false)
    var expanded by expandedProperty

    val leafProperty by booleanProperty(true)
    var leaf by leafProperty

    var parent: I? = null
        private set

    internal var treeView: MixedTreeView<I>? = null

    abstract fun createCell(treeView: MixedTreeView<I>): MixedTreeCell<I>

    init {
        @Suppress("UNCHECKED_CAST")
        children.addChangeListener { _, change ->
            for (child in change.removed) if (child.parent === this) child.parent = null
            for (child in change.added) child.parent = this as I
            changed()
        }
        expandedProperty.addListener { changed() }
    }

    private fun changed() {
        var item: MixedTreeItem<I> = this
        while (true) item = item.parent ?: break
        item.treeView?.update()
    }
}

open class MixedTreeCell<I : MixedTreeItem<I>>(val treeView: MixedTreeView<I>, val treeItem: I) : Region() {
    init {
        styles.add("tree_cell")
    }
}

open class TextMixedTreeCell<I : MixedTreeItem<I>>(treeView: MixedTreeView<I>, item: I, text: String) :
    MixedTreeCell<I>(treeView, item) {
    val node = Label(text)
    override val children = listOf<Node>(node).asObservableList()

    init {
        claimChildren()
    }
}

/** Shows [root] (when [showRoot]) and the children of each expanded item shown, each with the cell it makes. */
class MixedTreeView<I : MixedTreeItem<I>> : CellsRegion<I, MixedTreeCell<I>>() {

    val rootProperty by property<I?>(null)
    var root by rootProperty

    var showRoot = true
        set(v) {
            field = v
            updateCells()
        }

    /** Which row is scrolled into view (held). */
    var scrolledTo = 0
        private set

    init {
        styles.add("tree_view")
        rootProperty.addChangeListener { _, old, new ->
            old?.treeView = null
            new?.treeView = this
            updateCells()
        }
    }

    /**
     * Only records the row in scrolledTo and nothing scrolls, as this view is headless; a real
     * tree view would bring that row into view.
     */
    fun scrollTo(row: Int) {
        scrolledTo = row
    }

    internal fun update() = updateCells()

    override fun shownItems(): List<I> {
        val shown = mutableListOf<I>()
        fun add(item: I) {
            shown.add(item)
            if (item.expanded) item.children.forEach { add(it) }
        }
        root?.let { root -> if (showRoot) add(root) else if (root.expanded) root.children.forEach { add(it) } }
        return shown
    }

    override fun makeCell(item: I) = item.createCell(this)
}
