/*
 * A setting holding one constant of the enum type T.
 */
package uk.co.ixrerix.featureful.property

interface EnumProperty<T : Enum<*>> : Property {

    var value: T
    fun description(text: String) : EnumProperty<T>
}
