/*
 * Wraps an enum value as an observable, editable setting: its text form is the constant's name,
 * and its editor is a choice box listing every constant of the value's runtime class. Editing the
 * text, picking in the box or setting the value directly all change the same property, and each
 * change triggers the listeners added through listen.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.util.Converter

class EnumPropertyImpl<T : Enum<*>>(override val label: String, value: T) : SimpleProperty<T>(value),
    PropertyImpl<T>, EnumProperty<T> {

    override var readOnly: Boolean = false

    override var description: String? = null

    override var stringValue: String
        get() = value.name
        set(str) {
            // An unknown name, or a runtime class that reports no constants, leaves the value
            // unchanged; on an ExpectedFileType property, "FOLDER" selects FOLDER while "folder"
            // does nothing, because the match is case-sensitive.
            val enumConstants = value.javaClass.enumConstants
            if (enumConstants != null) {
                val constant = enumConstants.find { it.name == str }
                if (constant != null) {
                    this.value = constant
                }
            }
        }

    override fun description(text: String): EnumPropertyImpl<T> {
        description = text
        return this
    }

    /**
     * The box's value binding works on Enum<*>, so the property is cast to that type for the
     * binding and the built box is cast back to ChoiceBox<T>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createEditor(): ChoiceBox<T> {
        return choiceBox {
            val enumConstants = this@EnumPropertyImpl.value.javaClass.enumConstants
            if (enumConstants != null) {
                items.addAll(enumConstants)
            }
            // A null selection falls back to the property's current value.
            valueProperty.bidirectionalBind(this@EnumPropertyImpl as SimpleProperty<Enum<*>>, object : Converter<Enum<*>?, Enum<*>> {
                override fun forwards(value: Enum<*>?) = value ?: this@EnumPropertyImpl.value
                override fun backwards(value: Enum<*>) = value
            })
        } as ChoiceBox<T>
    }

    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        addListener { onUpdate() }
    }

}
