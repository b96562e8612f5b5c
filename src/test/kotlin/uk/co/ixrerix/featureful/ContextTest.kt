/*
 * Checks Context equality and how HelperFunctions.contextsForFile picks a file's context types,
 * registering extensions and mime types in the shared Registry as it goes, so each later assertion
 * also sees every earlier registration.
 */
package uk.co.ixrerix.featureful

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.HelperFunctions.contextsForFile
import uk.co.ixrerix.featureful.HelperFunctions.registerFileExtension
import uk.co.ixrerix.featureful.HelperFunctions.registerMajorMimeTypeContextTypes
import uk.co.ixrerix.featureful.HelperFunctions.registerMimeTypeContextTypes

/**
 * Context equality, and the contexts of a file from its mime type, without the window.
 */
class ContextTest {

    @Test
    fun `contexts are equal when their types and values are`() {
        val context = Context("T", File("x"))
        assertEquals(context, Context("T", File("x")))
        assertEquals(context.hashCode(), Context("T", File("x")).hashCode())
        assertTrue(context.similarTo(Context("T", File("x"))))
        assertNotEquals(context, Context("U", File("x")))
        assertNotEquals(context, Context("T", File("y")))
        assertFalse(context.equals("T"))
        // The first two are equal and collapse to one, while a String value is not equal to a
        // File, giving 2.
        assertEquals(2, setOf(context, Context("T", File("x")), Context("T", "x")).size)
    }

    @Test
    fun `a file's contexts come from its file name, else extension, else major type, else FILE`() {
        val folder = Files.createTempDirectory("contexts").toFile()
        fun contexts(name: String) = contextsForFile(File(folder, name)).map { it.type }

        // A directory gets a single FOLDER context of its own.
        assertEquals(listOf(Context(Context.FOLDER, folder)), contextsForFile(folder))

        registerFileExtension("t1", "application/x-t1")
        registerMimeTypeContextTypes("application/x-t1", "A", "B")
        // A second registration for the same mime type appends its types and drops the repeated B,
        // giving A, B, C in order.
        registerMimeTypeContextTypes("application/x-t1", "B", "C")
        assertEquals(listOf(Context("A", File(folder, "x.t1")), Context("B", File(folder, "x.t1")), Context("C", File(folder, "x.t1"))),
            contextsForFile(File(folder, "x.t1")))

        // A whole file name is matched before its extension, so special.t1 gives S rather than A,
        // B, C.
        Registry.mimeTypesByFileName["special.t1"] = "application/x-special"
        registerMimeTypeContextTypes("application/x-special", "S")
        assertEquals(listOf("S"), contexts("special.t1"))

        // A mime type with no context types of its own falls back to its major type; the JDK's guess is used last.
        registerMajorMimeTypeContextTypes("text", "Text")
        registerFileExtension("t2", "text/x-t2")
        assertEquals(listOf("Text"), contexts("y.t2"))
        // txt is never registered in this test, so its text major type must come from the JDK's
        // mapping.
        assertEquals(listOf("Text"), contexts("notes.txt"))

        registerFileExtension("t3", "application/x-t3")
        // No types are registered for application or its major type, so z.t3 ends at FILE, as does
        // an unknown extension.
        assertEquals(listOf(Context.FILE), contexts("z.t3"))
        assertEquals(listOf(Context.FILE), contexts("z.unknownextension"))
    }
}
