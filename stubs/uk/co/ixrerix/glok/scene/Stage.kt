// Stand-in for the Glok GUI toolkit (headless): Stage, a window that is never drawn.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property

enum class StageType { NORMAL, MODAL, POPUP }

open class Stage(val owner: Stage? = null, val stageType: StageType = StageType.NORMAL) {

    val titleProperty by stringProperty("")
    var title by titleProperty

    val sceneProperty by property<Scene?>(null)
    var scene: Scene?
        get() = sceneProperty.value
        set(v) {
            sceneProperty.value?.stage = null
            sceneProperty.value = v
            v?.stage = this
        }

    val showingProperty by booleanProperty(false)
    val isShowing by showingProperty

    val maximizedProperty by booleanProperty(false)
    var maximized by maximizedProperty

    /** Where an overlay stage was shown, relative to its owner's scene. */
    var x = 0f
    var y = 0f

    var icons: List<Image> = emptyList()
        private set
    var iconTint: Color? = null
        private set

    private val closeRequestedHandlers = mutableListOf<EventHandler<ActionEvent>>()
    private val closedHandlers = mutableListOf<EventHandler<ActionEvent>>()

    fun setIcon(images: List<Image>, tint: Color? = null) {
        icons = images
        iconTint = tint
    }

    /** Each handler added runs, in order, even after one has consumed the request. */
    fun onCloseRequested(handler: EventHandler<ActionEvent>) {
        closeRequestedHandlers.add(handler)
    }

    fun onClosed(handler: EventHandler<ActionEvent>) {
        closedHandlers.add(handler)
    }

    /** Shows the stage, and lays its scene out. */
    open fun show() {
        showingProperty.value = true
        scene?.layout()
    }

    fun show(x: Float, y: Float) {
        this.x = x
        this.y = y
        show()
    }

    /** Closes the stage at once (no close request), then runs the onClosed handlers. */
    fun close() {
        if (!isShowing) return
        showingProperty.value = false
        val event = ActionEvent()
        for (handler in closedHandlers.toList()) {
            if (event.isConsumed) break
            handler.handle(event)
        }
    }

    /**
     * Input entry point: a person closes the window. The onCloseRequested handlers run, and the
     * stage closes unless one of them consumed the request. Returns true when it closed.
     */
    fun requestClose(): Boolean {
        val event = ActionEvent()
        for (handler in closeRequestedHandlers.toList()) {
            handler.handle(event)
        }
        if (!event.isConsumed) close()
        return !isShowing
    }
}

/** A stage over [owner] (popups, tooltips); [block] gives it a scene and shows it. */
fun overlayStage(owner: Stage, stageType: StageType, block: Stage.() -> Unit): Stage = Stage(owner, stageType).apply(block)
