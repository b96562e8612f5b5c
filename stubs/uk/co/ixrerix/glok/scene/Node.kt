// Stand-in for the Glok GUI toolkit (headless): the scene graph's Node (nothing is drawn).
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.collections.ListChangeListener
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.event.Event
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.event.MouseButton
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.InvalidationListener
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.property

abstract class Node {

    val parentProperty by property<Node?>(null)
    var parent: Node?
        get() = parentProperty.value
        internal set(v) {
            parentProperty.value = v
            setScene(v?.scene)
        }

    val sceneProperty by property<Scene?>(null)
    val scene: Scene? by sceneProperty

    /** A node that holds other nodes overrides this, and calls [claimChildren] (and listens with [childrenListener]). */
    open val children: ObservableList<Node> = emptyList<Node>().asObservableList()

    val visibleProperty by booleanProperty(true)
    var visible by visibleProperty

    val disabledProperty by booleanProperty(false)
    var disabled by disabledProperty

    /** Set by the scene: true while this node is its scene's focus owner. */
    val focusedProperty by booleanProperty(false)
    val focused by focusedProperty

    val tooltipProperty by property<Tooltip?>(null)
    var tooltip by tooltipProperty

    /** Style names, e.g. "button" or ".tinted" (held; themes are not applied headless). */
    val styles: MutableSet<String> = mutableSetOf()
    val pseudoStyles: MutableSet<String> = mutableSetOf()

    val growPriorityProperty by floatProperty(0f)
    var growPriority by growPriorityProperty

    val overridePrefWidthProperty by property<Float?>(null)
    var overridePrefWidth by overridePrefWidthProperty

    val overridePrefHeightProperty by property<Float?>(null)
    var overridePrefHeight by overridePrefHeightProperty

    val overrideMinWidthProperty by property<Float?>(null)
    var overrideMinWidth by overrideMinWidthProperty

    /** Position within the parent, and size, as given by the parent's layout. */
    val localXProperty by floatProperty(0f)
    var localX by localXProperty
    val localYProperty by floatProperty(0f)
    var localY by localYProperty
    val widthProperty by floatProperty(0f)
    var width by widthProperty
        internal set
    val heightProperty by floatProperty(0f)
    var height by heightProperty
        internal set

    val sceneX: Float get() = localX + (parent?.sceneX ?: 0f)
    val sceneY: Float get() = localY + (parent?.sceneY ?: 0f)

    // ---- Layout (minimal, headless) ----

    open fun nodePrefWidth(): Float = 0f
    open fun nodePrefHeight(): Float = 0f

    fun evalPrefWidth(): Float = overridePrefWidth ?: nodePrefWidth()
    fun evalPrefHeight(): Float = overridePrefHeight ?: nodePrefHeight()

    /** Gives the children their bounds with [setChildBounds]. */
    open fun layoutChildren() {}

    protected fun setChildBounds(child: Node, x: Float, y: Float, width: Float, height: Float) {
        child.localX = x
        child.localY = y
        child.width = width
        child.height = height
    }

    /** Lays out this node's children, then theirs. */
    internal fun layoutPass() {
        layoutChildren()
        for (child in children.toList()) child.layoutPass()
    }

    /** The scene lays itself out again once the pending tasks have run. */
    fun requestLayout() {
        scene?.requestLayout()
    }

    val requestLayoutListener = InvalidationListener { requestLayout() }

    /** Nothing is drawn headless. */
    fun requestRedraw() {}

    /** Makes this node the parent of each of its [children]. */
    protected fun claimChildren() {
        for (child in children) child.parent = this
    }

    /** Keeps the children's parent (and scene) in step with changes to a children list. */
    protected val childrenListener = ListChangeListener<Node> { _, change ->
        for (removed in change.removed) if (removed.parent === this) removed.parent = null
        for (added in change.added) added.parent = this
        requestLayout()
    }

    internal fun setScene(newScene: Scene?) {
        if (scene === newScene) return
        sceneProperty.value = newScene
        for (child in children) child.setScene(newScene)
    }

    /** Calls [action] for each node below this one. */
    fun forEachDescending(action: (Node) -> Unit) {
        for (child in children) {
            action(child)
            child.forEachDescending(action)
        }
    }

    /** This node, or the nearest of its parents, that [predicate] accepts. */
    fun firstToRoot(predicate: (Node) -> Boolean): Node? {
        var node: Node? = this
        while (node != null && !predicate(node)) node = node.parent
        return node
    }

    /** True for nodes that take the keyboard focus themselves (text fields and areas). */
    var focusAcceptable = false

    private fun firstFocusAcceptable(): Node? =
        if (!visible) null else if (focusAcceptable) this else children.firstNotNullOfOrNull { it.firstFocusAcceptable() }

    /**
     * Makes this node its scene's focus owner; a node that doesn't take the focus itself passes it
     * to its first visible descendant that does (if any). [scrollTo]: nothing to scroll headless.
     */
    @Suppress("UNUSED_PARAMETER")
    fun requestFocus(focus: Boolean = true, scrollTo: Boolean = false) {
        if (focus) scene?.focusOwner = firstFocusAcceptable() ?: this
    }

    // ---- Events ----

    private val eventHandlers = mutableMapOf<EventType<*>, MutableList<EventHandler<*>>>()
    private val onHandlers = mutableMapOf<EventType<*>, EventHandler<*>>()

    fun <E : Event> addEventHandler(type: EventType<E>, handler: EventHandler<E>) {
        eventHandlers.getOrPut(type) { mutableListOf() }.add(handler)
    }

    fun <E : Event> removeEventHandler(type: EventType<E>, handler: EventHandler<E>) {
        eventHandlers[type]?.remove(handler)
    }

    /** Sets the node's own handler of [type], combined with the one already set as [combination] says. */
    @Suppress("UNCHECKED_CAST")
    fun <E : Event> setOnHandler(type: EventType<E>, combination: HandlerCombination, handler: EventHandler<E>) {
        val old = onHandlers[type] as EventHandler<E>?
        onHandlers[type] = if (old == null || combination == HandlerCombination.REPLACE) handler
        else {
            val (first, second) = if (combination == HandlerCombination.BEFORE) handler to old else old to handler
            EventHandler<E> { event ->
                first.handle(event)
                if (!event.isConsumed) second.handle(event)
            }
        }
    }

    fun onKeyPressed(combination: HandlerCombination = HandlerCombination.AFTER, handler: EventHandler<KeyEvent>) =
        setOnHandler(EventType.KEY_PRESSED, combination, handler)

    fun onMousePressed(combination: HandlerCombination = HandlerCombination.AFTER, handler: EventHandler<MouseEvent>) =
        setOnHandler(EventType.MOUSE_PRESSED, combination, handler)

    fun onMouseClicked(combination: HandlerCombination = HandlerCombination.AFTER, handler: EventHandler<MouseEvent>) =
        setOnHandler(EventType.MOUSE_CLICKED, combination, handler)

    fun onPopupTrigger(combination: HandlerCombination = HandlerCombination.AFTER, handler: EventHandler<MouseEvent>) =
        setOnHandler(EventType.POPUP_TRIGGER, combination, handler)

    @Suppress("UNCHECKED_CAST")
    private fun handleHere(event: Event) {
        for (h in eventHandlers[event.eventType]?.toList() ?: emptyList()) {
            if (event.isConsumed) return
            (h as EventHandler<Event>).handle(event)
        }
        if (!event.isConsumed) (onHandlers[event.eventType] as EventHandler<Event>?)?.handle(event)
    }

    /** Delivers [event] to this node, then to each parent up to the root, until a handler consumes it. */
    fun fireEvent(event: Event) {
        var node: Node? = this
        while (node != null && !event.isConsumed) {
            node.handleHere(event)
            node = node.parent
        }
    }

    /** Input entry point: a person clicks this node (a mouse press, then a click). */
    fun fireMouseClick(
        button: MouseButton = MouseButton.PRIMARY, clickCount: Int = 1,
        shift: Boolean = false, control: Boolean = false, alt: Boolean = false
    ) {
        fireEvent(MouseEvent(EventType.MOUSE_PRESSED, sceneX, sceneY, button, clickCount, shift, control, alt))
        fireEvent(MouseEvent(EventType.MOUSE_CLICKED, sceneX, sceneY, button, clickCount, shift, control, alt))
    }

    /** Input entry point: a person asks for this node's popup menu (e.g. a right click). */
    fun firePopupTrigger() {
        fireEvent(MouseEvent(EventType.POPUP_TRIGGER, sceneX, sceneY, MouseButton.SECONDARY))
    }

    override fun toString() = javaClass.simpleName + if (styles.isEmpty()) "" else styles.joinToString(" ", " [", "]")
}
