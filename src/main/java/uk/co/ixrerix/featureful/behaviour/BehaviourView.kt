/*
 * Wraps a Behaviour in a BorderPane whose top toolbar and bottom status bar are filled at
 * construction from the behaviour's toolbar and status bar features. Key presses on the pane are
 * matched against those features' shortcuts plus the behaviour's own, and a single match fires the
 * feature. Three view commands (focus toolbar, prompt, duplicate tab) are attached to the same
 * pane, while saving and display are delegated to the behaviour.
 */
package uk.co.ixrerix.featureful.behaviour

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.featureful.features.ToolBarItemFeature
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.collections.isNotEmptyProperty
import uk.co.ixrerix.glok.control.BorderPane
import uk.co.ixrerix.glok.control.SpinnerBase
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.functions.isNotBlank
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.toolBar

abstract class BehaviourView(val behaviour: Behaviour) : Savable {

    /**
     * Shown only while it holds at least one item, so a behaviour without toolbar features gets no
     * empty bar.
     */
    private val toolBar = toolBar {
        visibleProperty.bindTo(items.isNotEmptyProperty())
    }

    private val statusBar = toolBar {
        +label("") {
            textProperty.bindTo(behaviour.messageProperty)
        }
        // Hidden while the behaviour's message is blank; the init block drops this binding as soon
        // as any status bar feature is added.
        visibleProperty.bindTo(behaviour.messageProperty.isNotBlank())
    }

    internal val borderPane: BorderPane = borderPane {
        top = toolBar
        bottom = statusBar
    }

    private val shortcutFeatures = mutableListOf<Actionable>()

    private val keyPressHandler = object : EventHandler<KeyEvent> {
        override fun handle(event: KeyEvent) {
            shortcutHandler(event)
        }
    }

    private val viewCommands: Commands = Commands().apply {
        with(ViewActions) {
            FOCUS_TOOLBAR { focusToolbar(toolBar) }
            PROMPT { prompt() }
            DUPLICATE_TAB { duplicateTab() }
        }
        attachTo(borderPane)
    }

    init {

        shortcutFeatures.clear()
        toolBar.items.clear()

        val toolbarFeatures = behaviour.toolbar()
        for (feature in toolbarFeatures.filterIsInstance<ToolBarItemFeature>()) {
            toolBar.items.add(feature.toolBarItem())
        }

        val statusBarFeatures = behaviour.statusBar()
        // Inserting at index i keeps the features in order ahead of the message label: two
        // features go to 0 and 1 and the label moves to 2. The bar is then forced visible so the
        // features show even with a blank message.
        for ((i, feature) in statusBarFeatures.filterIsInstance<ToolBarItemFeature>().withIndex()) {
            statusBar.items.add(i, feature.toolBarItem())
            statusBar.visibleProperty.unbind()
            statusBar.visible = true
        }

        // Toolbar actionables count as shortcuts only when they define one; the behaviour's own
        // shortcuts are added as given.
        shortcutFeatures.addAll(toolbarFeatures.filterIsInstance<Actionable>().filter { it.shortcut != null })
        shortcutFeatures.addAll(behaviour.shortcuts())

        borderPane.addEventHandler(EventType.KEY_PRESSED, keyPressHandler)
    }

    open fun focus() {
        borderPane.center?.requestFocus(focus = true)
    }

    /**
     * Area 1 is the top toolbar, 2 the status bar, and any other number the centre node.
     */
    open fun focusArea(area: Int) {
        when (area) {
            1 -> focusToolbar(toolBar)
            2 -> focusToolbar(statusBar)
            else -> borderPane.center?.requestFocus(focus = true)
        }
    }

    /**
     * Does nothing when the bar is hidden. Prefers the first TextField among descendants, taking
     * its SpinnerBase parent when it sits in a spinner, else the bar's first item. If that node
     * already has focus, focus returns to the centre, so pressing the shortcut twice toggles
     * between bar and content.
     */
    private fun focusToolbar(bar: ToolBar) {
        if (bar.visible) {
            var textNode: Node? = null
            bar.forEachDescending { node ->
                if (textNode == null && node is TextField) {
                    textNode = if (node.parent is SpinnerBase) node.parent else node
                }
            }
            val bestNode: Node? = textNode ?: bar.items.firstOrNull()

            if (bestNode != null && !bestNode.focused) {
                bestNode.requestFocus(focus = true)
            } else {
                focus()
            }
        }
    }

    private fun prompt() {
        if (behaviour !is Promptable) return

        val container = container() ?: return

        val newBehaviour = behaviour.promptForm().copy().promptBehaviour()

        // Remember which container the prompt was opened from.
        newBehaviour.promptedFrom = container
        val selectedTab = Featureful.mainWindow.tabPane.selection.selectedItem as? ContainerTab

        // When the main window's selected tab shows this container, the prompt is added to it;
        // otherwise it opens as a separate behaviour.
        if (selectedTab?.container == container) {
            container.addBehaviour(newBehaviour)

        } else {
            HelperFunctions.openBehaviour(newBehaviour)
        }
    }

    private fun duplicateTab() {
        if (behaviour !is Promptable) return

        // Unlike prompt, this runs a copy of the form's current settings straight away instead of
        // showing the prompt behaviour.
        val newBehaviour = behaviour.promptForm().copy().runner()

        HelperFunctions.openBehaviour(newBehaviour)
    }

    fun container(): Container? {
        val result = behaviour.container
        // Identity check: the container is returned only while its behaviour is this very object,
        // otherwise null.
        return if (result?.behaviour === behaviour) result else null
    }

    open fun contains(context: Context) = behaviour.contains(context)

    open fun display(context: Context) {
        behaviour.display(context)
    }

    override fun isSaved(): Boolean {
        // Behaviours that are not Savable have nothing to save, so they always count as saved.
        return if (behaviour is Savable) {
            behaviour.isSaved()
        } else {
            true
        }
    }

    override fun save() {
        if (behaviour is Savable) {
            behaviour.save()
        }
    }

    private fun shortcutHandler(event: KeyEvent) {

        // We ignore all keys < ESCAPE, unless they are modified by Control, Alt or Super.
        if (event.key.ordinal < Key.ESCAPE.ordinal && !event.isAltDown && !event.isControlDown && !event.isSuperDown) {
            return
        }

        // Every shortcut feature is checked so clashes are found. Exactly one match fires and
        // consumes the key; two or more consume it and only log; none leaves the event untouched.
        val matchingFeatures = mutableListOf<Actionable>()
        for (feature in shortcutFeatures) {
            val combination: KeyCombination = feature.shortcut ?: continue
            if (event.matches(combination)) {
                matchingFeatures.add(feature)
            }
        }

        if (matchingFeatures.size == 1) {
            // The behaviour's contexts are exposed as popup contexts only while fire runs, then
            // reset to null.
            Featureful.mainWindow.popupContexts = behaviour.contexts
            matchingFeatures.first().fire()
            Featureful.mainWindow.popupContexts = null
            event.consume()
        }
        if (matchingFeatures.size > 1) {
            HelperFunctions.printInfo("CustomTab. Multiple matching features for $event")
            event.consume()
        }
    }

}
