/*
 * Places dock whose tree cells show a file's name, with its full path as the tooltip. A cell opens
 * its file on a primary double click and shows the file's context popup on a popup trigger.
 * Opening goes through openFile, which subclasses can override.
 */
package uk.co.ixrerix.featureful.docks

import java.io.File
import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.featureful.gui.State
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.control.TextTreeCell
import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.dock.places.PlacesDock
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.TextTooltip

open class FeaturefulPlacesDock(
        harbour: Harbour,
        places: MutableObservableList<Place>,
        id: String,
        val state: State
) : PlacesDock(harbour, places, id) {

    protected open fun openFile(file: File) {
        HelperFunctions.openFile(file)
    }

    init {
        icons = Featureful.icons
        iconName = "places"

        treeView.cellFactory = { tree: TreeView<File>, item: TreeItem<File> ->
            val cell = TextTreeCell(tree, item, item.value.name)
            cell.tooltip = TextTooltip(item.value.path)
            cell.onMouseClicked { mouseEvent ->
                if (mouseEvent.clickCount == 2 && mouseEvent.isPrimary) {
                    println("Double-clicked")
                    openFile(item.value)
                }
            }
            cell.onPopupTrigger { trigger ->
                val contexts = HelperFunctions.contextsForFile(item.value)

                showPopupForContext(contexts, trigger, cell)
            }

            cell
        }
        // An existing root is replaced by a new item for the same file, created with the flag set
        // to true; without a root nothing changes.
        treeView.root?.let { oldRoot ->
            treeView.root = createTreeItem(oldRoot.value, true)
        }
    }

}
