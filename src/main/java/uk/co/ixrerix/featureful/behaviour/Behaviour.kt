package uk.co.ixrerix.featureful.behaviour

import java.util.Timer
import kotlin.concurrent.schedule
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.featureful.features.Feature
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.featureful.onGlokThread
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.optionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty

/**
 * What is shown for a set of [Context]s inside a [Container]. Each subclass supplies its view, which
 * is built when the behaviour is attached to a container and dropped when it is detached.
 */
abstract class Behaviour(title: String, vararg contexts: Context) {

    val titleProperty by stringProperty(title)
    var title by titleProperty

    val descriptionProperty by optionalStringProperty(null)
    var description by descriptionProperty

    var iconName: String? = null

    var coloredIcon = false

    val contexts: List<Context> = contexts.toList()

    abstract val viewProperty: ObservableValue<BehaviourView?>

    abstract val view: BehaviourView?

    /**
     * Set while this behaviour is attached to a container.
     */
    var container: Container? = null
        private set

    /**
     * Shown in the view's status bar; an empty message hides it.
     */
    val messageProperty by stringProperty("")

    open fun attached(container: Container) {
        this.container = container
    }

    open fun detached() {
        container = null
    }

    open fun focus() {
        view?.focus()
    }

    open fun focusArea(area: Int) {
        view?.focusArea(area)
    }

    /**
     * Only this behaviour's own contexts; a view holding more contexts answers for those itself.
     */
    open operator fun contains(context: Context) = contexts.contains(context)

    /**
     * Shows the given context. Does nothing by default.
     */
    open fun display(context: Context) {
    }

    /**
     * May be called from any thread; the message is set on the Glok thread.
     */
    fun message(text: String) {
        onGlokThread { messageProperty.value = text }
    }

    /**
     * The message is cleared after [millis], unless another message has replaced it by then.
     */
    fun timedMessage(text: String, millis: Double) {
        message(text)
        Timer(true).schedule(millis.toLong()) {
            onGlokThread {
                if (messageProperty.value == text) messageProperty.value = ""
            }
        }
    }

    /**
     * Returns true if this behaviour opened the contexts itself. [alternate] is true for Control +
     * Enter, Control + double-click and a middle click. By default, the contexts are left to the
     * caller.
     */
    open fun openContext(contexts: List<Context>, alternate: Boolean) = false

    open fun toolbar(): List<Feature> = emptyList()

    open fun statusBar(): List<Feature> = emptyList()

    open fun shortcuts(): List<Actionable> = emptyList()

}
