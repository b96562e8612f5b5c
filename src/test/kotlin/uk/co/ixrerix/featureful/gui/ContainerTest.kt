/*
 * Tests a Container's history of behaviours and the toolbar and menu features that walk it, plus
 * popup menus built from contexts. At start, a component script adds split Back and Forward
 * buttons, a Go menu and two "Line"-context actions that write the context's value into the
 * status. The window tests open tabs through openTab and call ProgramDriver.settle outside onGlok
 * after GUI changes. The pure history test builds a bare Container and checks what its back,
 * forward, jump, add and replace calls return and leave behind.
 */
package uk.co.ixrerix.featureful.gui

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.docks.ContainerDock
import uk.co.ixrerix.glok.control.ButtonBase
import uk.co.ixrerix.glok.control.Labelled
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.scene.Node

/** A tab's history of behaviours, with Back and Forward features from a component script. */
class ContainerTest {

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() {
            // addFeatures("Line") ties the context menu item and the toolbar item to contexts
            // named Line; each handler receives the context c and writes its value into the
            // status, which later asserts read.
            ProgramDriver.start(mapOf(".featureful/History.feather" to """
                class History : SimpleComponent() {
                    override fun register() {
                        addFeatures().apply {
                            toolbar.add(BackSplitFeature("Back"))
                            toolbar.add(ForwardSplitFeature("Forward"))
                            menus.add(MenuFeature("Go", BackFeature("Back"), ForwardFeature("Forward")))
                        }
                        addFeatures("Line").apply {
                            contextMenu.add(ContextAction("Count", "Line") { c -> Featureful.mainWindow.state.status = "count " + c.value })
                            toolbar.add(ContextAction("Show", "Line") { c -> Featureful.mainWindow.state.status = "show " + c.value })
                        }
                    }
                }
            """.trimIndent()))
        }
    }

    /**
     * Anything not Labelled, such as a popup separator, becomes "-".
     */
    private fun labels(nodes: List<Node>) = nodes.map { (it as? Labelled)?.text ?: "-" }

    /**
     * Assumes openBehaviour selects the new tab, or the cast fails; the settle runs after leaving
     * onGlok.
     */
    private fun openTab(behaviour: TextBehaviour) = onGlok {
        HelperFunctions.openBehaviour(behaviour)
        mainWindow.tabPane.selection.selectedItem as ContainerTab
    }.also { ProgramDriver.settle() }

    @Test
    fun `Back and Forward step through a tab's history, and their split menus jump within it`() {
        val tab = openTab(TextBehaviour("One"))
        onGlok {
            tab.container.addBehaviour(TextBehaviour("Two"))
            tab.container.addBehaviour(TextBehaviour("Three"))
        }
        ProgramDriver.settle()
        onGlok {
            // The destructuring takes the first two split buttons in toolbar order.
            val (back, forward) = mainWindow.toolBar.items.filterIsInstance<SplitMenuButton>()
            assertEquals(listOf("Back", "Forward"), listOf(back.text, forward.text))
            // The tab's text follows the shown behaviour, here the newest of three.
            assertEquals("Three", tab.text)
            assertFalse(back.disabled)
            // At the newest entry there is nothing ahead, so Forward is disabled.
            assertTrue(forward.disabled)
            back.press()
            assertEquals("Two", tab.text)
            assertFalse(forward.disabled)

            forward.show()
            // The split menu lists the whole history, numbered from 1 with a leading space,
            // whatever the direction.
            assertEquals(listOf(" #1 One", " #2 Two", " #3 Three"), labels(forward.items))
            // With Two shown, only its entry has no graphic.
            assertEquals(listOf(true, false, true), forward.items.map { (it as MenuItem).graphic != null })
            (forward.items[0] as MenuItem).press()
            // Jumping to entry #1 shows One and disables Back, since nothing is behind it.
            assertEquals("One", tab.text)
            assertTrue(back.disabled)

            val go = mainWindow.menuBar.items.filterIsInstance<Menu>().single { it.text == "Go" }
            // The Go menu's items follow the same history state as the toolbar buttons.
            val (goBack, goForward) = go.items.filterIsInstance<MenuItem>()
            assertTrue(goBack.disabled)
            goForward.press()
            goForward.press()
            // Two forward steps from One reach the newest entry, Three.
            assertEquals("Three", tab.text)
            assertTrue(goForward.disabled)
            goBack.press()
            assertEquals("Two", tab.text)
        }
    }

    @Test
    fun `a container's history keeps the later behaviours until a new one is added`() = onGlok {
        val (a, b, c, d, e) = listOf("A", "B", "C", "D", "E").map { TextBehaviour(it) }
        val container = Container()
        // On an empty history, back returns false instead of moving.
        assertFalse(container.back())
        container.replaceBehaviour(a) // shown, but not kept
        assertSame(a, container.behaviour)
        // Neither list holds a, so replacing on an empty history kept nothing.
        assertEquals(emptyList<Any>(), container.backBehaviours() + container.forwardBehaviours())
        // Adding a again keeps it, giving the history a, b, c with c shown.
        listOf(a, b, c).forEach { container.addBehaviour(it) }
        assertTrue(container.canGoBack)
        assertFalse(container.canGoForward)
        assertFalse(container.forward())
        assertTrue(container.back())
        assertTrue(container.back())
        // The third back fails at a, the first entry.
        assertFalse(container.back())
        assertSame(a, container.behaviour)
        assertFalse(container.canGoBack)
        assertTrue(container.canGoForward)
        assertNull(b.container) // only the shown behaviour is attached
        assertSame(container, a.container)
        assertTrue(container.forward())
        assertEquals(listOf(a), container.backBehaviours())
        // With b shown, the lists hold what lies on each side of it, nearest last for back.
        assertEquals(listOf(c), container.forwardBehaviours())
        // jumpToHistory takes a 0-based absolute index: 3 and -1 are both out of range, so b stays
        // shown.
        container.jumpToHistory(3)
        container.jumpToHistory(-1)
        assertSame(b, container.behaviour)
        container.addBehaviour(d)
        // Adding d from b drops c, the only later entry, giving a, b, d.
        assertEquals(listOf(a, b), container.backBehaviours())
        assertEquals(emptyList<Any>(), container.forwardBehaviours())
        assertFalse(container.canGoForward)
        container.jumpToHistory(0)
        // After jumping to index 0, replace swaps a for e in place, so the history becomes e, b,
        // d.
        container.replaceBehaviour(e)
        assertSame(e, container.behaviour)
        assertEquals(listOf(b, d), container.forwardBehaviours())
        assertTrue(container.forward())
        assertTrue(container.back())
        // Going forward and back returns to e, not a, confirming the replacement.
        assertSame(e, container.behaviour)
    }

    @Test
    fun `the menu of a dock with contexts moves the dock items under Move, then Close, then the contexts' items, for the dock's context`() {
        // The tab's behaviour carries the Line context, so its popup gains the Count item.
        val tab = openTab(TextBehaviour("Lines", Context("Line", "abc")))
        onGlok {
            tab.firePopupTrigger()
            // The tab popup has Dock, a separator, then the context item.
            assertEquals(listOf("Dock", "-", "Count"), labels(PopupMenu.showing!!.items))
            (PopupMenu.showing!!.items.first() as MenuItem).press()
        }
        val other = TextBehaviour("Others", Context("Line", "xyz"))
        // A second tab with value xyz is now selected while the first sits in a dock.
        openTab(other)
        onGlok {
            // A selection's context has no items here, so the right click shows nothing.
            other.insert(0, 0, "some text")
            other.view!!.selectTo(0, 4)
            other.view!!.textArea.firePopupTrigger()
            assertNull(PopupMenu.showing)
            // The toolbar action uses the selected tab's context, xyz.
            mainWindow.toolBar.items.filterIsInstance<ButtonBase>().single { it.text == "Show" }.press()
            assertEquals("show xyz", mainWindow.state.status)

            // Found by the identity of the first tab's container.
            val dock = mainWindow.harbour.docks.filterIsInstance<ContainerDock>().single { it.container === tab.container }
            dock.titleBar.firePopupTrigger()
            (PopupMenu.showing!!.items.last() as MenuItem).press()
            // The dock title bar's last item used the dock's own context, abc, not the selected
            // tab's xyz.
            assertEquals("count abc", mainWindow.state.status)
            // The popup's contexts are cleared once the item has run.
            assertNull(mainWindow.popupContexts)
            dock.titleBar.firePopupTrigger()
            val items = PopupMenu.showing!!.items
            // The dock's own items sit under Move, with Close beside it.
            assertEquals(listOf("Move", "Close", "-", "Count"), labels(items))
            val move = items.first() as SubMenu
            assertEquals("Undock", labels(move.items).first())
            // Undock leads the Move submenu, and Close is not repeated there.
            assertFalse("Close" in labels(move.items))
            (items[1] as MenuItem).press()
            assertFalse(dock in mainWindow.harbour.docks)
            // Closing the dock leaves its container holding its behaviour.
            assertNotNull(dock.container.behaviour)
        }
    }
}
