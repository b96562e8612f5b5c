// Stand-in for the Glok GUI toolkit (headless): events, keys and key combinations.
package uk.co.ixrerix.glok.event

open class Event(val eventType: EventType<*>) {
    var isConsumed = false
        private set

    /** Stops the event: no further handler receives it. */
    fun consume() {
        isConsumed = true
    }
}

/** The event of a stage's close request (and of other requests a handler may refuse by consuming). */
class ActionEvent : Event(EventType.ACTION)

open class InputEvent(
    eventType: EventType<*>,
    val isShiftDown: Boolean = false,
    val isControlDown: Boolean = false,
    val isAltDown: Boolean = false,
    val isSuperDown: Boolean = false
) : Event(eventType)

class KeyEvent(
    eventType: EventType<*>,
    val key: Key,
    isShiftDown: Boolean = false,
    isControlDown: Boolean = false,
    isAltDown: Boolean = false,
    isSuperDown: Boolean = false
) : InputEvent(eventType, isShiftDown, isControlDown, isAltDown, isSuperDown) {

    fun matches(combination: KeyCombination) = combination.matches(this)

    override fun toString() = "KeyEvent($key" + (if (isShiftDown) " Shift" else "") + (if (isControlDown) " Ctrl" else "") +
        (if (isAltDown) " Alt" else "") + (if (isSuperDown) " Super" else "") + ")"
}

enum class MouseButton { PRIMARY, MIDDLE, SECONDARY }

class MouseEvent(
    eventType: EventType<*>,
    val sceneX: Float = 0f,
    val sceneY: Float = 0f,
    val button: MouseButton = MouseButton.PRIMARY,
    val clickCount: Int = 1,
    isShiftDown: Boolean = false,
    isControlDown: Boolean = false,
    isAltDown: Boolean = false,
    isSuperDown: Boolean = false
) : InputEvent(eventType, isShiftDown, isControlDown, isAltDown, isSuperDown) {
    val isPrimary get() = button == MouseButton.PRIMARY
    val isMiddle get() = button == MouseButton.MIDDLE
}

@Suppress("unused")
class EventType<E : Event>(val name: String) {
    override fun toString() = name

    companion object {
        val ACTION = EventType<ActionEvent>("ACTION")
        val KEY_PRESSED = EventType<KeyEvent>("KEY_PRESSED")
        val MOUSE_PRESSED = EventType<MouseEvent>("MOUSE_PRESSED")
        val MOUSE_CLICKED = EventType<MouseEvent>("MOUSE_CLICKED")
        val POPUP_TRIGGER = EventType<MouseEvent>("POPUP_TRIGGER")
    }
}

fun interface EventHandler<E : Event> {
    fun handle(event: E)
}

/** How an `onXxx(combination) { }` handler goes with the one already set: after it, before it, or instead of it. */
enum class HandlerCombination { AFTER, BEFORE, REPLACE }

/**
 * Printable keys come before [ESCAPE], so `key < Key.ESCAPE` tells a typing key.
 */
enum class Key {
    SPACE, APOSTROPHE, COMMA, MINUS, PERIOD, SLASH,
    DIGIT_0, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4, DIGIT_5, DIGIT_6, DIGIT_7, DIGIT_8, DIGIT_9,
    SEMICOLON, EQUAL,
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
    LEFT_BRACKET, BACKSLASH, RIGHT_BRACKET, GRAVE_ACCENT,
    ESCAPE, ENTER, TAB, BACKSPACE, INSERT, DELETE, RIGHT, LEFT, DOWN, UP, PAGE_UP, PAGE_DOWN, HOME, END,
    F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12;

    fun noMods() = KeyCombination(this)
    fun control() = noMods().control()
    fun shift() = noMods().shift()
    fun alt() = noMods().alt()
    fun maybeControl() = noMods().maybeControl()
}

/** Whether a modifier must be down, must be up, or may be either. */
enum class ModifierState { DOWN, UP, EITHER;

    fun matches(down: Boolean) = this == EITHER || (this == DOWN) == down
}

data class KeyCombination(
    val key: Key,
    val shift: ModifierState = ModifierState.UP,
    val control: ModifierState = ModifierState.UP,
    val alt: ModifierState = ModifierState.UP,
    val superKey: ModifierState = ModifierState.UP
) {
    fun control() = copy(control = ModifierState.DOWN)
    fun shift() = copy(shift = ModifierState.DOWN)
    fun alt() = copy(alt = ModifierState.DOWN)
    fun maybeControl() = copy(control = ModifierState.EITHER)

    fun matches(event: KeyEvent) = event.key == key && shift.matches(event.isShiftDown) &&
        control.matches(event.isControlDown) && alt.matches(event.isAltDown) && superKey.matches(event.isSuperDown)

    /** E.g. "Ctrl+Shift+T". */
    val displayText get() = (if (control == ModifierState.DOWN) "Ctrl+" else "") + (if (shift == ModifierState.DOWN) "Shift+" else "") +
        (if (alt == ModifierState.DOWN) "Alt+" else "") + key.name

    override fun toString() = displayText
}
