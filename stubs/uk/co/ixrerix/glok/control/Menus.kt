// Stand-in for the Glok GUI toolkit (headless): menu items, menus, the menu bar, popup menus and separators.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.StageType
import uk.co.ixrerix.glok.scene.overlayStage

open class MenuItem(text: String = "") : Labelled(text) {

    /** Shown beside the item (the shortcut itself is handled by the program). */
    var keyCombination: KeyCombination? = null

    private var actionHandler: EventHandler<ActionEvent>? = null

    fun onAction(handler: EventHandler<ActionEvent>) {
        actionHandler = handler
    }

    protected fun runAction() {
        actionHandler?.handle(ActionEvent())
    }

    /**
     * Input entry point: a person chooses this item (nothing happens while it is disabled). Its action
     * runs, then a popup menu on show closes.
     */
    open fun press() {
        if (disabled) return
        runAction()
        PopupMenu.showing?.close()
    }

    init {
        styles.add("menu_item")
    }
}

/** A menu item holding [selected]; choosing it flips [selected], then runs onAction. */
class ToggleMenuItem(text: String = "") : MenuItem(text) {
    val selectedProperty by booleanProperty(false)
    var selected by selectedProperty

    override fun press() {
        if (disabled) return
        selected = !selected
        runAction()
        PopupMenu.showing?.close()
    }
}

/** A menu of [items] (menu items, sub menus and separators). */
open class Menu(text: String = "") : Labelled(text) {

    val items: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    private var showingHandler: (() -> Unit)? = null

    /** Runs each time the menu is about to be shown. */
    fun onShowing(handler: () -> Unit) {
        showingHandler = handler
    }

    /** Input entry point: a person opens this menu (onShowing runs, then [items] are the menu). */
    fun show() {
        if (!disabled) showingHandler?.invoke()
    }

    operator fun Node.unaryPlus() {
        items.add(this)
    }

    init {
        styles.add("menu")
    }
}

/** A menu within a menu. */
class SubMenu(text: String = "") : Menu(text)

class MenuBar : Region() {
    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()
    val items: MutableObservableList<Node> get() = children

    init {
        styles.add("menu_bar")
        children.addChangeListener(childrenListener)
    }

    operator fun Node.unaryPlus() {
        items.add(this)
    }
}

/** A menu shown over a stage, e.g. for a right click. */
class PopupMenu : Region() {

    val items: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    operator fun Node.unaryPlus() {
        items.add(this)
    }

    /** Shows this menu in a popup stage over [stage], at ([x], [y]) of its scene. */
    fun show(x: Float, y: Float, stage: Stage): Stage {
        val popup = this
        showing = popup
        return overlayStage(stage, StageType.POPUP) {
            scene = Scene().apply { root = popup }
            onClosed { if (showing === popup) showing = null }
            closedHandlers.forEach { onClosed(it) }
            show(x, y)
        }.also { popupStage = it }
    }

    private var popupStage: Stage? = null

    private val closedHandlers = mutableListOf<EventHandler<ActionEvent>>()

    /** [handler] runs when the popup stage closes. */
    fun onClosed(handler: EventHandler<ActionEvent>) {
        closedHandlers.add(handler)
    }

    /** Closes the popup stage. */
    fun close() {
        popupStage?.close()
    }

    init {
        styles.add("popup_menu")
    }

    companion object {
        /** The popup menu on show (until its stage closes), where a person sees and chooses its items. */
        var showing: PopupMenu? = null
    }
}

class Separator : Region() {
    init {
        styles.add("separator")
    }
}
