// Stand-in for the Glok GUI toolkit (headless): a dock showing places (folders) as a tree of files.
package uk.co.ixrerix.glok.dock.places

import java.io.File
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.places.Place

/**
 * The tree's (hidden) root holds an item for each place; a folder's items are read when it is first expanded.
 */
open class PlacesDock(harbour: Harbour, val places: MutableObservableList<Place>, id: String) : Dock(id, harbour) {

    val treeView = TreeView<File>().apply { showRoot = false }

    init {
        title = "Places"
        content = treeView
        treeView.root = createTreeItem(File(""), true)
        places.addChangeListener { _, _ -> treeView.root = createTreeItem(File(""), true) }
    }

    /** The root item (holding the places), or the item of [file]. */
    open fun createTreeItem(file: File, isRoot: Boolean = false): TreeItem<File> = TreeItem(file).apply {
        if (isRoot) {
            children.addAll(places.map { createTreeItem(it.file) })
            expanded = true
        } else if (file.isDirectory) {
            expandedProperty.addListener {
                if (expanded && children.isEmpty()) {
                    val files = file.listFiles()?.sortedWith(compareBy({ !it.isDirectory }, { it.name })) ?: emptyList()
                    children.addAll(files.map { createTreeItem(it) })
                }
            }
        }
    }
}
