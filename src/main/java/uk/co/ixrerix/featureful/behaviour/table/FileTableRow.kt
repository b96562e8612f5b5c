/*
 * A table row backed by a File, whose icon is chosen from that file when the row is built and
 * whose contexts are computed from the file on first access. The fluent setters return
 * FileTableRow, so chained calls keep the subtype.
 */
package uk.co.ixrerix.featureful.behaviour.table

import java.io.File
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions

class FileTableRow(label: String?, val file: File, val fileColumn: Int) : TableRow(label, mutableListOf()) {

    /**
     * Both secondary constructors use the file's name as the label; this one places the name in
     * column 0.
     */
    constructor(file: File) : this(file.name, file, 0)

    constructor(file: File, fileColumn: Int) : this(file.name, file, fileColumn)

    /**
     * The file's name shows in [fileColumn]; the other columns are blank.
     */
    override fun value(column: Int): String {
        return if (column == fileColumn) file.name else ""
    }

    override val contexts: MutableList<Context> by lazy { HelperFunctions.contextsForFile(file).toMutableList() }

    init {
        iconName = HelperFunctions.iconNameForFile(file)
    }
    override fun description(text: String): FileTableRow = apply {
        description = text
    }

    override fun icon(name: String): FileTableRow = apply {
        iconName = name
    }

    override fun icon(name: String, colored: Boolean): FileTableRow = apply {
        iconName = name
        coloredIcon = colored
    }

    override fun toString() = "FileTableRow $file"

}
