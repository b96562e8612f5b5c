// Stand-in for the Glok GUI toolkit (headless): a dialog, its content above a button bar, in a stage of its own.
package uk.co.ixrerix.glok.dialog

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonBar
import uk.co.ixrerix.glok.control.ButtonBase
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.StageType

open class Dialog {

    val titleProperty by stringProperty("")
    var title by titleProperty

    val contentProperty by property<Node?>(null)
    var content by contentProperty

    val buttonBar = ButtonBar()

    /** The button type pressed (see [buttonTypes]); null until one is. */
    var reply: ButtonType? = null

    /** Made by [createStage]. */
    lateinit var stage: Stage
        private set

    /** Adds a button for each type: pressing it sets [reply] and closes the stage. */
    fun buttonTypes(vararg types: ButtonType) {
        for (type in types) {
            buttonBar.add(type.meaning, Button(type.text).apply {
                onAction {
                    reply = type
                    stage.close()
                }
            })
        }
    }

    /** Makes the dialog's stage over [owner] (not yet shown); [block] runs on it. */
    fun createStage(owner: Stage, stageType: StageType = StageType.MODAL, block: Stage.() -> Unit = {}): Stage {
        stage = Stage(owner, stageType).apply {
            titleProperty.bindTo(this@Dialog.titleProperty)
            scene = Scene().apply { root = DialogPane() }
            showingProperty.addListener { if (isShowing) shown.add(this@Dialog) else shown.remove(this@Dialog) }
            block()
        }
        return stage
    }

    /**
     * Input entry point: a person presses the (first) button of the button bar with [meaning], in the
     * shown dialog (see [showing]). A [ButtonType]'s button has the type's meaning (SAVE: OK,
     * DISCARD: LEFT, CANCEL: CANCEL).
     */
    fun press(meaning: ButtonMeaning) {
        check(this::stage.isInitialized && stage.isShowing) { "The dialog is not shown : $title" }
        val button = buttonBar.itemsWith(meaning).firstOrNull { it is ButtonBase && it.visible }
            ?: throw IllegalStateException("No $meaning button in the dialog : $title")
        (button as ButtonBase).press()
    }

    /** The content above the button bar. */
    private inner class DialogPane : Region() {
        override val children: MutableObservableList<Node> =
            listOfNotNull(content, buttonBar).toMutableList().asMutableObservableList()

        init {
            styles.add("dialog")
            claimChildren()
            children.addChangeListener(childrenListener)
            contentProperty.addChangeListener { _, old, new ->
                old?.let { children.remove(it) }
                new?.let { children.add(0, it) }
            }
        }

        override fun nodePrefHeight() = surroundY() + children.sumOf { it.evalPrefHeight().toDouble() }.toFloat()

        override fun layoutChildren() {
            val barHeight = if (buttonBar.visible) buttonBar.evalPrefHeight() else 0f
            val bottom = height - surroundBottom()
            content?.let { setChildBounds(it, surroundLeft(), surroundTop(), width - surroundX(), bottom - barHeight - surroundTop()) }
            setChildBounds(buttonBar, surroundLeft(), bottom - barHeight, width - surroundX(), barHeight)
        }
    }

    companion object {
        private val shown = mutableListOf<Dialog>()

        /** The dialog shown last, of those whose stage is still showing. */
        val showing: Dialog? get() = shown.lastOrNull()
    }
}
