package uk.co.ixrerix.featureful.behaviour.text

import java.io.File

import uk.co.ixrerix.feather.runtime.command.Consumer
import uk.co.ixrerix.feather2glok.FeatherSyntaxHighlighter
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.boilerplate.StringTernaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalFileProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.text.HighlightRange
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * Displays some text in a very simple text area, implemented using GLOK's [StyledTextArea].
 */
open class TextBehaviour(

    title: String,
    vararg contexts: Context

) : Behaviour(title, *contexts) {

    /**
     * The document is created once, and kept while views come and go.
     */
    internal val document = StyledTextDocument("")

    internal val readOnlyProperty by booleanProperty(false)
    var readOnly by readOnlyProperty

    internal val showLineNumbersProperty by booleanProperty(true)
    var showLineNumbers by showLineNumbersProperty

    internal val fileProperty by optionalFileProperty(null)
    var file by fileProperty

    override val viewProperty by property<BehaviourView?>(null)

    /**
     * For completeness, in the case when we have no history (e.g. if we're just showing a static document).
     */
    private var ignoreSaved = false

    override var view: TextBehaviourView?
        get() = viewProperty.value as TextBehaviourView?
        set(v) {
            viewProperty.value = v
        }

    private val textArea: StyledTextArea?
        get() = view?.textArea

    /**
     * Recomputed only when isSavedProperty changes. ignoreSaved is not observed, so after
     * disableHistory the star stays as it was until the next saved-state change.
     */
    private val starPrefixProperty: ObservableString = StringUnaryFunction(document.history.isSavedProperty) { saved ->
        if (!isSaved() && !saved) "* " else ""
    }

    /**
     * With no file the title is shown without a star. With a file, a blank title falls back to the
     * file's name, e.g. "* notes.txt" when unsaved.
     */
    internal val tabTitleProperty: ObservableString = StringTernaryFunction(
            fileProperty, titleProperty, starPrefixProperty
    ) { file, title, star ->
        if (file == null) {
            title
        } else if (title.isBlank()) {
            "$star${file.name}"
        } else {
            "$star$title"
        }
    }

    /**
     * Clearing and then marking the history as saved means the loaded text cannot be undone and
     * the tab shows no star.
     */
    fun load(file: File) {
        document.clear()
        document.insert(TextPosition(0, 0), file.readText())
        document.history.clear()
        document.history.saved()
    }

    fun isSaved(): Boolean {
        return ignoreSaved || document.history.isSaved
    }

    fun save(file: File) {
        file.writeText(document.text)
        document.history.saved()
    }

    fun row(): Int {
        return textArea?.caretPosition?.row ?: 0
    }

    fun column(): Int {
        return textArea?.caretPosition?.column ?: 0
    }

    fun moveTo(row: Int, column: Int) {
        view?.moveTo(row, column)
    }

    fun moveToEnd() {
        view?.moveToEnd()
    }

    fun selection(): TextSelection {
        // With no view attached there is no caret, so this returns an empty selection at (0, 0).
        val textArea = textArea ?: return TextSelection(0, 0, 0, 0, "")
        val caretPosition = textArea.caretPosition
        val anchorPosition = textArea.anchorPosition

        val from: TextPosition
        val to : TextPosition
        // Caret and anchor are ordered so that from <= to, whichever direction the selection was
        // made in.
        if (caretPosition < anchorPosition) {
            from = caretPosition
            to = anchorPosition
        } else {
            from = anchorPosition
            to = caretPosition
        }

        return TextSelection(
            from.row, from.column,
            to.row, to.column,
            document.subset(from, to).joinToString("\n")
        )
    }

    fun line(row: Int): String = document.lines[row]

    fun lines(): List<String> = document.lines

    fun subset(fromRow: Int, fromColumn: Int, toRow: Int, toColumn: Int) = document.subset(
        TextPosition(fromRow, fromColumn), TextPosition(toRow, toColumn)
    )

    /**
     * Highlights a range of text.
     * [fromRow], [fromColumn], [toRow] and [toColumn] are zero based character positions.
     * [textColor] and [backgroundColor] are in the web form, either #94473E or #f0f.
     * If both [textColor] and [backgroundColor] are null, then nothing happens.
     */
    fun highlight(

        fromRow: Int, fromColumn: Int,
        toRow: Int, toColumn: Int,
        textColor: String?, backgroundColor: String?

    ) {
        // Unlike the context version, a null backgroundColor here leaves the background untouched
        // rather than underlining.
        document.ranges.add(HighlightRange(
            TextPosition(fromRow, fromColumn), TextPosition(toRow, toColumn),
            ColorHighlight(textColor?.let { Color.get(it) }, backgroundColor?.let { Color.get(it) })
        ))
    }

    /**
     * The main difference between this and [highlight] is that the range is tagged with [context].
     * When [backgroundColor] is null, the text is underlined (using [textColor]).
     */
    fun highlight(

        context: Context,
        fromRow: Int, fromColumn: Int,
        toRow: Int, toColumn: Int,
        textColor: String?, backgroundColor: String?

    ) {
        val highlight = if (backgroundColor == null) {
            UnderlineHighlight(textColor?.let { Color.get(it) })

        } else {
            ColorHighlight(textColor?.let { Color.get(it) }, Color.get(backgroundColor))
        }
        document.ranges.add(
            ContextHighlightRange(
                context,
                TextPosition(fromRow, fromColumn), TextPosition(toRow, toColumn),
                highlight
            )
        )
    }

    fun clear() {
        document.clear()
    }

    /**
     * Inserts text at ([row], [column]); The given string can either be a single character, or
     * multiple lines, using '\n' to separate the lines.
     */
    fun insert(row: Int, column: Int, text: String) {
        document.insert(TextPosition(row, column), text)
    }

    /**
     * Appends text to the end of the document.
     * The given string can either be a single character, or
     * multiple lines, using '\n' to separate the lines.
     */
    fun append(text: String) {
        // Relies on the document always having at least one line, because lines.last() throws on
        // an empty list.
        val end = TextPosition(document.lines.size - 1, document.lines.last().length)
        document.insert(end, text)
    }

    fun delete(fromRow: Int, fromColumn: Int, toRow: Int, toColumn: Int) {
        document.delete(TextPosition(fromRow, fromColumn), TextPosition(toRow, toColumn))
    }

    fun replace(fromRow: Int, fromColumn: Int, toRow: Int, toColumn: Int, text: String) {
        document.replace(TextPosition(fromRow, fromColumn), TextPosition(toRow, toColumn), text)
    }

    fun clearHistory() {
        document.history.clear()
    }

    /**
     * Setting ignoreSaved makes isSaved() always true from now on, and maxBatches = 0 is meant to
     * stop further undo history being kept.
     */
    fun disableHistory() {
        ignoreSaved = true
        document.history.clear()
        document.history.maxBatches = 0
    }

    fun attachFeatherSyntaxHighlighter() {
        // Does nothing until a view is attached. Each call wraps the current text area, so it must
        // be repeated after a new attach.
        view?.textArea?.let {
            FeatherSyntaxHighlighter(it)
        }
    }

    /**
     * Override this in derived classes.
     *   * [row], and [column] are the position of the caret.
     *   * [line] is the text of the line containing the caret.
     */
    open fun caretToSelection(row: Int, column: Int, line: String): List<Context>? = null

    open fun selectionToSelection(selection: TextSelection): List<Context>? = null

    override fun attached(container: Container) {
        super.attached(container)
        // A new view is created on every attach and bound to this behaviour's properties. The
        // document itself is shared between views.
        val view = TextBehaviourView(this)

        view.fileProperty.bindTo(fileProperty)
        view.textArea.showLineNumbersProperty.bindTo(showLineNumbersProperty)
        view.textArea.readOnlyProperty.bindTo(readOnlyProperty)
        this.view = view
    }

    override fun detached() {
        // Unbinds the view's properties before dropping it, so the old view no longer tracks this
        // behaviour.
        view?.let {
            it.fileProperty.unbind()
            it.textArea.showLineNumbersProperty.unbind()
            it.textArea.readOnlyProperty.unbind()
        }
        super.detached()
        view = null
    }

    internal fun consumer() = Consumer { buffer, len ->
        val text = buffer!!.concatToString(0, len)

        // The insertion is deferred with runLater, and the history is cleared each time, so
        // appended output cannot be undone.
        Platform.runLater {
            val lastRow = document.lines.size - 1
            val lastColumn = document.lines[lastRow].length
            document.insert(TextPosition(lastRow, lastColumn), text)
            document.history.clear()
        }
    }

}
