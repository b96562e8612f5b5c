// Stand-in for the Glok GUI toolkit (headless): a text document of lines, with highlight ranges and history.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.ObservableBase
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty

/**
 * Text held as lines (never fewer than one). Positions outside the text are clamped into it.
 */
class StyledTextDocument(text: String) {

    private val mutableLines = text.split("\n").toMutableList()

    val lines: List<String> get() = mutableLines

    val text: String get() = mutableLines.joinToString("\n")

    /**
     * Held for the program (and syntax highlighters); headless, nothing draws them.
     */
    val ranges = mutableListOf<HighlightRange>()

    val history = History()

    /**
     * Tells its (weak) listeners of every change of the text: the text areas over this document follow it.
     */
    internal val changed = Changes()

    internal class Changes : ObservableBase() {
        fun fire() = fireInvalidation()
    }

    fun endPosition() = TextPosition(mutableLines.size - 1, mutableLines.last().length)

    internal fun clamp(position: TextPosition): TextPosition {
        val row = position.row.coerceIn(0, mutableLines.size - 1)
        return TextPosition(row, position.column.coerceIn(0, mutableLines[row].length))
    }

    /**
     * The text from [from] to [to] (either order), one string per row.
     */
    fun subset(from: TextPosition, to: TextPosition): List<String> {
        val (a, b) = ordered(from, to)
        if (a.row == b.row) return listOf(mutableLines[a.row].substring(a.column, b.column))
        return listOf(mutableLines[a.row].substring(a.column)) +
            mutableLines.subList(a.row + 1, b.row) +
            mutableLines[b.row].substring(0, b.column)
    }

    /**
     * Returns the position after the inserted text.
     */
    fun insert(position: TextPosition, text: String): TextPosition = replace(position, position, text)

    fun delete(from: TextPosition, to: TextPosition) {
        replace(from, to, "")
    }

    /**
     * Replaces the text between [from] and [to] (either order) with [text], as one history batch.
     * Returns the position after the new text.
     */
    fun replace(from: TextPosition, to: TextPosition, text: String): TextPosition {
        val (a, b) = ordered(from, to)
        val removed = subset(a, b).joinToString("\n")
        if (removed.isEmpty() && text.isEmpty()) return a
        val before = mutableLines[a.row].substring(0, a.column)
        val after = mutableLines[b.row].substring(b.column)
        val parts = text.split("\n")
        repeat(b.row - a.row + 1) { mutableLines.removeAt(a.row) }
        val newLines = parts.toMutableList()
        newLines[0] = before + newLines[0]
        val end = TextPosition(a.row + parts.size - 1, newLines.last().length)
        newLines[newLines.size - 1] = newLines.last() + after
        mutableLines.addAll(a.row, newLines)
        history.record(History.Batch(a, removed, text))
        changed.fire()
        return end
    }

    fun clear() {
        replace(TextPosition(0, 0), endPosition(), "")
    }

    private fun ordered(from: TextPosition, to: TextPosition): Pair<TextPosition, TextPosition> {
        val a = clamp(from)
        val b = clamp(to)
        return if (a <= b) Pair(a, b) else Pair(b, a)
    }

    /**
     * The edits made to the document, kept as batches (at most [maxBatches]), and whether the
     * document has changed since it was last marked saved.
     */
    class History {
        class Batch(val from: TextPosition, val removed: String, val inserted: String)

        private val batches = ArrayDeque<Batch>()

        val isSavedProperty by booleanProperty(true)
        var isSaved by isSavedProperty
            private set

        var maxBatches = 100
            set(v) {
                field = v
                trim()
            }

        internal fun record(batch: Batch) {
            batches.addLast(batch)
            trim()
            isSaved = false
        }

        fun saved() {
            isSaved = true
        }

        fun clear() {
            batches.clear()
        }

        private fun trim() {
            while (batches.size > maxOf(0, maxBatches)) batches.removeFirst()
        }
    }
}
