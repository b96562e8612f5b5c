// Stand-in for the Glok GUI toolkit (headless): actions (name, label, key combination) and commands.
package uk.co.ixrerix.glok.action

import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.Node

class Action(val name: String, val label: String, val keyCombination: KeyCombination?, val icons: Icons?) {
    var iconName: String? = null
    var tinted = false

    override fun toString() = "Action($name $keyCombination)"
}

/** A set of actions, each made by [define]. */
open class Actions(val icons: Icons?) {

    fun define(name: String, label: String, keyCombination: KeyCombination? = null, block: Action.() -> Unit = {}): Action =
        Action(name, label, keyCombination, icons).apply(block)
}

/** What runs for an action; [disable] ties it to a property that disables it while true. */
class Command(val action: Action, val handler: () -> Unit) {
    var disabledProperty: ObservableValue<Boolean>? = null
        private set

    val isDisabled get() = disabledProperty?.value == true

    fun disable(disabled: ObservableValue<Boolean>): Command {
        disabledProperty = disabled
        return this
    }
}

/**
 * Handlers for actions. Once attached to a node, a key press there (or below it) fires the first
 * enabled command whose action's key combination matches, and consumes the key event.
 */
class Commands {
    private val commands = mutableListOf<Command>()

    operator fun invoke(action: Action, handler: () -> Unit): Command =
        Command(action, handler).also { command ->
            commands.removeAll { it.action === action }
            commands.add(command)
        }

    @JvmName("invokeAction")
    operator fun Action.invoke(handler: () -> Unit): Command = invoke(this, handler)

    /** The action flips [property]. */
    fun toggle(action: Action, property: Property<Boolean>): Command = invoke(action) { property.value = !property.value }

    fun removeAction(action: Action) {
        commands.removeAll { it.action === action }
    }

    /** Runs the action's handler, unless it is disabled. Returns true when it ran. */
    fun fire(action: Action): Boolean {
        val command = commands.firstOrNull { it.action === action } ?: return false
        if (command.isDisabled) return false
        command.handler()
        return true
    }

    private val keyHandler = EventHandler<KeyEvent> { event ->
        val command = commands.firstOrNull { command ->
            !command.isDisabled && command.action.keyCombination?.let { event.matches(it) } == true
        }
        if (command != null) {
            event.consume()
            command.handler()
        }
    }

    fun attachTo(node: Node) {
        node.addEventHandler(EventType.KEY_PRESSED, keyHandler)
    }
}
