package uk.co.ixrerix.featureful.behaviour.form

import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.property.BoolProperty
import uk.co.ixrerix.featureful.property.DoubleProperty
import uk.co.ixrerix.featureful.property.EnumProperty
import uk.co.ixrerix.featureful.property.FileProperty
import uk.co.ixrerix.featureful.property.IntProperty
import uk.co.ixrerix.featureful.property.Property
import uk.co.ixrerix.featureful.property.RegexProperty
import uk.co.ixrerix.featureful.property.StringProperty
import uk.co.ixrerix.glok.scene.dsl.errorMessage

/**
 * Abstract base class for Forms with an associated [Behaviour].
 * The [promptBehaviour] is meant to be used when prompting for values with a [PromptBehaviour].
 *
 * The [runner] function should return a [Behaviour] class to run when the form has been submitted.
 */
abstract class PromptForm(title: String) : Form(title) {

    open fun promptBehaviour(): PromptBehaviour {
        return PromptBehaviour(this)
    }

    abstract fun runner(): Behaviour

    /**
     * Creates a new instance of this class (using its no-parameter constructor), and then copies
     * the value of every [Property] using [copyPropertiesFrom].
     * Therefore, the two instances will have separate [Property] instances.
     */
    open fun copy(): PromptForm {
        try {
            // getConstructor() finds only a public no-parameter constructor; anything else throws,
            // which is logged below and then rethrown to the caller.
            val copy = javaClass.getConstructor().newInstance()
            copy.copyPropertiesFrom(this)
            return copy

        } catch (e: Exception) {
            errorMessage("Couldn't copy ${javaClass.name}. Does it have no-parameter constructor?")
            throw e
        }
    }

    /**
     * Copies the value of each public [Property] field from [from] to **this**.
     * Both forms must be of the same class.
     */
    fun copyPropertiesFrom(from: PromptForm) {
        val klass = javaClass
        // Requires the exact same class, not a subclass, because the field list is read from this
        // class and then read on both objects.
        if (from.javaClass != klass) {
            throw IllegalArgumentException("Types are different : ${klass.name} vs ${from.javaClass.name}")
        }

        // Class.fields lists only public fields, inherited ones included, so properties not
        // exposed as public fields are never copied.
        for (field in klass.fields) {
            val fieldType = field.type
            if (Property::class.java.isAssignableFrom(fieldType)) {
                val fromProperty = field.get(from)
                val toProperty = field.get(this)
                // Matches the exact field type, so a field declared as a subclass of one of these
                // property types goes to the else branch and is skipped.
                when (fieldType) {
                    // Copies the value, not the Property object, so the two forms keep separate
                    // properties.
                    BoolProperty::class.java -> (toProperty as BoolProperty).value = (fromProperty as BoolProperty).value
                    IntProperty::class.java -> (toProperty as IntProperty).value = (fromProperty as IntProperty).value
                    DoubleProperty::class.java -> (toProperty as DoubleProperty).value =
                        (fromProperty as DoubleProperty).value

                    StringProperty::class.java -> (toProperty as StringProperty).value =
                        (fromProperty as StringProperty).value

                    RegexProperty::class.java -> (toProperty as RegexProperty).value =
                        (fromProperty as RegexProperty).value

                    FileProperty::class.java -> (toProperty as FileProperty).value =
                        (fromProperty as FileProperty).value

                    EnumProperty::class.java -> (toProperty as EnumProperty<Enum<*>>).value =
                        (fromProperty as EnumProperty<Enum<*>>).value

                    else -> {
                        // Unknown property types are logged and left uncopied; copying carries on
                        // with the remaining fields.
                        errorMessage("Unexpected property type : $fieldType")
                    }
                }
            }
        }
    }
}
