// Stand-in for the Glok GUI toolkit (headless): tabs and the tab pane.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side

/** A tab of a [TabPane]; its [content] is in the scene while the tab is the selected one. */
open class Tab(text: String = "") : Labelled(text) {

    val contentProperty by property<Node?>(null)
    var content by contentProperty

    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    internal var shown = false
        set(v) {
            field = v
            updateChildren()
        }

    private val closeRequestedHandlers = mutableListOf<EventHandler<ActionEvent>>()

    init {
        styles.add("tab")
        children.addChangeListener(childrenListener)
        contentProperty.addListener { updateChildren() }
    }

    private fun updateChildren() {
        val wanted = if (shown) listOfNotNull(content) else emptyList()
        if (children != wanted) {
            children.clear()
            children.addAll(wanted)
        }
    }

    /** Each handler added runs, in order, until one consumes the request. */
    fun onCloseRequested(handler: EventHandler<ActionEvent>) {
        closeRequestedHandlers.add(handler)
    }

    /** Asks to close this tab: the onCloseRequested handlers run, and unless one consumes the request, the tab leaves its tab pane. */
    fun requestClose() {
        val event = ActionEvent()
        for (handler in closeRequestedHandlers.toList()) {
            if (event.isConsumed) break
            handler.handle(event)
        }
        if (!event.isConsumed) (parent as? TabPane)?.tabs?.remove(this)
    }
}

/** Holds [tabs]; the first tab added while none is selected becomes the selected one. */
open class TabPane : Region() {

    val tabs: MutableObservableList<Tab> = mutableListOf<Tab>().asMutableObservableList()

    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    val selection = SingleSelectionModel(tabs)

    var side = Side.TOP

    init {
        styles.add("tab_pane")
        children.addChangeListener(childrenListener)
        tabs.addChangeListener { _, change ->
            for (tab in change.removed) {
                if (tab !in tabs) {
                    tab.shown = false
                    children.remove(tab)
                }
            }
            for (tab in change.added) {
                if (tab !in children) children.add(tab)
            }
            if (selection.selectedItem == null && change.isAddition) selection.selectedItem = change.added.first()
        }
        selection.selectedItemProperty.addChangeListener { _, old, new ->
            old?.shown = false
            new?.shown = true
        }
    }
}
