/*
 * A string-valued property that builds its own editor: a single-line text field, a multi-line text
 * area, or a field with a toggle that swaps between the two, chosen by rows. The chained setters
 * description, columns and rows should be called before createEditor, which reads them only while
 * building. Each editor's text is bound both ways to this property, so typing updates the value
 * and value changes update the editor. listen forwards every value change to a callback.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.control.TextAreaActions
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.styledTextArea
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.toggleButton
import uk.co.ixrerix.glok.scene.dsl.withExpandHeight

class StringPropertyImpl(override val label: String, value: String)
    : SimpleStringProperty(value), StringProperty, PropertyImpl<String> {

    override var stringValue: String
        get() = this.value
        set(v) {
            this.value = v
        }

    override var readOnly = false

    override var description: String? = null

    /**
     * A value of zero or less lets the editor grow to fill its row; a positive value sets a
     * preferred width in columns instead.
     */
    override var columns: Int = 0
    /**
     * Zero gives a text field, one gives the field with an expand toggle, and any other value
     * gives a text area with that many rows.
     */
    override var rows: Int = 0

    /**
     * Each setter returns this, so calls can be chained.
     */
    override fun description(text: String): StringPropertyImpl {
        description = text
        return this
    }

    override fun columns(amount: Int): StringPropertyImpl {
        columns = amount
        return this
    }

    override fun rows(amount: Int): StringPropertyImpl {
        rows = amount
        return this
    }

    private fun createTextField() = textField {
        readOnly = this@StringPropertyImpl.readOnly
        description?.let {desc ->
            tooltip = TextTooltip(desc)
        }
        // This two-way binding keeps every editor built from this property showing the same text.
        textProperty.bidirectionalBind(this@StringPropertyImpl)
        if (columns <= 0) {
            growPriority = 1f
        } else {
            prefColumnCount = columns
        }
    }

    private fun createTextArea(prefRows: Int) = withExpandHeight(styledTextArea {
        readOnly = this@StringPropertyImpl.readOnly
        description?.let {desc ->
            tooltip = TextTooltip(desc)
        }
        commands.removeAction(TextAreaActions.INDENT)
        commands.removeAction(TextAreaActions.UNINDENT)
        textProperty.bidirectionalBind(this@StringPropertyImpl)
        if (columns <= 0) {
            growPriority = 1f

        } else {
            prefColumnCount = columns
        }
        this.prefRowCount = prefRows

    }).also {
        if (columns <= 0) {
            it.growPriority = 1f
        }
    }

    override fun createEditor(): Region {
        return if (rows == 0) {
            createTextField()
        } else if (rows == 1) {
            // Both editors are built up front and bound to the same value, so swapping them keeps
            // the text; the expanded area is two rows tall.
            val textArea = createTextArea(2)
            val textField = createTextField()
            hBox {
                style(".field_with_buttons")
                // The starting editor follows the current value: "a\nb" starts in the area, "ab"
                // in the field.
                val container = singleContainer(if (this@StringPropertyImpl.value.contains('\n')) textArea else textField) {
                    if (columns <= 0) {
                        growPriority = 1f
                    }
                }
                +container
                +toggleButton("") {
                    tooltip = TextTooltip("Expand/Contract")
                    graphic = findGraphic("expand")
                    onAction {
                        if (this.selected) {
                            container.content = textArea
                        } else {
                            // The single-line field cannot hold line breaks, so they become spaces
                            // when contracting, unless the value is read-only.
                            if (!this@StringPropertyImpl.readOnly) value = value.replace("\n", " ")
                            container.content = textField
                        }
                    }
                    // The toggle's starting state uses the same line-break test as the container,
                    // so it matches the editor first shown.
                    selected = value.contains('\n')
                }
                if (columns <= 0) {
                    growPriority = 1f
                }
            }
        } else {
            createTextArea(rows)
        }
    }

    /**
     * onUpdate is called on each change without the old or new value, so it must read the value
     * itself.
     */
    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        addListener {
            onUpdate()
        }
    }
}
