/*
 * Starts the program once on a folder whose only script does not compile, then runs the tests in a
 * fixed order, as each relies on the script text and loaded components the one before left. Reads
 * of the window and Scripts go through onGlok so they happen on the Glok thread, and reload()
 * waits for queued work to finish before anything is checked.
 */
package uk.co.ixrerix.featureful

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.settle
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.featureful.gui.FallbackTextEditor
import uk.co.ixrerix.featureful.gui.FallbackTextEditorBehaviour
import uk.co.ixrerix.glok.control.TextPosition

/**
 * Reloading when scripts fail or are missing: a script that does not compile (at the start and on a reload), and no scripts at all.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ScriptErrorTest {

    companion object {
        // The unknown name is on row 2, column 13.
        private const val BROKEN = "class Broken : SimpleComponent() {\n    val x = nothingHere\n}\n"
        private const val GOOD = "class Good : SimpleComponent()\n"

        lateinit var script: File

        @JvmStatic
        @BeforeAll
        fun start() {
            // notes.txt gives the last test a plain file to open once the fallbacks are back.
            val folder = ProgramDriver.start(mapOf(".featureful/Broken.feather" to BROKEN, "notes.txt" to "notes"))
            script = File(folder, ".featureful/Broken.feather")
        }
    }

    private val status get() = mainWindow.state.status

    private fun reload() {
        // The reload is queued on the Glok thread; settle then lets the tasks it queues run.
        onGlok { mainWindow.reload() }
        settle()
    }

    @Test
    @Order(1)
    fun `a compile error shows Failed in the status, gives the fallbacks and opens the script at the error`() {
        onGlok {
            assertTrue(status.startsWith("Failed : ") && "nothingHere" in status, status)
            // After the failure, FallbackTextEditor is the only component loaded.
            assertEquals(listOf(FallbackTextEditor::class.java), Scripts.components.map { it.javaClass })
            assertNotNull(HelperFunctions.findDock("FEAT_PLACES"))
            val behaviour = (mainWindow.tabPane.selection.selectedItem as ContainerTab).behaviour as FallbackTextEditorBehaviour
            assertEquals(script.canonicalFile, behaviour.file!!.canonicalFile)
            // TextPosition counts from zero, so row 2, column 13 becomes (1, 12).
            assertEquals(TextPosition(1, 12), mainWindow.state.textArea!!.caretPosition)
        }
    }

    @Test
    @Order(2)
    fun `a failed reload keeps the running components, and a reload without scripts gives the fallbacks`() {
        script.writeText(GOOD)
        reload()
        val good = onGlok { Scripts.components.single() }
        // The fixed script loads a single component named Good.
        assertEquals("Good", good.javaClass.simpleName)

        script.writeText(BROKEN)
        reload()
        onGlok {
            assertTrue(status.startsWith("Failed : "), status)
            // The same Good instance is still loaded, not a fresh one.
            assertSame(good, Scripts.components.single())
        }

        script.delete()
        reload()
        onGlok {
            // With the script gone, the reload succeeds and the status shows a reload time instead
            // of Failed.
            assertTrue(status.startsWith("Reload time"), status)
            assertEquals(listOf(FallbackTextEditor::class.java), Scripts.components.map { it.javaClass })
            val notes = File(Settings.projectFolder, "notes.txt")
            // The fallback editor opens an ordinary file such as notes.txt.
            assertTrue(HelperFunctions.openFile(notes)?.behaviour is FallbackTextEditorBehaviour)
        }
    }
}
