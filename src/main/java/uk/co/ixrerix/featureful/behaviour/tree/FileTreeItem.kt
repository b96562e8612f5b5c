/*
 * A tree item that stands for a file, taking its default label, its icon and its contexts from
 * that file through HelperFunctions.
 */
package uk.co.ixrerix.featureful.behaviour.tree

import java.io.File

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions

open class FileTreeItem(
    text: String,
    val file: File)

    : TreeItem(text) {

    constructor(file: File) : this(HelperFunctions.nameOrSlash(file), file)

    /**
     * Computed on first access and then kept, so the file is only examined for contexts when
     * something asks for them.
     */
    override val contexts: List<Context> by lazy { HelperFunctions.contextsForFile(file) }

    init {
        iconName = HelperFunctions.iconNameForFile(file)
    }

    override fun toString() = "FileTreeItem"

}
