// Stand-in for the Glok GUI toolkit (headless): text areas, over a document, with a caret and an anchor.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.boilerplate.textPositionProperty
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * [text] and [document] stay in step (several areas may share one document). The selection runs
 * between [caretPosition] and [anchorPosition]. Headless, rows are [LINE_HEIGHT] high and
 * characters [CHAR_WIDTH] wide, which [positionForMouseEvent] and the preferred size use.
 */
abstract class TextAreaBase<D : StyledTextDocument>(val document: D) : Region() {
    init { focusAcceptable = true }

    val textProperty by stringProperty(document.text)
    var text by textProperty

    val readOnlyProperty by booleanProperty(false)
    var readOnly by readOnlyProperty

    val caretPositionProperty by textPositionProperty(TextPosition(0, 0))
    var caretPosition by caretPositionProperty

    val anchorPositionProperty by textPositionProperty(TextPosition(0, 0))
    var anchorPosition by anchorPositionProperty

    val prefColumnCountProperty by intProperty(40)
    var prefColumnCount by prefColumnCountProperty

    val prefRowCountProperty by intProperty(10)
    var prefRowCount by prefRowCountProperty

    private var syncing = false

    /** Kept here, as the document holds it only weakly. */
    private val documentListener = document.changed.addWeakListener {
        if (!syncing) {
            syncing = true
            try { text = document.text } finally { syncing = false }
        }
        caretPosition = document.clamp(caretPosition)
        anchorPosition = document.clamp(anchorPosition)
    }

    val commands = Commands().apply {
        TextAreaActions.INDENT { if (!readOnly) indent() }
        TextAreaActions.UNINDENT { if (!readOnly) unindent() }
        attachTo(this@TextAreaBase)
    }

    init {
        textProperty.addChangeListener { _, _, new ->
            if (!syncing) {
                syncing = true
                try { document.replace(TextPosition(0, 0), document.endPosition(), new) } finally { syncing = false }
            }
        }
        // A press puts the focus here and the caret under the mouse.
        addEventHandler(EventType.MOUSE_PRESSED, EventHandler { event ->
            requestFocus()
            if (event.isPrimary) moveCaretAndAnchor(positionForMouseEvent(event))
        })
    }

    /** The selected text (empty when the caret is at the anchor). */
    fun selection(): String = document.subset(anchorPosition, caretPosition).joinToString("\n")

    fun moveCaretAndAnchor(position: TextPosition) {
        val p = document.clamp(position)
        anchorPosition = p
        caretPosition = p
    }

    /** Headless, nothing scrolls. */
    fun scrollToCaret() {}

    /** The nearest position to the mouse, by the fixed row height and character width. */
    fun positionForMouseEvent(event: MouseEvent): TextPosition {
        val row = ((event.sceneY - sceneY - surroundTop()) / LINE_HEIGHT).toInt()
        val column = Math.round((event.sceneX - sceneX - surroundLeft()) / CHAR_WIDTH)
        return document.clamp(TextPosition(row, column))
    }

    override fun nodePrefWidth() = surroundX() + prefColumnCount * CHAR_WIDTH
    override fun nodePrefHeight() = surroundY() + prefRowCount * LINE_HEIGHT

    private fun selectedRows(): IntRange = minOf(caretPosition.row, anchorPosition.row)..maxOf(caretPosition.row, anchorPosition.row)

    /** Indents the selected rows (or, with no multi-row selection, puts an indent at the caret). */
    private fun indent() {
        val rows = selectedRows()
        if (rows.first == rows.last) {
            moveCaretAndAnchor(document.replace(anchorPosition, caretPosition, INDENT))
            return
        }
        for (row in rows) document.insert(TextPosition(row, 0), INDENT)
        caretPosition = document.clamp(caretPosition.copy(column = caretPosition.column + INDENT.length))
        anchorPosition = document.clamp(anchorPosition.copy(column = anchorPosition.column + INDENT.length))
    }

    /** Takes up to one indent of leading spaces (or a tab) from each selected row. */
    private fun unindent() {
        for (row in selectedRows()) {
            val line = document.lines[row]
            val count = if (line.startsWith("\t")) 1 else line.takeWhile { it == ' ' }.length.coerceAtMost(INDENT.length)
            if (count == 0) continue
            document.delete(TextPosition(row, 0), TextPosition(row, count))
            if (caretPosition.row == row) caretPosition = caretPosition.copy(column = maxOf(0, caretPosition.column - count))
            if (anchorPosition.row == row) anchorPosition = anchorPosition.copy(column = maxOf(0, anchorPosition.column - count))
        }
    }

    companion object {
        const val LINE_HEIGHT = 20f
        const val CHAR_WIDTH = 10f
        private const val INDENT = "    "
    }
}
