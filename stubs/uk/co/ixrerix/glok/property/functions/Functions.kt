// Stand-in for the Glok GUI toolkit (headless): functions over observable values.
package uk.co.ixrerix.glok.property.functions

import java.io.File
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.BooleanBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FloatBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FloatUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.IntUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableFloat
import uk.co.ixrerix.glok.property.boilerplate.ObservableInt
import uk.co.ixrerix.glok.util.Converter

operator fun ObservableValue<Boolean>.not(): ObservableBoolean = BooleanUnaryFunction(this) { !it }

fun or(a: ObservableValue<Boolean>, b: ObservableValue<Boolean>): ObservableBoolean =
    BooleanBinaryFunction(a, b) { x, y -> x || y }

@JvmName("orExtension")
infix fun ObservableValue<Boolean>.or(other: ObservableValue<Boolean>): ObservableBoolean = or(this, other)

operator fun ObservableValue<Int>.minus(other: Int): ObservableInt = IntUnaryFunction(this) { it - other }
operator fun ObservableValue<Float>.minus(other: Float): ObservableFloat = FloatUnaryFunction(this) { it - other }
operator fun ObservableValue<Float>.minus(other: ObservableValue<Float>): ObservableFloat =
    FloatBinaryFunction(this, other) { a, b -> a - b }

fun isNotBlank(text: ObservableValue<String?>): ObservableBoolean = BooleanUnaryFunction(text) { !it.isNullOrBlank() }

@JvmName("isNotBlankExtension")
fun ObservableValue<String?>.isNotBlank(): ObservableBoolean = isNotBlank(this)

fun ObservableValue<File?>.isDirectory(): ObservableBoolean = BooleanUnaryFunction(this) { it?.isDirectory == true }

object StringToFile : Converter<String, File> {
    override fun forwards(value: String) = File(value)
    override fun backwards(value: File): String = value.path
}
