// Stand-in for the Glok GUI toolkit (headless): a position in a text document.
package uk.co.ixrerix.glok.control

/**
 * A zero-based row and column, ordered by row and then by column.
 */
data class TextPosition(val row: Int, val column: Int) : Comparable<TextPosition> {
    override fun compareTo(other: TextPosition): Int =
        if (row != other.row) row.compareTo(other.row) else column.compareTo(other.column)
}
