/*
 * Checks what two component scripts make of the running program, driven through ProgramDriver.
 * MAIN registers menus, tool bar and status bar items, shortcuts, file types, context menus,
 * runner prefixes, a regex flavour and behaviours. other(menu) adds one more Alpha item and a menu
 * of its own. All the tests share the one program started in start, so the tab count, the status
 * and the tool bar order carry over from one test to the next. Window work runs inside onGlok, and
 * settle follows each step that opens a tab. Pressing an item is checked by reading the status it
 * writes.
 */
package uk.co.ixrerix.featureful

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.press
import uk.co.ixrerix.featureful.ProgramDriver.settle
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.behaviour.tree.TreeBehaviour
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ColorButton
import uk.co.ixrerix.glok.control.Labelled
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.theme.Tantalum

/**
 * Menus, tool bars, shortcuts, opening files, popups, the Registry and reloading, through two component scripts,
 * compiled once at the program's start.
 * The tests run in order: the menus are checked before any tab is open, the reload comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ScriptsTest {

    /**
     * Shared by every test: the script texts, and the project folder made once by start before the
     * first test.
     */
    companion object {
        // No '$' in the scripts: the program's status and a log file record what they do.
        private val MAIN = """
            import java.io.File
            import uk.co.ixrerix.feather.runtime.Function as Fn

            fun log(text: String) = File(Settings.projectFolder, "log.txt").appendText(text + "\n")
            fun status(text: String) { Featureful.mainWindow.state.status = text }

            class WordTree(context: Context) : TreeBehaviour("tree", context) {
                init { root = TreeItem("root", Context("Word", "treeword")) }
            }

            class Main : SimpleComponent() {
                var shown = 0
                val more = object : Fn<List<Feature>, Void, Void, Void, Void, Void, Void, Void, Void, Void> {
                    override fun invoke(): List<Feature> { shown++; return listOf(Action("shown " + shown) {}) }
                }
                fun runner(name: String, accept: Boolean) = object : Fn<Boolean, String, Void, Void, Void, Void, Void, Void, Void, Void> {
                    override fun invoke(a1: String): Boolean { status(name + ":" + a1); return accept }
                }

                override fun register() {
                    log("register")
                    Registry.setMenuOrder(5, "Alpha", "Zeta")
                    Registry.setMenuOrder(5, "Zeta", "Alpha")
                    Registry.setMenuOrder(4, "Alpha", "Zeta")
                    registerFileExtension("note", "application/x-note")
                    registerMimeTypeContextTypes("application/x-note", "Note")
                    registerFileExtension("tree", "application/x-tree-file")
                    registerMimeTypeContextTypes("application/x-tree-file", "TreeFile")
                    registerContextType("Note")
                    registerContextType("TreeFile")
                    Registry.registerRunnerPrefix("go", "Go", runner("go", true))
                    Registry.registerRunnerPrefix("g", "G", runner("g", true))
                    Registry.registerTextToContexts(object : TextToContexts {
                        override fun caretToContexts(sourceContexts: List<Context>, line: String, column: Int) =
                            listOf(Context("Word", line.substringBefore(' ')))
                    })
                    object : AbstractJavaRegexFlavour() { override val flavour get() = "script" }.register()

                    addFeatures(Context.NONE).apply {
                        menus.add(MenuFeature("Alpha", Action("A1") { status("A1") }, SeparatorFeature, Action("A2") { status("A2") }))
                        menus.add(MenuFeature("Zeta", Action("Z1") { status("Z1") }))
                        toolbar.add(Action("T1") { status("T1") })
                        toolbar.add(SeparatorFeature)
                        toolbar.add(OpenContextFeature("Open b", Context("Note", File(Settings.projectFolder, "b.note"))))
                        toolbar.add(MenuFeature("More").onDemand(more))
                        toolbar.add(Action("Split") { status("split") }.split().onDemand(more))
                        toolbar.add(StringFeature("") { text -> status("ran " + text) })
                        toolbar.add(TextFeature("Fixed", "tip"))
                        toolbar.add(SpacerFeature)
                        toolbar.add(StatusMessageFeature)
                        toolbar.add(SpacerFeature)
                        toolbar.add(TextPositionFeature)
                        toolbar.add(AccentColorFeature)
                        statusBar.add(TextFeature("Ready"))
                        shortcuts.add(Action("Unique") { status("unique") }.shortcut(Key.U.control()))
                        shortcuts.add(Action("K1") { status("K1") }.shortcut(Key.K.control()))
                        shortcuts.add(Action("K2") { status("K2") }.shortcut(Key.K.control()))
                    }
                    addFeatures("Word").contextMenu.add(ContextAction("Look up", "Word") { c -> status("word " + c.value) })
                    addFeatures("Note").apply {
                        contextMenu.add(ContextAction("Show doc", "Note") { c -> status("doc " + (c.value as File).name) })
                        contextMenu.add(SeparatorFeature)
                        val onlyB = object : Fn<Boolean, Context, Void, Void, Void, Void, Void, Void, Void, Void> {
                            override fun invoke(a1: Context) = (a1.value as File).name.startsWith("b")
                        }
                        menus.add(MenuFeature("Doc", ContextAction("Name", "Note") { c -> status("name " + (c.value as File).name) },
                            ApplicableFeature(ContextAction("Only b", "Note") { c -> status("only " + (c.value as File).name) }
                                .shortcut(Key.J.control()), onlyB)))
                    }
                }

                override fun applicationStart() = log("applicationStart")
                override fun start() = log("start")
                override fun stop() = log("stop")

                override fun createBehaviourForContext(context: Context): Behaviour? = when (context.type) {
                    "Note" -> TextBehaviour("", context).apply { file = context.value as File; load(context.value as File) }
                    "TreeFile" -> WordTree(context)
                    else -> null
                }
            }
        """.trimIndent()

        /**
         * Builds the second script, whose menu name also gives a runner prefix in lower case, so
         * "Beta" registers the prefix "beta". The last test rewrites the file with "Gamma" to see
         * the reload replace both the menu and the prefix.
         */
        private fun other(menu: String) = """
            import uk.co.ixrerix.feather.runtime.Function as Fn

            class Other : SimpleComponent() {
                override fun register() {
                    Registry.registerRunnerPrefix("${menu.lowercase()}", "$menu", object : Fn<Boolean, String, Void, Void, Void, Void, Void, Void, Void, Void> {
                        override fun invoke(a1: String) = true
                    })
                    addFeatures(10f).apply {
                        menus.add(MenuFeature("Alpha", Action("B1") {}))
                        menus.add(MenuFeature("$menu", Action("B2") {}))
                    }
                }
            }
        """.trimIndent()

        /**
         * Set by start before any test runs; every file the tests open or read lies in it.
         */
        lateinit var folder: File

        @JvmStatic
        @BeforeAll
        fun start() {
            // The scripts go under .featureful/ in the project folder. a.note has two lines, and
            // its first word, "hello", is what the text popup looks up. c.tree is empty because
            // the tree comes from WordTree, not from the file.
            folder = ProgramDriver.start(mapOf(
                ".featureful/Main.feather" to MAIN, ".featureful/Other.feather" to other("Beta"),
                "a.note" to "hello world\nsecond line", "b.note" to "bee", "c.tree" to ""))
        }
    }

    /**
     * Read anew on each use and only inside onGlok, so it always reflects the latest action.
     */
    private val status get() = mainWindow.state.status
    /**
     * Casts the selected tab, so it throws if no ContainerTab is selected.
     */
    private val selectedTab get() = mainWindow.tabPane.selection.selectedItem as ContainerTab

    /**
     * Gives a node's label, or its class name when it has no label or an empty one. A separator
     * therefore reads "Separator", the empty StringFeature field reads "TextField" and a spacer
     * reads "Pane".
     */
    private fun texts(nodes: List<Node>) = nodes.map { (it as? Labelled)?.text?.ifEmpty { null } ?: it.javaClass.simpleName }
    /**
     * Throws NoSuchElementException if no menu has the label, which fails the test.
     */
    private fun menu(label: String) = mainWindow.menuBar.items.map { it as Menu }.first { it.text == label }
    private fun menuLabels() = mainWindow.menuBar.items.map { (it as Menu).text }

    /**
     * Settles after opening so that the new or reselected tab is in place before any check.
     */
    private fun open(name: String) {
        onGlok { HelperFunctions.openFile(File(folder, name)) }
        settle()
    }

    /** A person's right click on [node]: the items of the popup menu shown. */
    private fun popup(node: () -> Node): List<Node> = onGlok {
        // Fires the popup trigger and reads the popup in one onGlok call; the !! fails the test if
        // no popup menu was shown.
        node().firePopupTrigger()
        PopupMenu.showing!!.items.toList()
    }

    /**
     * Presses the first MenuItem with the label, skipping separators and other nodes, and returns
     * the status the item's action left.
     */
    private fun choose(items: List<Node>, label: String) = onGlok {
        items.filterIsInstance<MenuItem>().first { it.text == label }.press()
        status
    }

    @Test
    @Order(1)
    fun `menus, tool bar, status bar and shortcuts are built from the feature sets`() {
        onGlok {
            // Zeta comes before Alpha as a result of the script's three setMenuOrder calls. Beta,
            // from Other, comes last.
            assertEquals(listOf("Zeta", "Alpha", "Beta"), menuLabels())
            val alpha = menu("Alpha").items
            // Other's B1 comes first, followed by a separator that neither script added, and then
            // Main's A1, separator and A2.
            assertEquals(listOf("B1", "Separator", "A1", "Separator", "A2"), texts(alpha))
            (alpha[2] as MenuItem).press()
            // The press on A1 above set the status to "A1", which is why the StatusMessageFeature
            // shows "A1" at index 8. The unlabelled TextPositionFeature reads "Label" and each
            // SpacerFeature reads "Pane".
            assertEquals(listOf("T1", "Separator", "Open b", "More", "Split", "TextField", "Fixed", "Pane", "A1", "Pane", "Label",
                "ColorButton"), texts(mainWindow.toolBar.items))
            // Of these items, only "Ready" comes from the script's statusBar.
            assertEquals(listOf("Ready", "Pane", "Pane"), texts(mainWindow.statusBar.items))
            val t1 = mainWindow.toolBar.items[0]
            // An action's tooltip shows the action's own label, here "T1", as the one child of the
            // tooltip's scene root.
            assertEquals(listOf("T1"), texts(t1.tooltip!!.show(t1, 0f, 0f)!!.scene!!.root!!.children))
        }
        // Ctrl+U is bound to one action only, so the key runs it.
        val unique = press(Key.U, control = true)
        assertTrue(unique.isConsumed)
        assertEquals("unique", onGlok { status })
        // Ctrl+K is bound to both K1 and K2. The key is consumed, but neither action runs, so the
        // status stays "unique".
        val ambiguous = press(Key.K, control = true)
        assertTrue(ambiguous.isConsumed)
        assertEquals("unique", onGlok { status })
    }

    @Test
    @Order(2)
    fun `opening a file makes the registered component's behaviour in a tab, or selects the tab holding it`() {
        // Counts the tabs already open so the checks do not depend on earlier tests.
        val before = onGlok { mainWindow.tabPane.tabs.size }
        open("a.note")
        open("b.note")
        onGlok {
            assertEquals(before + 2, mainWindow.tabPane.tabs.size)
            assertEquals("b.note", selectedTab.text)
            assertTrue(selectedTab.behaviour is TextBehaviour)
            // The file's extension maps to the MIME type and then to the context type Note, and
            // the context's value is the File itself.
            assertEquals(listOf(Context("Note", File(folder, "b.note"))), selectedTab.contexts)
        }
        // Opening a file that already has a tab selects that tab instead of adding another.
        open("a.note")
        onGlok {
            assertEquals(before + 2, mainWindow.tabPane.tabs.size)
            assertEquals("a.note", selectedTab.text)
        }
    }

    @Test
    @Order(3)
    fun `right clicks on a tab, on text and on a tree cell show the popup menus of their contexts`() {
        open("a.note")
        val onTab = popup { selectedTab }
        // The tab's popup has Dock and a separator ahead of the Note items. The SeparatorFeature
        // the script adds after "Show doc" does not appear in the list.
        assertEquals(listOf("Dock", "Separator", "Show doc"), texts(onTab))
        assertEquals("doc a.note", choose(onTab, "Show doc"))

        // The script's TextToContexts turns the caret's line "hello world" into Word "hello".
        // Word's context menu then gives "Look up", whose action writes "word hello".
        val onText = popup { (selectedTab.behaviour as TextBehaviour).view!!.textArea }
        assertEquals(listOf("Look up"), texts(onText))
        assertEquals("word hello", choose(onText, "Look up"))

        open("c.tree")
        // The first cell is the root item, whose context is Word "treeword", set by WordTree's
        // init.
        val onCell = popup { (selectedTab.behaviour as TreeBehaviour).view!!.tree.children[0] }
        assertEquals("word treeword", choose(onCell, "Look up"))
    }

    @Test
    @Order(4)
    fun `the other features do their parts`() {
        open("a.note")
        // A snapshot of the tool bar nodes. The indices below follow the order checked in the
        // first test: 2 Open b, 3 More, 4 Split, 5 the text field, 6 Fixed, 8 the status message,
        // 10 the text position and 11 the color button.
        val bar = onGlok { mainWindow.toolBar.items.toList() }
        onGlok {
            mainWindow.state.status = "hello"
            // The StatusMessageFeature label follows the status as soon as it is set.
            assertEquals("hello", (bar[8] as Labelled).text)
            (selectedTab.behaviour as TextBehaviour).moveTo(1, 2)
            assertEquals("2 : 3", (bar[10] as Labelled).text)
            (bar[11] as ColorButton).color = Color(1f, 0f, 0f)
            // Choosing a color on the AccentColorFeature button sets Tantalum's accent color.
            assertEquals(Color(1f, 0f, 0f), Tantalum.accentColor)
            // TextFeature's second argument becomes the text of a TextTooltip.
            assertEquals("tip", ((bar[6] as Labelled).tooltip as TextTooltip).text)

            (bar[3] as MenuButton).show()
            (bar[3] as MenuButton).show()
            // `more` rebuilds the items on every show, and its counter lives in the component. Two
            // shows leave only "shown 2", and the Split button below, built with the same `more`,
            // continues the count at "shown 3".
            assertEquals(listOf("shown 2"), texts((bar[3] as MenuButton).items))
            (bar[4] as MenuButton).show()
            assertEquals(listOf("shown 3"), texts((bar[4] as MenuButton).items))
            (bar[4] as MenuButton).press()
            // Pressing the split button runs its own action rather than opening its menu.
            assertEquals("split", status)
            // While a.note is selected, the ApplicableFeature's test onlyB is false, so "Only b"
            // is missing from Doc.
            assertEquals(listOf("Name"), texts(menu("Doc").items))

            (bar[5] as TextField).text = "abc"
            // Focused so that the Enter below reaches the field.
            bar[5].requestFocus()
        }
        // Enter runs the StringFeature's action with the field's text, "abc".
        press(Key.ENTER)
        assertEquals("ran abc", onGlok { status })
        // Ctrl+J belongs only to "Only b", which does not apply to a.note, so the key is not
        // consumed and nothing runs.
        assertFalse(press(Key.J, control = true).isConsumed)
        assertEquals("ran abc", onGlok { status })

        // The OpenContextFeature button opens b.note's Note context, and settle waits for its tab.
        onGlok { (bar[2] as Button).press() }
        settle()
        onGlok {
            assertEquals("b.note", selectedTab.text)
            // With b.note selected, onlyB holds, so "Only b" appears and its Ctrl+J is live.
            assertEquals(listOf("Name", "Only b"), texts(menu("Doc").items))
        }
        press(Key.J, control = true)
        assertEquals("only b.note", onGlok { status })
    }

    @Test
    @Order(5)
    fun `the scripts' runner prefixes, regex flavour, text-to-contexts and context types reach the Registry`() {
        onGlok {
            // Prefixes are listed in prefix order, not the order of registration: the script
            // registers "go" before "g".
            assertEquals(listOf("beta", "g", "go"), Registry.listRunnerPrefixes().map { it.prefix })
            // "go home" picks "go" over the shorter "g". Its runner receives the text after the
            // prefix with the space included, so name + ":" + " home" gives "go: home".
            assertTrue(Registry.invokeRunnerPrefix("go home"))
            assertEquals("go: home", status)
            val flavour = Registry.findRegexFlavour("script")!!
            // With these flag arguments the dot in "a.b" matches only a literal dot, so "axb"
            // fails to match.
            assertTrue(flavour.pattern("a.b", false, true, false)!!.matcher("a.b").matches())
            assertFalse(flavour.pattern("a.b", false, true, false)!!.matcher("axb").matches())
            val contexts = mutableListOf<Context>()
            // The script's TextToContexts ignores the column and takes the text before the first
            // space, so column 5 of "one two" still gives "one".
            Registry.contextsForCaretPosition(emptyList(), "one two", 5, contexts)
            assertEquals(listOf(Context("Word", "one")), contexts)
            assertTrue(Registry.createBehaviour(Context("TreeFile", File(folder, "c.tree"))) is TreeBehaviour)
            // The component returns no behaviour for a Word context, so createBehaviour returns
            // null.
            assertNull(Registry.createBehaviour(Context("Word", "one")))
        }
    }

    @Test
    @Order(6)
    fun `Ctrl+Shift+R compiles the scripts again, registers and starts the new components, applicationStart only once`() {
        val log = File(folder, "log.txt")
        // Only Main writes to the log. Its first start calls register, then applicationStart, then
        // start.
        assertEquals(listOf("register", "applicationStart", "start"), log.readLines())
        // A copy taken before the reload, so the new components can be compared with the old by
        // identity.
        val before = onGlok { Scripts.components.toList() }
        assertEquals(setOf("Main", "Other"), before.map { it.javaClass.simpleName }.toSet())
        // Renames Other's menu and prefix to Gamma, so the reload has a visible change to pick up.
        File(folder, ".featureful/Other.feather").writeText(other("Gamma"))
        // The system folder reaches the local scripts too, through "./": each is compiled once.
        onGlok { Settings.systemComponentsFolder = File(folder, "./.featureful") }

        // Ctrl+Shift+R triggers the reload.
        press(Key.R, control = true, shift = true)
        // The reload stops the old Main, then registers and starts the new one, and
        // applicationStart is not called a second time.
        assertEquals(listOf("register", "applicationStart", "start", "stop", "register", "start"), log.readLines())
        onGlok {
            assertEquals(2, Scripts.components.size)
            // Every component after the reload is a new instance.
            assertTrue(Scripts.components.none { it in before })
            assertTrue("Gamma" in menuLabels() && "Beta" !in menuLabels(), menuLabels().toString())
            // The removed component's runner prefix has gone with it.
            assertEquals(listOf("g", "gamma", "go"), Registry.listRunnerPrefixes().map { it.prefix })
            // The reload reports its time in the status.
            assertTrue(status.startsWith("Reload time"), status)
            assertNull(HelperFunctions.findDock("FEAT_PLACES"))
        }
    }
}
