package uk.co.ixrerix.featureful.gui

import java.io.File
import java.lang.ref.WeakReference
import java.util.Date
import java.util.prefs.Preferences
import uk.co.ixrerix.feather.core.FeatherException
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.Registry
import uk.co.ixrerix.featureful.Scripts
import uk.co.ixrerix.featureful.SearchAndReplace
import uk.co.ixrerix.featureful.Settings
import uk.co.ixrerix.featureful.toOneDecimalPlace
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.featureful.features.Feature
import uk.co.ixrerix.featureful.features.MenuFeature
import uk.co.ixrerix.featureful.features.MenuItemFeature
import uk.co.ixrerix.featureful.features.SeparatorFeature
import uk.co.ixrerix.featureful.features.SpacerFeature
import uk.co.ixrerix.featureful.features.ToolBarItemFeature
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.collections.sizeProperty
import uk.co.ixrerix.glok.control.BorderPane
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.documentTabPane
import uk.co.ixrerix.glok.scene.dsl.menuBar
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.scene
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.toolBar
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.text.FindAndReplace
import uk.co.ixrerix.glok.text.FindAndReplaceActions
import uk.co.ixrerix.glok.text.FindBar
import uk.co.ixrerix.glok.text.ReplaceBar

/**
 * Uses [TabPane]s to display documents. These can be "normal" tabs, or [ContextsTab]s.
 *
 * Shortcuts are handled in this class, which means :
 *
 * 1. Shortcuts work with keyboard focus being in any of the tabs.
 * 2. Keyboard focus can be in other parts of the GUI which aren't part of tabs.
 *
 */
class MainWindow(val stage: Stage) {

    private val borderPane = BorderPane()

    val toolBar = toolBar {
        // The bar is hidden whenever it has no items.
        visibleProperty.bindTo(items.sizeProperty().notEqualTo(0))
    }

    val statusBar = toolBar()

    val menuBar = menuBar {
        visibleProperty.bindTo(items.sizeProperty().notEqualTo(0))
    }

    val tabPane: TabPane = documentTabPane()

    val state = State(tabPane)

    val harbour = Harbour().apply {
        content = tabPane
    }

    internal val findAndReplace = FindAndReplace().apply {
        styledTextAreaProperty.bindTo(state.textAreaProperty)
        // The find and replace commands are attached to the same root as the global commands, so
        // their shortcuts work wherever focus is inside the window.
        commands.attachTo(borderPane)
    }

    val searchAndReplace = SearchAndReplace(findAndReplace)

    private val lastClosedTabProperty by property<Tab?>(null)
    private var lastClosedTab by lastClosedTabProperty

    /**
     * All contexts for the selected tab
     */
    val contextsProperty by property<List<Context>>( emptyList<Context>() )
    var contexts by contextsProperty
        private set

    val globalContexts : List<Context> = Context.JUST_NONE

    /**
     * Set when a popup menu is about to be shown.
     */
    var popupContexts: List<Context>? = null

    /**
     * Shortcut keys affect features in this list.
     */
    val shortcutFeatures = mutableSetOf<Actionable>()

    private val keyPressHandler = object : EventHandler<KeyEvent> {
        override fun handle(event: KeyEvent) {
            shortcutHandler(event)
        }
    }

    private var rebuildRequested = false

    private val tabParentage = mutableListOf<Pair<WeakReference<Tab>, WeakReference<Tab>>>()
    private var delayedSelectedTab: Tab? = null

    /**
     * Global keyboard shortcuts
     */
    private val commands = Commands().apply {
        with(FeaturefulActions) {
            CLOSE_DOCKS {
                findAndReplace.commands.fire(FindAndReplaceActions.CLOSE)
                harbour.docks.forEach { it.visible = false }
                state.status = ""
            }

            FILE_SAVE {
                val tab = state.currentTab
                if (tab is Savable) tab.save()
            }.disable(state.notSavableTabProperty)

            EDIT_FIND {
                findAndReplace.commands.fire(FindAndReplaceActions.SHOW_FIND)
            }

            EDIT_REPLACE {
                findAndReplace.commands.fire(FindAndReplaceActions.SHOW_REPLACE)
            }

            EDIT_GOTO {
                findAndReplace.commands.fire(FindAndReplaceActions.SHOW_GOTO_DIALOG)
            }

            TAB_CLOSE {
                state.currentTab?.requestClose()
            }.disable(state.noTabsProperty)

            TAB_REOPEN {
                lastClosedTab?.let {
                    // This is cleared before re-adding, so TAB_REOPEN becomes disabled and the
                    // same tab can't be added twice.
                    lastClosedTab = null
                    tabPane.tabs.add(it)
                    tabPane.selection.selectedItem = it
                }
            }.disable(lastClosedTabProperty.isNull())
            FEATURES_RELOAD {
                reload()
            }
        }
        attachTo(borderPane)
    }

    init {
        stage.title = Settings.projectFolder.name + " - Featureful (${Settings.projectFolder})"
        stage.scene = createScene()

        stage.onCloseRequested { event ->
            // Ask to save modified tabs before closing
            SaveTabsDialog(tabPane.tabs).promptIfNeeded(event) {
                // Tabs are cleared only after the dialog allows the close.
                tabPane.tabs.clear()
                stage.close()
            }
        }

        state.followFocusTextArea(stage.scene!!)
        tabPane.selection.selectedItemProperty.addChangeListener { _, _, tab ->
            // Clear the status each time a new tab is selected.
            state.status = ""

            // Update the list of [Context]s in the MainWindow
            contextsProperty.unbind() // Remove the old binding.
            if (tab is ContextsTab) {
                contextsProperty.bindTo(tab.contextsProperty)
            } else {
                contexts = listOf()
            }

            // Give focus to the new tab.
            val behaviour = (tab as? ContainerTab)?.behaviour
            if (behaviour == null) {
                // If no behaviour has been registered to handle focus, then set the focus on the top node in the content
                tab?.content?.requestFocus(true)
            } else {
                behaviour.focus()
            }
        }

        // Any change of contexts, including a tab switch, rebuilds the menus, toolbars and
        // shortcuts.
        contextsProperty.addListener {
            requestRebuild()
        }

        borderPane.addEventHandler(EventType.KEY_PRESSED, keyPressHandler)

        /**
         * When a tab is opened in response to an action in a parent tab (e.g. the user presses enter on a filename),
         * then the new tab takes focus. The new tab may close itself.
         * We therefore need to restore focus back to the parent tab.
         * This section of code finds parent-child tabs, and returns focus when the child is closed.
         * Note : A tab can have more than ONE parent.
         */
        tabPane.tabs.addChangeListener { _, c ->

            var currentTab: Tab? = tabPane.selection.selectedItem

            // Every tab added while another tab is selected records that tab as its parent. A tab
            // added when nothing is selected gets no parent.
            if (c.isAddition && currentTab != null) {
                c.added.forEach { added ->
                    tabParentage.add(Pair(WeakReference(added), WeakReference(currentTab)))
                }
            }
            if (c.isRemoval) {
                c.removed.let { removed ->
                    if (removed.size == 1) {

                        val removedTab = removed.first()
                        // A tab moved to a dock lets go of its content first, and is not a closed tab.
                        if (removedTab.content != null) {
                            lastClosedTab = removedTab
                        }
                        val forwardReference = tabParentage.firstOrNull { it.first.get() === removedTab }

                        // Focus is returned to the parent only when the closed tab was the settled
                        // selection. Closing a background tab therefore never moves the selection.
                        // Removals of several tabs at once are ignored.
                        if (removedTab === delayedSelectedTab && forwardReference != null) {
                            tabParentage.remove(forwardReference)
                            val parentTab = forwardReference.second.get()
                            if (parentTab != null && tabPane.tabs.contains(parentTab)) {
                                tabPane.selection.selectedItem = parentTab
                            }
                        }
                    }
                }
            }
            // Pairs whose child or parent has been garbage collected are pruned on every change.
            // The weak references let closed tabs be collected even though this list still names
            // them.
            tabParentage.removeIf { it.first.get() == null || it.second.get() == null }
        }
        /**
         * Keeps track of the selected tab once the selection has settled, so that when a tab closes,
         * the tab which was last selected is still known.
         */
        tabPane.selection.selectedItemProperty.addChangeListener { _, _, newTab ->
            Platform.runLater {
                // This is deferred so that, while a removal is being processed, this still holds
                // the tab that was selected before the tab pane changed its selection in response.
                delayedSelectedTab = newTab
            }
        }

        stage.onCloseRequested {
            // Remember the size for next session
            stage.scene?.let {
                val preferences = Preferences.userNodeForPackage(javaClass)
                // The sizes are truncated to whole pixels.
                preferences.putInt("sceneWidth", it.width.toInt())
                preferences.putInt("sceneHeight", it.height.toInt())
                preferences.putBoolean("maximized", stage.maximized)
            }
        }
    }

    private fun createScene(): Scene {

        val preferences = Preferences.userNodeForPackage(this::class.java)
        // Defaults of 1000 by 800 are used until a size has been saved on close.
        val width = preferences.getInt("sceneWidth", 1000)
        val height = preferences.getInt("sceneHeight", 800)
        return scene(width, height) {
            root = borderPane.apply {
                top = vBox {
                    fillWidth = true
                    +menuBar
                    +toolBar
                    +FindBar(findAndReplace)
                    +ReplaceBar(findAndReplace)
                }
                center = harbour
                bottom = statusBar
            }
        }
    }

    private fun shortcutHandler(event: KeyEvent) {
        // Ignore normal key presses, as these are used for typing (with a few exceptions).
        if (event.key < Key.ESCAPE && !(event.isAltDown || event.isControlDown || event.isSuperDown)) return

        val matches = mutableListOf<Actionable>()
        // Each feature appears once, because shortcutFeatures is a set, even though
        // rememberShortcuts is called for the same features from several build steps.
        shortcutFeatures.forEach { feature ->
            feature.shortcut?.let {
                if (event.matches(it)) {
                    matches.add(feature)
                }
            }
        }
        // A single match fires and consumes the event. With no match the event is left for other
        // handlers.
        if (matches.size == 1) {
            // Found a unique shortcut match, so consume the event
            matches[0].fire()
            event.consume()
        }
        // Ambiguous shortcuts are consumed without firing any of them.
        if (matches.size > 1) {
            // More than one keyboard shortcut found, so consume, not sure what else to do!
            HelperFunctions.printInfo("MainWindow. Multiple matching features for $event")
            event.consume()
        }
    }

    fun reload() {
        state.status = "Reloading scripts"
        // Compilation runs later, after the "Reloading scripts" status has been set.
        Platform.runLater {
            val millis = Date().time
            if (Scripts.compileComponents(state)) {
                // The elapsed milliseconds are shown in seconds, e.g. 1234 ms gives "Reload time
                // 1.2s". The timing message is set only when compileComponents returns true.
                state.status = "Reload time ${((Date().time - millis) / 1000.0).toOneDecimalPlace()}s"
            }
        }
        // The rebuild is queued after the compile, so it uses the freshly compiled
        // Scripts.components.
        requestRebuild()
    }

    /**
     * Expensive operation which rebuilds the menu, toolboxes and keyboard shortcuts.
     * It is scheduled for later, and most importantly, after all changes to the observed
     * properties have taken place. This prevents duplicate calls to rebuildNow().
     */
    private fun requestRebuild() {
        // The flag makes repeated requests collapse into one rebuild. The first queued rebuildNow
        // clears it, and any later queued calls return early.
        rebuildRequested = true
        Platform.runLater { rebuildNow() }
    }

    private fun rebuildNow() {
        // Several runLater calls may be queued by one burst of property changes. Only the first
        // does the work.
        if (!rebuildRequested) return

        rebuildRequested = false

        menuBar.items.clear()
        toolBar.items.clear()
        statusBar.items.clear()
        shortcutFeatures.clear()

        menusByName.clear()
        toolbarSections.forEach { section -> section.clear() }
        statusBarSections.forEach { section -> section.clear() }

        val components = Scripts.components

        // Global contexts are built first, so their items lead each menu and toolbar section,
        // ahead of those of the selected tab's contexts.
        globalContexts.forEach { context ->
            components
                .mapNotNull { it.featureSetForContextType(context.type) }
                .sorted()
                .forEach { featureSet ->
                    buildMenuBar(featureSet.menus(), context)
                    buildToolBar(toolBar, toolbarSections, featureSet.toolbar(), context)
                    buildToolBar(statusBar, statusBarSections, featureSet.statusBar(), context)
                    rememberShortcuts(featureSet.shortcuts(), context)
                }
        }

        contexts.forEach { context ->
            components
                .mapNotNull { it.featureSetForContextType(context.type) }
                .sorted()
                .forEach { featureSet ->
                    buildMenuBar(featureSet.menus(), context)
                    buildToolBar(toolBar, toolbarSections, featureSet.toolbar(), context)
                    buildToolBar(statusBar, statusBarSections, featureSet.statusBar(), context)
                    rememberShortcuts(featureSet.shortcuts(), context)
                }
        }
        assembleToolbar(toolBar, toolbarSections)
        assembleToolbar(statusBar, statusBarSections)
        assembleMenuBar()
    }

    private fun rememberShortcuts(features: List<Feature>, context: Context) {
        features.forEach { feature ->
            if (feature.isApplicableTo(context)) {
                if (feature is Actionable && feature.shortcut != null) {
                    shortcutFeatures.add(feature)
                }
                if (feature is MenuFeature) {
                    rememberShortcuts(feature.featureList, context)
                }
            }
        }
    }

    private fun buildMenuBar(menuFeatures: List<MenuFeature>, context: Context) {
        // MenuItems are associated with the menu, but we need to use the context to filter the list of MenuItems.
        // The [Menu]s are not permanent; they are created afresh each time the menu bar is assembled.
        menuFeatures.forEach { menuFeature ->
            if (menuFeature.isApplicableTo(context)) {

                val applicableFeatures = menuFeature.featureList.filter {
                    it.isApplicableTo(context)
                }

                // A menu with no applicable items is never created, so empty menus don't appear.
                if (applicableFeatures.isNotEmpty()) {

                    var menuItems = menusByName[menuFeature.label]
                    if (menuItems == null) {
                        menuItems = mutableListOf()
                        menusByName[menuFeature.label] = menuItems
                    } else {
                        // A second feature set contributing to a menu with the same label is
                        // appended after a Separator, not in a separate menu.
                        menuItems.add(Separator())
                    }
                    // Only MenuItemFeatures become items. Other applicable features still
                    // contribute their shortcuts.
                    menuItems.addAll(applicableFeatures.filterIsInstance<MenuItemFeature>().map { it.menuItem() })

                    rememberShortcuts(applicableFeatures, context)
                }
            }
        }

    }

    /**
     * Build the toolbar (or status bar), split into 3 sections. The spacer feature is used to separate featureLists into sections.
     * The featuresList may contain features which aren't applicable.
     */
    private fun buildToolBar(
        toolBar: ToolBar,
        sections: List<MutableList<Node>>,
        featureList: List<Feature>,
        context: Context
    ) {
        if (featureList.isNotEmpty()) {
            var sectionIndex = 0
            var section = sections[sectionIndex]

            if (section.isNotEmpty()) {
                // Add a separator between sets of features.
                // No need to store these explicitly, as they are re-calculated each time.
                section.add(Separator())
            }

            val applicableFeatures = featureList
                .filter { it.isApplicableTo(context) }
                .filterIsInstance<ToolBarItemFeature>()

            applicableFeatures
                .forEach { feature ->
                    if (feature === SpacerFeature) {
                        // Only two spacers split the bar into its three sections. Any further
                        // SpacerFeature is dropped, and later items stay in the last section.
                        if (sectionIndex < 2) {
                            sectionIndex++
                            section = sections[sectionIndex]
                        }
                    } else {
                        section.add(feature.toolBarItem())
                    }
                }
            rememberShortcuts(applicableFeatures, context)
        }
    }

    private fun assembleMenuBar() {
        menuBar.items.clear()
        val menuOrder = Registry.menuOrder
        // Labels listed in Registry.menuOrder come first, in that order.
        menuOrder.forEach { label ->
            menusByName[label]?.let { items ->

                val menu = Menu(label)
                menu.items.addAll(items)
                menuBar.items.add(menu)
            }
        }

        // Remaining menus follow in the order they were first added, because mutableMapOf keeps
        // insertion order.
        menusByName.forEach { (label, items) ->
            if (!menuOrder.contains(label)) {
                val menu = Menu(label)
                menu.items.addAll(items)
                menuBar.items.add(menu)
            }
        }
    }

    /**
     * Place the 3 sections of the toolbar/status bar, placing expanding spacers between them.
     */
    private fun assembleToolbar(bar: ToolBar, sections: List<List<Node>>) {

        bar.items.clear()
        bar.items.apply {
            // Section 0 sits at the start, section 1 between the two expanding spacers, and
            // section 2 at the end.
            addAll(sections[0])
            add(spacer())
            addAll(sections[1])
            add(spacer())
            addAll(sections[2])
        }
    }

    fun popupMenuForContexts(contexts: List<Context>) : PopupMenu {
        val multipleContexts = contexts.size > 1
        val components = Scripts.components

        return popupMenu {
            contexts.forEach { context ->
                val contextTypeLabel = menuItem(context.type) { disabled = true }
                // The disabled context-type heading is shown only when there are several contexts.
                if (multipleContexts) {
                    +contextTypeLabel
                }

                components
                    .mapNotNull { it.featureSetForContextType(context.type) }
                    .sorted()
                    .forEach { featureSet ->

                        featureSet.contextMenu()
                            .filterIsInstance<MenuItemFeature>()
                            .forEach { feature ->
                                if (!(feature is SeparatorFeature && items.lastOrNull() is Separator)) {

                                    if (feature.isApplicableTo(context)) {
                                        +feature.menuItem()
                                    }
                                }
                            }
                    }
                // A heading with no items after it is removed again.
                if (items.lastOrNull() === contextTypeLabel) {
                    items.removeLast()
                }

                // One Separator divides consecutive contexts. The trailing one is removed below.
                if (items.lastOrNull() !is Separator) {
                    +Separator()
                }
            }
            if (items.lastOrNull() is Separator) {
                items.removeLast()
            }
        }
    }


    /**
     * Must be called from the GUI thread.
     */
    fun newTab(tab: Tab) {
        tabPane.tabs.add(tab)
        tabPane.selection.selectedItem = tab
    }

    fun save() {
        (tabPane.selection.selectedItem as? Savable)?.save()
    }

    fun saveAll() {
        tabPane.tabs.forEach {
            if (it is Savable) it.save()
        }
    }

    fun findTabForContext(context: Context): ContextsTab? {
        // The first matching tab is selected and shown at the context. When no tab matches, the
        // selection is unchanged and null is returned.
        tabPane.tabs.forEach { tab ->
            if (tab is ContextsTab && tab.contains(context)) {
                tabPane.selection.selectedItem = tab
                tab.display(context)
                return tab
            }
        }
        return null
    }

    fun jumpToError(e: Exception) {
        if (e is FeatherException) {
            val file = File(e.position.script.name)
            // Feather positions are 1-based and TextPosition is 0-based, so row 3, column 1
            // becomes TextPosition(2, 0).
            val position = TextPosition(e.position.row - 1, e.position.column - 1)
            val container = HelperFunctions.openFile(file)

            // This is deferred so that the opened tab has been selected and state.textArea follows
            // it before the caret is moved.
            Platform.runLater {
                container?.focus()
                state.textArea?.moveCaretAndAnchor(position)
                state.textArea?.scrollToCaret()
            }
        }
    }

    /**
     * This is initialised after the init block. It is only read from rebuildNow, which always runs
     * via Platform.runLater after construction.
     */
    private val toolbarSections: List<MutableList<Node>> = listOf(mutableListOf(), mutableListOf(), mutableListOf())

    private val statusBarSections: List<MutableList<Node>> = listOf(mutableListOf(), mutableListOf(), mutableListOf())

    private val menusByName = mutableMapOf<String, MutableList<Node>>()

}
