/*
 * Shows a TextBehaviour's document in two styled text areas inside a split pane, with the second
 * area visible only while a horizontal or vertical split is on. Two boolean properties control the
 * split: they set the pane's orientation, show the second area and switch each other off, and
 * keyboard commands toggle them. A popup trigger on either area collects contexts for the clicked
 * position or for the selection and shows a menu for them. Saving writes the text to the file,
 * first asking for one through a save dialog if there is none, and marks the document history
 * saved.
 */
package uk.co.ixrerix.featureful.behaviour.text

import java.io.File
import kotlin.io.writeText
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.Registry
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.ExtensionFilter
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.TextAreaBase
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalFileProperty
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.dsl.splitPane
import uk.co.ixrerix.glok.scene.dsl.styledTextArea

class TextBehaviourView(behaviour: TextBehaviour) : BehaviourView(behaviour) {

    internal val fileProperty by optionalFileProperty(null)
    var file by fileProperty

    internal val textArea = styledTextArea(behaviour.document)

    /**
     * Uses the same document as textArea, and follows its line-number and read-only settings
     * through bindings.
     */
    private val altTextArea = styledTextArea(behaviour.document) {
        showLineNumbersProperty bindTo textArea.showLineNumbersProperty
        readOnlyProperty bindTo textArea.readOnlyProperty
    }

    private val splitPane = splitPane {
        + textArea
        + altTextArea
    }

    val splitVerticalProperty by booleanProperty(false)
    var splitVertical by splitVerticalProperty

    val splitHorizontalProperty by booleanProperty(false)
    var splitHorizontal by splitHorizontalProperty

    /**
     * Ctrl+2 flips splitHorizontal and Ctrl+Shift+2 flips splitVertical.
     */
    protected val textTabCommands = Commands().apply {
        toggle(TextContentActions.SPLIT_TOGGLE_H, splitHorizontalProperty)
        toggle(TextContentActions.SPLIT_TOGGLE_V, splitVerticalProperty)
        attachTo(splitPane)
    }

    init {
        borderPane.center = splitPane

        textArea.onPopupTrigger(HandlerCombination.REPLACE) { event ->
            contextMenu(textArea, event)
        }

        altTextArea.onPopupTrigger(HandlerCombination.REPLACE) { event ->
            contextMenu(altTextArea, event)
        }

        splitPane.orientationProperty bindTo
                // Horizontal is also the orientation when neither split is on, but the second area
                // is hidden then.
                UnaryFunction(splitVerticalProperty) { v -> if (v) Orientation.VERTICAL else Orientation.HORIZONTAL }

        altTextArea.visibleProperty bindTo or(splitHorizontalProperty, splitVerticalProperty)

        // Only one split direction can be active at a time.
        splitVerticalProperty.addChangeListener { _, _, v ->
            if (v) {
                // Setting the other flag to false fires its listener with false, which does
                // nothing, so the two listeners do not loop.
                splitHorizontal = false
            }
        }
        splitHorizontalProperty.addChangeListener { _, _, h ->
            if (h) {
                splitVertical = false
            }
        }
    }

    /**
     * Caret and anchor get the same position, so any selection is cleared; scrolling is queued
     * with runLater so it runs after the current event handling.
     */
    fun moveTo(row: Int, column: Int) {
        textArea.moveCaretAndAnchor(TextPosition(row, column))
        Platform.runLater {
            textArea.scrollToCaret()
        }
    }

    fun moveToEnd() {
        // For example, three lines with the last being "abc" gives moveTo(2, 3), just after the
        // last character.
        val row = textArea.document.lines.size - 1
        moveTo(row, textArea.document.lines[row].length)
    }

    /**
     * Only the anchor moves, so the selection runs from here to the current caret; call moveTo
     * first to set the other end.
     */
    fun selectTo(row: Int, column: Int) {
        textArea.anchorPosition = TextPosition(row, column)
    }

    private fun contextMenu(textArea: TextAreaBase<*>, event: MouseEvent) {
        val textBehaviour = behaviour as TextBehaviour

        val textPosition = textArea.positionForMouseEvent(event)
        val contexts = mutableListOf<Context>()
        val selection = textArea.selection()
        // With no selection the contexts come from the highlighted range under the click, the
        // behaviour's caret contexts for that line and the registry; with a selection they come
        // from the behaviour, the registry and a SELECTION context.
        if (selection.isBlank() && textArea is StyledTextArea) {
            val range = textArea.document.ranges
                .filterIsInstance<ContextHighlightRange>()
                .firstOrNull { it.from <= textPosition && it.to >= textPosition }
            if (range != null) {
                contexts.add(range.context)
            }

            val line = textArea.document.lines[textPosition.row]
            textBehaviour.caretToSelection(textPosition.row, textPosition.column, line)?.let { list ->
                contexts.addAll(list)
            }

            Registry.contextsForCaretPosition(behaviour.contexts, line, textPosition.column, contexts)
        }
        if (!selection.isBlank()) {
            textBehaviour.selectionToSelection(textBehaviour.selection())?.let { contexts.addAll(it) }
            Registry.contextsForSelection(behaviour.contexts, selection, contexts)
            contexts.add(Context(Context.SELECTION, selection))
        }

        // With no contexts the event is not consumed and no popup is shown.
        if (contexts.isNotEmpty()) {
            event.consume()
            showPopupForContext(contexts, event, splitPane)
        }
    }

    override fun isSaved(): Boolean {
        return textArea.document.history.isSaved
    }

    override fun save() {
        // A missing file is handled by saveAs, which calls back into save once a file is chosen.
        file.let {
            if (it == null) {
                saveAs()
            } else {
                it.writeText(textArea.text)
                // Marks the history saved, so isSaved then returns true.
                textArea.document.history.saved()
            }
        }
    }

    protected fun createSaveDialog(): FileDialog {
        return FileDialog().apply {
            title = "Save"
            file?.let { initialDirectory = it.parentFile }
            extensions.addAll(ExtensionFilter("All Files", arrayOf("*")))
        }
    }

    fun saveAs() {
        val dialog = createSaveDialog()
        // Throws unless the view is in a scene that has a stage.
        val stage = textArea.scene!!.stage!!
        // A null result saves nothing.
        dialog.showSaveDialog(stage) { result ->
            if (result != null) {
                (behaviour as TextBehaviour).file = result
                save()
            }
        }
    }
}
