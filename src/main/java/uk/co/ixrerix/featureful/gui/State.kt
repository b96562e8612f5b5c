/*
 * Exposes observable values for whichever tab is selected in a TabPane and whichever
 * StyledTextArea last held focus, so GUI parts can bind here once. The selected item is cast to
 * ContainerTab, and that tab's container supplies navigation and secondary-tab flags. Tab counts
 * and first/last flags come from the pane's tab list and selected index. Caret tracking starts
 * only after followFocusTextArea is given a scene. The tracked text area and its scene listener
 * are shared state that the listener clears when the area leaves its scene.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.glok.collections.ObservableListSize
import uk.co.ixrerix.glok.collections.sizeProperty
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableInt
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.boilerplate.textPositionProperty
import uk.co.ixrerix.glok.property.functions.minus
import uk.co.ixrerix.glok.property.invalidationListener
import uk.co.ixrerix.glok.property.simpleProperty
import uk.co.ixrerix.glok.scene.Scene

/**
 * Keeps track of the current tab.
 *
 * Rather than binding GUI components directly to the various ContainerTabs, bind instead to State's
 * various properties, which will follow the current ContainerTab.
 */
class State(tabPane: TabPane) {

    val currentTabProperty: Property<Tab?> = tabPane.selection.selectedItemProperty

    val currentTab: Tab? by currentTabProperty

    /**
     * Yields null for any selected tab that is not a ContainerTab, including no selection.
     */
    private val currentContainerTabProperty: ObservableValue<ContainerTab?> =
        UnaryFunction(currentTabProperty) { tab -> tab as? ContainerTab }

    internal val currentContainerTab: ContainerTab?
        by currentContainerTabProperty


    /**
     * Each of these follows the matching property of the current ContainerTab's container, with
     * false given as the default.
     */
    val canGoBackProperty: ObservableBoolean = DefaultIndirectBooleanValue(currentContainerTabProperty, false) { tab ->
        tab.container.canGoBackProperty
    }

    val canGoForwardProperty: ObservableBoolean = DefaultIndirectBooleanValue(currentContainerTabProperty, false) { tab ->
        tab.container.canGoForwardProperty
    }

    val tabCountProperty: ObservableInt = tabPane.tabs.sizeProperty()

    val isFirstTabProperty: ObservableBoolean = tabPane.selection.selectedIndexProperty.equalTo(0)

    /**
     * Recomputes when either the selected index or the tab count changes, e.g. index 2 with 3 tabs
     * gives true.
     */
    val isLastTabProperty: ObservableBoolean = tabPane.selection.selectedIndexProperty.equalTo(tabCountProperty - 1)

    val hasSecondaryTabsProperty: ObservableBoolean = DefaultIndirectBooleanValue(currentContainerTabProperty, false) { tab ->
        tab.container.hasSecondaryTabsProperty
    }


    val noTabsProperty: ObservableBoolean = ObservableListSize(tabPane.tabs)
        .equalTo(0)

    /**
     * True if there is no current tab, or the current tab is NOT [Savable].
     */
    val notSavableTabProperty: ObservableBoolean = BooleanUnaryFunction(currentTabProperty) { tab ->
        tab == null || tab !is Savable
    }

    val statusProperty by stringProperty("")
    var status by statusProperty

    /**
     * A row and column of -1 marks "no caret", which the string below renders as empty.
     */
    val textPositionProperty by textPositionProperty(TextPosition(-1, -1))

    /**
     * Rows and columns are zero-based, so a position of (0, 4) is shown as "1 : 5".
     */
    val textPositionStringProperty: ObservableString = StringUnaryFunction(textPositionProperty) { pos ->
        if (pos.row >= 0 && pos.column >= 0) "${pos.row + 1} : ${pos.column + 1}" else ""
    }

    val textAreaProperty: SimpleProperty<StyledTextArea?> by simpleProperty<StyledTextArea?>(null)

    var textArea: StyledTextArea? by textAreaProperty
        private set

    fun followFocusTextArea(scene: Scene) {
        scene.focusOwnerProperty.addChangeListener { _, _, focusedNode ->
            val richTextArea = (focusedNode as? StyledTextArea)
            // Only text areas attached to a scene are taken; focusing any other node keeps the
            // previous text area.
            if (richTextArea?.scene != null) {
                // Detaches from the old area first, so only the current one can clear state on a
                // scene change.
                textArea?.sceneProperty?.removeListener(textAreaSceneListener)

                textArea = richTextArea
                // Drops any earlier caret binding before binding to the new area.
                textPositionProperty.unbind()
                textPositionProperty.bindTo(richTextArea.caretPositionProperty)

                richTextArea.sceneProperty.addListener(textAreaSceneListener)
            }
        }
    }

    /**
     * Fires when the tracked area's scene changes; it acts only once the area has left its scene.
     */
    private val textAreaSceneListener = invalidationListener {
        if (textArea?.scene == null) {
            textArea = null
            // Unbinds before the reset so the caret binding cannot override the (-1, -1) value.
            textPositionProperty.unbind()
            textPositionProperty.value = TextPosition(-1, -1)
        }
    }
}
