// Stand-in for the Glok GUI toolkit (headless): the selection of one item of a list.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.intProperty

/**
 * [selectedIndex] and [selectedItem] follow each other (-1 and null when nothing is selected).
 * When the list changes, the selected item keeps its selection at its new index; when it is removed,
 * the item that takes its place (or the last one) is selected.
 */
class SingleSelectionModel<T>(val items: ObservableList<T>) {

    val selectedIndexProperty by intProperty(-1)
    var selectedIndex by selectedIndexProperty

    val selectedItemProperty by property<T?>(null)
    var selectedItem by selectedItemProperty

    private var updating = false

    init {
        selectedIndexProperty.addChangeListener { _, _, index ->
            sync { selectedItem = items.getOrNull(index) }
        }
        selectedItemProperty.addChangeListener { _, _, item ->
            sync {
                val index = if (item == null) -1 else items.indexOf(item)
                selectedIndex = index
                if (index < 0) selectedItem = null
            }
        }
        items.addChangeListener { _, _ ->
            val item = selectedItem
            val oldIndex = selectedIndex
            if (item != null) {
                val index = items.indexOf(item)
                if (index >= 0) {
                    sync { selectedIndex = index }
                } else {
                    val newIndex = minOf(oldIndex, items.size - 1)
                    sync {
                        selectedIndex = newIndex
                        selectedItem = items.getOrNull(newIndex)
                    }
                }
            }
        }
    }

    private fun sync(block: () -> Unit) {
        if (updating) return
        updating = true
        try {
            block()
        } finally {
            updating = false
        }
    }
}
