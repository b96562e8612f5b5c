/*
 * Provides a toolbar text field whose text is bound both ways to textProperty, so the field and
 * the feature's text always share one value. Pressing RUN_SHORTCUT inside the field runs action
 * with the current text. When a shortcut is set, pressing it anywhere in the field's scene calls
 * fire, which only focuses the field. The last field built is kept, so focus and the scene check
 * act on it.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.EventHandler
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.dsl.textField

class StringFeature(initialText: String = "", val action: (String) -> Unit) : AbstractActionableFeature(), ToolBarItemFeature {

    var columns = 20

    private var textField: TextField? = null

    val textProperty by stringProperty(initialText)
    var text by textProperty

    constructor(action: (String) -> Unit) : this("", action)

    /**
     * Adapts a feather Function by calling it with the text.
     */
    constructor(initialText: String, action: Function<Void, String, Void, Void, Void, Void, Void, Void, Void, Void>) : this(initialText, { text -> action.invoke(text) })

    constructor(action: Function<Void, String, Void, Void, Void, Void, Void, Void, Void, Void>) : this("", action)

    override fun toolBarItem(): TextField {
        return textField {
            this@StringFeature.textField = this
            textProperty.bidirectionalBind(this@StringFeature.textProperty)
            // A positive column count fixes the preferred width; zero or less lets the field grow
            // instead.
            if (this@StringFeature.columns > 0) {
                prefColumnCount = this@StringFeature.columns
            } else {
                growPriority = 1f
            }
            if (this@StringFeature.description != null) {
                tooltip = FeatureTooltip("", this@StringFeature)
            }

            onKeyPressed { event ->
                if (event.matches(RUN_SHORTCUT)) {
                    event.consume()
                    action(text)
                }
            }

            this@StringFeature.shortcut?.let { shortcut ->
                // Detect when the shortcut key is pressed
                val keyHandler = object : EventHandler<KeyEvent> {
                    override fun handle(event: KeyEvent) {
                        // The scene check keeps the handler from acting once the remembered field
                        // has left every scene.
                        if (event.matches(shortcut) && textField?.scene != null) {
                            fire()
                            event.consume()
                        }
                    }
                }

                // The handler sits on the scene root, so it moves with the field; removing it from
                // the old root stops one key press firing twice.
                sceneProperty.addChangeListener { _, oldScene, newScene ->
                    oldScene?.root?.removeEventHandler(EventType.KEY_PRESSED, keyHandler)
                    newScene?.root?.addEventHandler(EventType.KEY_PRESSED, keyHandler)
                }
            }
        }
    }

    fun focus() {
        textField?.let { tf ->
            if (tf.scene != null) {
                // With caret and anchor both at the end (3 for "abc"), nothing is selected.
                tf.caretIndex = tf.text.length
                tf.anchorIndex = tf.caretIndex
                tf.requestFocus()
            }
        }
    }

    override fun fire() {
        focus()
    }

    companion object {
        /**
         * Matched at each key press, so reassigning it changes every StringFeature's field at
         * once.
         */
        var RUN_SHORTCUT = Key.ENTER.noMods()
    }
}
