// Stand-in for the Glok GUI toolkit (headless): Scene, the root of a node tree shown in a stage.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.property

class Scene(width: Float = 0f, height: Float = 0f) {

    val rootProperty by property<Node?>(null)
    var root: Node?
        get() = rootProperty.value
        set(v) {
            val old = rootProperty.value
            if (old === v) return
            old?.setScene(null)
            rootProperty.value = v
            v?.parent = null
            v?.setScene(this)
            requestLayout()
        }

    val widthProperty by floatProperty(width)
    var width by widthProperty
    val heightProperty by floatProperty(height)
    var height by heightProperty

    var stage: Stage? = null
        internal set

    val focusOwnerProperty by property<Node?>(null)
    var focusOwner: Node?
        get() = focusOwnerProperty.value
        internal set(v) {
            val old = focusOwnerProperty.value
            if (old === v) return
            old?.focusedProperty?.value = false
            focusOwnerProperty.value = v
            v?.focusedProperty?.value = true
        }

    private var layoutRequested = false
    private var layingOut = false

    /** Lays the scene out once the tasks already queued have run (requests made during a pass are ignored). */
    fun requestLayout() {
        if (layoutRequested || layingOut) return
        layoutRequested = true
        Platform.runLater { layout() }
    }

    /** The minimal layout pass: the root gets the scene's size (or its preferred size when the scene has none). */
    fun layout() {
        layoutRequested = false
        val root = root ?: return
        layingOut = true
        try {
            root.localX = 0f
            root.localY = 0f
            root.width = if (width > 0f) width else root.evalPrefWidth()
            root.height = if (height > 0f) height else root.evalPrefHeight()
            root.layoutPass()
        } finally {
            layingOut = false
        }
    }

    /**
     * Input entry point: a person presses [key] (with the modifiers given). The key event goes to the
     * focus owner (the root when nothing in this scene has focus), then up through its parents to the root.
     */
    fun fireKeyPressed(
        key: Key, shift: Boolean = false, control: Boolean = false, alt: Boolean = false, superKey: Boolean = false
    ): KeyEvent {
        val event = KeyEvent(EventType.KEY_PRESSED, key, shift, control, alt, superKey)
        val target = focusOwner?.takeIf { it.scene === this } ?: root
        target?.fireEvent(event)
        return event
    }
}
