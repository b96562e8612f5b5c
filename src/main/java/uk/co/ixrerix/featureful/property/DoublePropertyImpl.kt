/*
 * Holds a double setting in an observable double and edits it with a spinner whose value is bound
 * both ways to this property. Limits, column count, read-only flag and description are copied into
 * the spinner when createEditor runs, so later changes to them only affect editors built
 * afterwards.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.glok.control.DoubleSpinner
import uk.co.ixrerix.glok.property.boilerplate.SimpleDoubleProperty
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.doubleSpinner

/**
 * A [Double] property, edited using a [DoubleSpinner].
 */
class DoublePropertyImpl(
    override val label: String,
    value: Double
) : SimpleDoubleProperty(value), DoubleProperty, PropertyImpl<Double> {

    override var readOnly: Boolean = false
    override var description: String? = null
    /**
     * -Double.MAX_VALUE is the most negative double; Double.MIN_VALUE would be the smallest
     * positive one, not a lower bound.
     */
    override var minValue: Double = -Double.MAX_VALUE
    override var maxValue: Double = Double.MAX_VALUE
    override var columns: Int = 6

    override var stringValue: String
        get() = this.value.toString()
        set(str) {
            this.value = str.toDouble()
        }

    override fun minValue(value: Double): DoublePropertyImpl {
        minValue = value
        return this
    }

    override fun maxValue(value: Double): DoublePropertyImpl {
        maxValue = value
        return this
    }

    override fun createEditor(): DoubleSpinner {
        return doubleSpinner(this.value) {
            readOnly = this@DoublePropertyImpl.readOnly
            description?.let { tooltip = TextTooltip(it) }

            min = minValue
            max = maxValue
            editor.prefColumnCount = columns

            valueProperty.bidirectionalBind(this@DoublePropertyImpl)
        }
    }

    override fun description(text: String): DoublePropertyImpl {
        description = text
        return this
    }

    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        addListener { onUpdate.invoke() }
    }

}
