/*
 * Exercises the process-wide Registry directly: runner prefixes, context-type components,
 * text-to-contexts lookups and regex flavours. Every test starts from Registry.clear(), so
 * registrations do not carry over between tests. Small fakes play the scripts' part: runner()
 * builds a Feather Function that logs each call as name:argument and returns a fixed answer, and
 * component() builds a Component that only hands back a given behaviour.
 */
package uk.co.ixrerix.featureful

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.property.AbstractJavaRegexFlavour
import uk.co.ixrerix.featureful.property.AbstractRegexFlavour

/**
 * The Registry's rules, without the window.
 */
class RegistryTest {

    @BeforeEach
    fun clear() = Registry.clear()

    private fun runner(name: String, accept: Boolean, calls: MutableList<String>) =
        object : Function<Boolean, String, Void, Void, Void, Void, Void, Void, Void, Void> {
            override fun invoke(a1: String): Boolean {
                calls.add("$name:$a1")
                return accept
            }
        }

    private fun component(behaviour: Behaviour?) = object : Component {
        // No feature set, as these tests only need createBehaviourForContext.
        override fun featureSetForContextType(contextType: String): FeatureSet? = null
        override fun createBehaviourForContext(context: Context) = behaviour
    }

    @Test
    fun `runner prefixes are tried in registration order with the remainder until one accepts, and listed sorted`() {
        val calls = mutableListOf<String>()
        Registry.registerRunnerPrefix("go", "Go", runner("go", false, calls))
        Registry.registerRunnerPrefix("g", "G", runner("g", true, calls))
        Registry.registerRunnerPrefix("b", "B", runner("b", true, calls))
        assertTrue(Registry.invokeRunnerPrefix("go home"))
        // go matches first and gets " home" with its space; it declines, so g gets "o home" and
        // accepts, and b is never tried.
        assertEquals(listOf("go: home", "g:o home"), calls)

        calls.clear()
        // No prefix matches x, so no runner is called and false is returned.
        assertFalse(Registry.invokeRunnerPrefix("x"))
        assertEquals(emptyList<String>(), calls)

        // Registering a prefix again replaces its runner, in its old place.
        Registry.registerRunnerPrefix("g", "G again", runner("g2", false, calls))
        assertFalse(Registry.invokeRunnerPrefix("go"))
        // go gets an empty remainder; g2 still sits after go and gets "o", and both decline.
        assertEquals(listOf("go:", "g2:o"), calls)
        // The listing is sorted by prefix, b, g, go, whatever the registration order.
        assertEquals(listOf("b" to "B", "g" to "G again", "go" to "Go"), Registry.listRunnerPrefixes().map { it.prefix to it.description })
    }

    @Test
    fun `a context type keeps its first component unless replaced, and has no behaviour when none is made`() {
        val one = TextBehaviour("one")
        val two = TextBehaviour("two")
        Registry.registerContextType("T", component(one))
        Registry.registerContextType("T", component(two))
        // Without replaceExisting the second registration is ignored, so the first component still
        // answers.
        assertSame(one, Registry.createBehaviour(Context("T", 1)))
        Registry.registerContextType("T", component(two), replaceExisting = true)
        assertSame(two, Registry.createBehaviour(Context("T", 1)))

        Registry.registerContextType("N", component(null))
        assertNull(Registry.createBehaviour(Context("N", 1)))
        // A component that makes no behaviour and a type with no component both give null.
        assertNull(Registry.createBehaviour(Context("Unknown", 1)))
    }

    @Test
    fun `text-to-contexts keep the first context of each type, in registration order, after those given`() {
        fun item(vararg contexts: Context?) = object : TextToContexts {
            override fun selectionToContexts(sourceContexts: List<Context>, selection: String) =
                contexts.map { it ?: Context("Source", sourceContexts + Context("Text", selection)) }
            override fun caretToContexts(sourceContexts: List<Context>, line: String, column: Int) =
                contexts.map { it ?: Context("Source", "$line@$column") }
        }
        Registry.registerTextToContexts(item(Context("X", 1), null))
        // Keeps both interface defaults, which return null, so this registrant adds nothing.
        Registry.registerTextToContexts(object : TextToContexts {})
        Registry.registerTextToContexts(item(Context("X", 2), Context("Y", 3)))
        val given = Context("X", 0)

        val selected = mutableListOf(given)
        Registry.contextsForSelection(listOf(given), "sel", selected)
        // X 1 is kept although the given list already holds an X, but X 2 is dropped because an
        // earlier registrant supplied an X; Source holds the source contexts plus the selection.
        assertEquals(listOf(given, Context("X", 1), Context("Source", listOf(given, Context("Text", "sel"))), Context("Y", 3)), selected)

        val caret = mutableListOf<Context>()
        Registry.contextsForCaretPosition(emptyList(), "line", 2, caret)
        // The caret lookup keeps the same rule; line@2 shows the line and column reached the
        // registrant.
        assertEquals(listOf(Context("X", 1), Context("Source", "line@2"), Context("Y", 3)), caret)
    }

    @Test
    fun `regex flavours are found by name, the last registered wins, and each family builds its patterns`() {
        // Empty subclasses keep the Java family's defaults, including the name java looked up
        // below.
        val java = object : AbstractJavaRegexFlavour() {}
        val later = object : AbstractJavaRegexFlavour() {}
        java.register()
        assertSame(java, Registry.findRegexFlavour("java"))
        later.register()
        assertSame(later, Registry.findRegexFlavour("java"))
        // Only registered names are found, and nothing registered grep.
        assertNull(Registry.findRegexFlavour("grep"))

        assertTrue(java.isValid("a+") && !java.isValid("(a"))
        // With both flags true, a|b is wrapped as \b(?:a|b)\b, a non-capturing group bounded on
        // each side.
        assertEquals("\\b(?:a|b)\\b", java.withOptions("a|b", true, true))
        // With the second flag false nothing is wrapped, and the newline in a\nb is removed,
        // giving ab.
        assertEquals("ab", java.withOptions("a\nb", true, false))
        val plain = java.pattern("A.b", false, false, false)!!
        // With every flag false, A.b is matched literally and without case, so xa.B matches while
        // aXb, which only a regex dot would match, does not.
        assertTrue(plain.matcher("xa.B").find() && !plain.matcher("aXb").find())
        // With the first two flags true, A no longer finds a, so case counts.
        assertFalse(java.pattern("A", true, true, false)!!.matcher("a").find())

        val other = object : AbstractRegexFlavour() {
            override val flavour = "grep"
            override fun isValid(regex: String) = true
        }
        // A flavour outside the Java family returns the expression unchanged for these flags.
        assertEquals("a.b", other.withOptions("a.b", true, false))
        // The two other flag combinations throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { other.withOptions("a", false, false) }
        assertThrows(IllegalArgumentException::class.java) { other.withOptions("a", true, true) }
        // It builds no Pattern at all.
        assertNull(other.pattern("a", true, true, false))
    }
}
