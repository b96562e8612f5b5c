/*
 * Holds an Int as an observable setting and builds a spinner editor bound to it both ways, with
 * the bounds and width taken from the fields when the spinner is built.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.intSpinner

class IntPropertyImpl(override val label: String, value: Int) : SimpleIntProperty(value), IntProperty, PropertyImpl<Int> {

    override var readOnly: Boolean = false

    override var description: String? = null
    /**
     * The full Int range by default, so no bound applies until minValue or maxValue is called.
     */
    override var minValue: Int = Int.MIN_VALUE
    override var maxValue: Int = Int.MAX_VALUE
    override var columns: Int = 6

    override var stringValue: String
        get() = value.toString()
        set(str) {
            // Text that is not a decimal integer, such as "1.5" or "abc", throws
            // NumberFormatException and leaves the value unchanged.
            value = Integer.parseInt(str)
        }

    override fun minValue(value: Int): IntPropertyImpl {
        this.minValue = value
        return this
    }

    override fun maxValue(value: Int): IntPropertyImpl {
        this.maxValue = value
        return this
    }

    override fun createEditor(): IntSpinner {
        return intSpinner(value=value) {
            readOnly = this@IntPropertyImpl.readOnly
            description?.let {
                tooltip = TextTooltip(it)
            }
            // Bounds and width are copied once; later calls to minValue or maxValue do not reach
            // an existing spinner.
            min = minValue
            max = maxValue
            editor.prefColumnCount = columns
            valueProperty.bidirectionalBind(this@IntPropertyImpl)
        }
    }

    override fun description(text: String): IntPropertyImpl {
        description = text
        return this
    }

    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        addListener { onUpdate() }
    }

}
