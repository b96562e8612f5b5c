// Stand-in for the Glok GUI toolkit (headless): text fields, spinners, choice boxes and file choosers.
package uk.co.ixrerix.glok.control

import java.io.File
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleDoubleProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.Stage

/** One line of text with a caret and an anchor (character indices; the selection lies between them). */
open class TextField(text: String = "") : Region() {
    init { focusAcceptable = true }
    val textProperty by stringProperty(text)
    var text by textProperty

    val caretIndexProperty by intProperty(0)
    var caretIndex by caretIndexProperty

    val anchorIndexProperty by intProperty(0)
    var anchorIndex by anchorIndexProperty

    val readOnlyProperty by booleanProperty(false)
    var readOnly by readOnlyProperty

    var prefColumnCount = 20

    init {
        styles.add("text_field")
        // The caret and anchor stay within the text.
        textProperty.addListener {
            if (caretIndex > this.text.length) caretIndex = this.text.length
            if (anchorIndex > this.text.length) anchorIndex = this.text.length
        }
    }

    override fun nodePrefWidth() = surroundX() + prefColumnCount * 8f
    override fun nodePrefHeight() = surroundY() + 20f
}

/** A value with a text field [editor] showing it. */
abstract class SpinnerBase : Region() {
    val editor = TextField()

    var readOnly by editor.readOnlyProperty

    override val children = listOf<Node>(editor).asObservableList()

    init {
        styles.add("spinner")
        claimChildren()
    }
}

/** Holds [value] within [min]..[max]; its editor shows the value, and a number typed there becomes the value. */
class IntSpinner(value: Int = 0) : SpinnerBase() {
    val valueProperty = SimpleIntProperty(value, this, "valueProperty")
    var value by valueProperty

    var min = Int.MIN_VALUE
        set(v) { field = v; value = clamp(value) }
    var max = Int.MAX_VALUE
        set(v) { field = v; value = clamp(value) }

    private fun clamp(v: Int) = if (v < min) min else if (v > max) max else v

    init {
        editor.text = value.toString()
        valueProperty.addListener {
            if (clamp(this.value) != this.value) this.value = clamp(this.value) else editor.text = this.value.toString()
        }
        editor.textProperty.addListener { editor.text.trim().toIntOrNull()?.let { if (it != this.value) this.value = it } }
    }
}

class DoubleSpinner(value: Double = 0.0) : SpinnerBase() {
    val valueProperty = SimpleDoubleProperty(value, this, "valueProperty")
    var value by valueProperty

    var min = -Double.MAX_VALUE
        set(v) { field = v; value = clamp(value) }
    var max = Double.MAX_VALUE
        set(v) { field = v; value = clamp(value) }

    private fun clamp(v: Double) = if (v < min) min else if (v > max) max else v

    init {
        editor.text = value.toString()
        valueProperty.addListener {
            if (clamp(this.value) != this.value) this.value = clamp(this.value) else editor.text = this.value.toString()
        }
        editor.textProperty.addListener { editor.text.trim().toDoubleOrNull()?.let { if (it != this.value) this.value = it } }
    }
}

/** One of [items], chosen as [value]. */
class ChoiceBox<T> : Region() {
    val items: MutableObservableList<T> = mutableListOf<T>().asMutableObservableList()

    val valueProperty by property<T?>(null)
    var value by valueProperty

    init {
        styles.add("choice_box")
    }
}

class ExtensionFilter(val description: String, val extensions: Array<String>)

class ExtensionFilters : ArrayList<ExtensionFilter>() {
    fun addAll(vararg filters: ExtensionFilter) = addAll(filters.asList())
}

/**
 * Asks a person for a file. Headless, the dialog waits as [showing] until a person answers it
 * (see [answer]); then the callback gets the chosen file, or null when cancelled.
 */
class FileDialog {
    var title = ""
    var initialDirectory: File? = null
    val extensions = ExtensionFilters()

    /** True when the dialog asks for a folder. */
    var isFolder = false

    private var callback: ((File?) -> Unit)? = null

    fun showOpenDialog(stage: Stage, callback: (File?) -> Unit) = show(callback)

    fun showSaveDialog(stage: Stage, callback: (File?) -> Unit) = show(callback)

    fun showFolderDialog(stage: Stage, callback: (File?) -> Unit) {
        isFolder = true
        show(callback)
    }

    private fun show(callback: (File?) -> Unit) {
        this.callback = callback
        showing = this
    }

    /** Input entry point: a person chooses [file] in this dialog on show (null: cancels it); the callback runs. */
    fun answer(file: File?) {
        val callback = this.callback ?: return
        this.callback = null
        if (showing === this) showing = null
        callback(file)
    }

    companion object {
        /** The file dialog on show, waiting for a person's [answer]. */
        var showing: FileDialog? = null
            private set
    }
}

/** Completion of file names as a person types (plain: held, not acted on, headless). */
@Suppress("UNUSED_PARAMETER")
fun TextField.addFileCompletionActions(isFolder: Boolean = false) {}

/** Lets a person drop a file on the field (plain: no files are dropped headless). */
fun TextField.acceptDroppedFile() {}

private fun TextField.chooserButton(title: String, folder: Boolean) = Button("…").apply {
    onAction {
        val dialog = FileDialog().apply {
            this.title = title
            initialDirectory = File(this@chooserButton.text).let { if (it.isDirectory) it else it.parentFile }
        }
        val stage = scene?.stage ?: return@onAction
        val useAnswer: (File?) -> Unit = { file -> if (file != null) this@chooserButton.text = file.path }
        if (folder) dialog.showFolderDialog(stage, useAnswer) else dialog.showOpenDialog(stage, useAnswer)
    }
}

/** The field with a button beside it that chooses a file (with a [FileDialog]) into the field. */
fun TextField.withFileButton(title: String): Box = fieldWithButtons(chooserButton(title, false))

fun TextField.withFolderButton(title: String): Box = fieldWithButtons(chooserButton(title, true))

fun TextField.withFolderAndFileButtons(title: String): Box =
    fieldWithButtons(chooserButton(title, true), chooserButton(title, false))

private fun TextField.fieldWithButtons(vararg buttons: Button) = Box(Orientation.HORIZONTAL).apply {
    styles.add(".field_with_buttons")
    growPriority = this@fieldWithButtons.growPriority
    children.add(this@fieldWithButtons)
    children.addAll(buttons)
}
