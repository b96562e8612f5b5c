/*
 * Holds a regex as a string property and builds its editor: a single-line field, a field that can
 * be toggled into a two-row area, or a multi-row area, chosen by `rows`. The fluent setters for
 * description, columns and rows are meant to be called before `createEditor`, since each editor
 * reads them only when it is built. Every editor binds its text bidirectionally to this property,
 * so edits and programmatic changes stay in step. When the registered flavour supports a
 * playground, the editor is wrapped with a button that opens it.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.Registry
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.control.Box
import uk.co.ixrerix.glok.control.TextAreaActions
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textArea
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.toggleButton
import uk.co.ixrerix.glok.scene.dsl.withExpandHeight

class RegexPropertyImpl(

    override val flavour: String,
    override val label: String,
    value: String,
    val useRegexProperty: BoolProperty?,
    val matchWordsProperty: BoolProperty?,
    val matchCaseProperty: BoolProperty?
)
    : SimpleStringProperty(value), RegexProperty, PropertyImpl<String> {

    /**
     * Reads and writes the inherited `value`, so setting it here also notifies listeners added
     * through `listen`.
     */
    override var stringValue: String
        get() = value
        set(str) {
            value = str
        }

    override var readOnly = false

    override var description: String? = null

    override var columns: Int = 0

    override var rows: Int = 0

    override fun description(text: String): RegexPropertyImpl {
        this.description = text
        return this
    }

    override fun columns(amount: Int): RegexPropertyImpl {
        this.columns = amount
        return this
    }

    override fun rows(amount: Int): RegexPropertyImpl {
        this.rows = amount
        return this
    }

    /**
     * With `columns` above zero the field gets a fixed preferred width; otherwise it grows to fill
     * the space.
     */
    private fun createTextField() = textField {
        readOnly = this@RegexPropertyImpl.readOnly
        description?.let {
            tooltip = TextTooltip(it)
        }
        textProperty.bidirectionalBind(this@RegexPropertyImpl)

        if (columns > 0) {
            prefColumnCount = columns
        } else {
            growPriority = 1f
        }
    }

    private fun createTextArea(prefRows: Int): Box {
        return withExpandHeight(textArea {
            readOnly = this@RegexPropertyImpl.readOnly
            description?.let {
                tooltip = TextTooltip(it)
            }
            commands.removeAction(TextAreaActions.INDENT)
            commands.removeAction(TextAreaActions.UNINDENT)
            textProperty.bidirectionalBind(this@RegexPropertyImpl)

            if (columns > 0) {
                prefColumnCount = columns
            } else {
                growPriority = 1f
            }
            prefRowCount = prefRows
        }).apply {
            if (columns <= 0) {
                growPriority = 1f
            }
        }
    }

    override fun createEditor(): Node {
        // A `rows` of 0 gives a field, 1 gives the toggleable field/area pair, and any other
        // value, including negatives, gives an area with that many preferred rows.
        val regexEditor = when {
            rows == 0 -> createTextField()

            rows == 1 -> {
                // Both editors are built up front and bound to the same property, so swapping them
                // in the container never loses text.
                val textArea = createTextArea(2)
                val textField = createTextField()

                hBox {
                    alignment = Alignment.BOTTOM_LEFT
                    spacing(2)

                    // A value that already holds a newline starts in the two-row area instead of
                    // the field.
                    val container = singleContainer((if (value.contains('\n')) textArea else textField)) {
                        if (columns <= 0) growPriority = 1f
                    }

                    +container

                    +toggleButton("") {
                        tooltip = TextTooltip("Expand/Contract")
                        graphic = findGraphic("expand")
                        onAction {
                            if (selected) {
                                container.content = textArea
                            } else {
                                // Newlines become spaces before switching back to the field, so
                                // "a\nb" turns into "a b".
                                value = value.replace("\n", " ")
                                container.content = textField
                            }
                        }
                        // The initial toggle state matches the editor chosen for the container
                        // above.
                        selected = value.contains('\n')
                    }

                    if (columns <= 0) {
                        growPriority = 1f
                    }
                }
            }

            else -> createTextArea(rows)
        }

        // The playground button is added only when the flavour is found and implements
        // `RegexFlavourWithPlayground`; otherwise the bare editor is returned.
        val regexFlavourWithPlayground = Registry.findRegexFlavour(flavour) as? RegexFlavourWithPlayground
        return if (regexFlavourWithPlayground == null) {
            regexEditor

        } else {
            hBox {
                style(".field_with_buttons")
                growPriority = 1f
                +regexEditor
                +button("") {
                    (useRegexProperty as? BoolPropertyImpl)?.let {
                        // The button's visibility follows `useRegexProperty` only when that is a
                        // `BoolPropertyImpl`; otherwise it stays unbound.
                        visibleProperty.bindTo(it)
                    }
                    graphic = findGraphic("sandbox")
                    tooltip = TextTooltip("Regex Playground")
                    onAction {
                        // The match options are passed as given and may be null.
                        regexFlavourWithPlayground.openPlayground(this@RegexPropertyImpl, matchWordsProperty, matchCaseProperty)
                    }
                }
            }
        }
    }

    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        // Every change of value calls `onUpdate` without arguments, and the listener is never
        // removed.
        addListener {
            onUpdate.invoke()
        }
    }

}
