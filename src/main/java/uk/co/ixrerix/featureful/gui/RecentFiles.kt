/*
 * Keeps recently used files newest first and mirrors them into Preferences under the keys "0", "1"
 * and so on, so that construction rebuilds the list in the same order.
 */
package uk.co.ixrerix.featureful.gui

import java.io.File
import java.util.prefs.Preferences

class RecentFiles(private val preferences: Preferences, private val maxItems: Int = 20, private val maxItemsByExtension : Int = maxItems) {
    private val list = mutableListOf<File>()

    init {
        // Keys sort numerically, with non-numeric keys sorted as 1000; only the first maxItems
        // keys are read, and paths that are no longer regular files are skipped.
        preferences.keys().sortedBy { it.toIntOrNull() ?: 1000 }.forEachIndexed { i, child ->
            if (i < maxItems) {
                val s = preferences.get(child, null)
                if (s != null) {
                    val file = File(s)
                    if (file.exists() && file.isFile) {
                        list.remove(file)
                        list.add(file)
                    }
                }
            }
        }
    }

    fun getAllItems() = list.filter { it.exists() }

    fun items(extension: String) = list.filter { it.exists() && it.extension == extension }

    fun remember(file: File) {
        val abs = file.absoluteFile

        // Removing first keeps each absolute path at most once.
        list.remove(abs)
        list.add(0, abs)
        val byType = items(file.extension)
        if (maxItemsByExtension < maxItems && byType.size > maxItemsByExtension) {
            // byType keeps list order, so its last item is the oldest file with that
            // extension. Only one file is added per call, so dropping one restores both limits.
            list.remove(byType.last())
        } else if (list.size > maxItems) {
            list.removeAt(maxItems)
        }

        // Clearing before rewriting drops keys left over from a longer earlier list.
        preferences.clear()
        list.forEachIndexed { i, f -> preferences.put("$i", f.path) }
        preferences.flush()
    }
}
