// Stand-in for the Glok GUI toolkit (headless): buttons, toggles, menu buttons and the button bar.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node

/** Runs its onAction handler when a person presses it. */
abstract class ButtonBase(text: String) : Labelled(text) {

    private var actionHandler: EventHandler<ActionEvent>? = null

    fun onAction(handler: EventHandler<ActionEvent>) {
        actionHandler = handler
    }

    protected fun runAction() {
        actionHandler?.handle(ActionEvent())
    }

    /** Input entry point: a person presses this button (nothing happens while it is disabled). */
    open fun press() {
        if (!disabled) runAction()
    }
}

open class Button(text: String = "") : ButtonBase(text) {
    var defaultButton = false
    var cancelButton = false

    init {
        styles.add("button")
    }
}

/** A button that holds [selected]; pressing it flips [selected], then runs onAction. */
abstract class SelectButtonBase(text: String) : ButtonBase(text) {
    val selectedProperty by booleanProperty(false)
    var selected by selectedProperty

    override fun press() {
        if (disabled) return
        selected = !selected
        runAction()
    }
}

open class ToggleButton(text: String = "") : SelectButtonBase(text) {
    init {
        styles.add("toggle_button")
    }
}

open class CheckBox(text: String = "") : SelectButtonBase(text) {
    init {
        styles.add("check_box")
    }
}

/** A button with a menu of [items]; pressing it shows the menu. */
open class MenuButton(text: String = "") : ButtonBase(text) {

    val items: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    private var showingHandler: (() -> Unit)? = null

    /** Runs each time the menu is about to be shown. */
    fun onShowing(handler: () -> Unit) {
        showingHandler = handler
    }

    /** Input entry point: a person opens the menu (onShowing runs, then [items] are the menu). */
    fun show() {
        if (!disabled) showingHandler?.invoke()
    }

    override fun press() = show()

    operator fun Node.unaryPlus() {
        items.add(this)
    }

    init {
        styles.add("menu_button")
    }
}

/** A button whose main part runs onAction (press), and whose arrow shows its menu (show). */
open class SplitMenuButton(text: String = "") : MenuButton(text) {
    override fun press() {
        if (!disabled) runAction()
    }

    init {
        styles.add("split_menu_button")
    }
}

class ColorButton(color: Color = Color(1f, 1f, 1f)) : ButtonBase("") {
    val colorProperty by property(color)
    var color by colorProperty

    var title = ""
    var live = false
}

enum class ButtonMeaning { LEFT, CANCEL, OK }

/** The standard buttons of a dialog; [meaning] places them in the dialog's button bar. */
enum class ButtonType(val text: String, val meaning: ButtonMeaning) {
    SAVE("Save", ButtonMeaning.OK),
    DISCARD("Discard", ButtonMeaning.LEFT),
    CANCEL("Cancel", ButtonMeaning.CANCEL)
}

/** A row of buttons, each added with its meaning. */
class ButtonBar : Region() {

    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()
    val items: MutableObservableList<Node> get() = children

    private val meanings = mutableMapOf<Node, ButtonMeaning>()

    init {
        styles.add("button_bar")
        children.addChangeListener(childrenListener)
    }

    fun add(meaning: ButtonMeaning, node: Node) {
        meanings[node] = meaning
        children.add(node)
    }

    fun add(meaning: ButtonMeaning, block: () -> Node) = add(meaning, block())

    /** The items added with [meaning], in order. */
    fun itemsWith(meaning: ButtonMeaning): List<Node> = children.filter { meanings[it] == meaning }
}
