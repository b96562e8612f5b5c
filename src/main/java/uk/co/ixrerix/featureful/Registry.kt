/*
 * Keeps process-wide registrations in one object. These are the Component that builds behaviours
 * for each context type, MIME type lookup maps, regex flavours, text-to-context converters, runner
 * prefixes and a menu order. clear empties all of them and resets the menu priority to 0.
 */
package uk.co.ixrerix.featureful

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.property.RegexFlavour

object Registry {

    private val contextTypeAssociations = mutableMapOf<String, Component>()

    internal val mimeTypesByExtension = mutableMapOf<String, String?>()

    internal val mimeTypesByFileName = mutableMapOf<String, String?>()

    internal val contextTypesByMimeType = mutableMapOf<String, MutableList<String>>()

    internal val contextTypesByMajorMimeType = mutableMapOf<String, MutableList<String>>()

    private val regexFlavours = mutableMapOf<String, RegexFlavour>()

    private val textToContexts = mutableListOf<TextToContexts>()

    private val runnerPrefixes = mutableMapOf<String, RegisteredRunner>()

    private var menuOrderPriority = 0

    internal val menuOrder = mutableListOf<String>()

    internal fun clear() {
        menuOrderPriority = 0
        menuOrder.clear()
        contextTypeAssociations.clear()
        mimeTypesByExtension.clear()
        mimeTypesByFileName.clear()
        contextTypesByMimeType.clear()
        contextTypesByMajorMimeType.clear()
        regexFlavours.clear()
        textToContexts.clear()
        runnerPrefixes.clear()
    }

    /**
     * A new order replaces the stored one only when its priority is at least the stored one, and
     * at equal priority the later call wins. For example, setMenuOrder(5, …) followed by
     * setMenuOrder(3, …) keeps the first order. Because the stored priority starts at 0 and never
     * drops, a negative priority never takes effect.
     */
    fun setMenuOrder(priority: Int, vararg order: String) {
        if (priority >= menuOrderPriority) {
            menuOrderPriority = priority
            menuOrder.clear()
            menuOrder.addAll(order)
        }
    }

    /**
     * The first component registered for a type is kept unless replaceExisting is true. A
     * duplicate is only logged, with the existing component's class name.
     */
    fun registerContextType(contextType: String, component: Component, replaceExisting: Boolean = false) {
        val existing = contextTypeAssociations[contextType]
        if (existing !== null && !replaceExisting) {
            HelperFunctions.printInfo("Already registered by ${existing::class.java.name}")
        } else {
            contextTypeAssociations[contextType] = component
        }
    }

    /**
     * Creates a [Behaviour] using the [Component] registered for the [context's][Context.type] type.
     * Returns null if no component is registered, or if the component did not create one.
     */
    fun createBehaviour(context: Context): Behaviour? {
        contextTypeAssociations[context.type]?.let { component ->
            val behaviour = component.createBehaviourForContext(context)
            if (behaviour == null) {
                HelperFunctions.printInfo("Component ${component::class.java.name} did not return a Behaviour for context : '$context'")
            }
            return behaviour
        }
        return null
    }

    fun registerTextToContexts(item: TextToContexts) {
        textToContexts.add(item)
    }

    /**
     * Converters are asked in registration order, and only the first context of each type is
     * appended, so earlier converters win. A null result is skipped. The method appends to into
     * without clearing it or checking what it already holds.
     */
    fun contextsForSelection(sourceContexts: List<Context>, selection: String, into: MutableList<Context>) {
        val types = mutableSetOf<String?>()
        textToContexts.forEach { item ->
            item.selectionToContexts(sourceContexts, selection)?.forEach { context ->
                if (!types.contains(context.type)) {
                    into.add(context)
                    types.add(context.type)
                }
            }
        }
    }

    /**
     * This follows the same first-per-type rule as contextsForSelection, but each converter is
     * given the caret's line text and column.
     */
    fun contextsForCaretPosition(sourceContexts: List<Context>, line: String, column: Int, into: MutableList<Context>) {
        val types = mutableSetOf<String?>()
        textToContexts.forEach { item ->
            item.caretToContexts(sourceContexts, line, column)?.forEach { context ->
                if (!types.contains(context.type)) {
                    into.add(context)
                    types.add(context.type)
                }
            }
        }
    }

    fun registerRegexFlavour(regexFlavour: RegexFlavour) {
        // Registering the same flavour name again replaces the earlier entry.
        regexFlavours[regexFlavour.flavour] = regexFlavour
    }

    fun findRegexFlavour(flavour: String): RegexFlavour? {
        return regexFlavours[flavour]
    }

    fun registerRunnerPrefix(
        prefix: String,
        description: String,
        action: Function<Boolean, String, Void, Void, Void, Void, Void, Void, Void, Void>
    ) {
        // Registering the same prefix again replaces the earlier runner.
        runnerPrefixes[prefix] = RegisteredRunner(prefix, description, action)
    }

    /**
     * Every prefix that starts fullText is tried in insertion order, and its action gets the text
     * after the prefix. For example, prefix "py:" with "py:print(1)" passes "print(1)". The loop
     * stops at the first action that returns true. It returns false if no prefix matched or every
     * matching action returned false.
     */
    fun invokeRunnerPrefix(fullText: String): Boolean {
        for ((prefix, registeredRunner) in runnerPrefixes) {
            if (fullText.startsWith(prefix)) {
                val remainder = fullText.substring(prefix.length)
                val result = registeredRunner.action.invoke(remainder)
                if (result) return true
            }
        }
        return false
    }

    fun listRunnerPrefixes(): List<RegisteredRunner> {
        // The list is sorted by the prefix string, whatever the order of registration.
        return runnerPrefixes.values.sortedBy { it.prefix }
    }

}
