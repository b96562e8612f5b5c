/*
 * Grid item for a file: its icon and contexts are derived from the file, and equality and hashing
 * use only the file.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import java.io.File

import uk.co.ixrerix.featureful.HelperFunctions

class FileGridItem(text: String, val file: File) : GridItem(text) {

    /**
     * Built on first access only.
     */
    override val contexts by lazy { HelperFunctions.contextsForFile(file).toMutableList() }

    init {
        iconName = HelperFunctions.iconNameForFile(file)
    }

    override fun equals(other: Any?) = other is FileGridItem && file == other.file

    override fun hashCode() = file.hashCode()

    override fun toString() = "FileGridItem $file"
}
