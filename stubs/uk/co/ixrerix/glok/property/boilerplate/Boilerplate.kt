// Stand-in for the Glok GUI toolkit (headless): the typed property kinds.
package uk.co.ixrerix.glok.property.boilerplate

import java.io.File
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.TernaryFunction
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.scene.Orientation

interface ObservableBoolean : ObservableValue<Boolean>
interface BooleanProperty : Property<Boolean>, ObservableBoolean
open class SimpleBooleanProperty(initialValue: Boolean, bean: Any? = null, beanName: String = "") :
    SimpleProperty<Boolean>(initialValue, bean, beanName), BooleanProperty
fun booleanProperty(initialValue: Boolean) = PropertyDelegate { bean, name -> SimpleBooleanProperty(initialValue, bean, name) }
open class BooleanUnaryFunction<A>(a: ObservableValue<A>, f: (A) -> Boolean) : UnaryFunction<A, Boolean>(a, f), ObservableBoolean
open class BooleanBinaryFunction<A, B>(a: ObservableValue<A>, b: ObservableValue<B>, f: (A, B) -> Boolean) :
    BinaryFunction<A, B, Boolean>(a, b, f), ObservableBoolean

interface ObservableInt : ObservableValue<Int>
interface IntProperty : Property<Int>, ObservableInt
open class SimpleIntProperty(initialValue: Int, bean: Any? = null, beanName: String = "") :
    SimpleProperty<Int>(initialValue, bean, beanName), IntProperty
fun intProperty(initialValue: Int) = PropertyDelegate { bean, name -> SimpleIntProperty(initialValue, bean, name) }
open class IntUnaryFunction<A>(a: ObservableValue<A>, f: (A) -> Int) : UnaryFunction<A, Int>(a, f), ObservableInt
open class IntBinaryFunction<A, B>(a: ObservableValue<A>, b: ObservableValue<B>, f: (A, B) -> Int) :
    BinaryFunction<A, B, Int>(a, b, f), ObservableInt

interface ObservableFloat : ObservableValue<Float>
interface FloatProperty : Property<Float>, ObservableFloat
open class SimpleFloatProperty(initialValue: Float, bean: Any? = null, beanName: String = "") :
    SimpleProperty<Float>(initialValue, bean, beanName), FloatProperty
fun floatProperty(initialValue: Float) = PropertyDelegate { bean, name -> SimpleFloatProperty(initialValue, bean, name) }
open class FloatUnaryFunction<A>(a: ObservableValue<A>, f: (A) -> Float) : UnaryFunction<A, Float>(a, f), ObservableFloat
open class FloatBinaryFunction<A, B>(a: ObservableValue<A>, b: ObservableValue<B>, f: (A, B) -> Float) :
    BinaryFunction<A, B, Float>(a, b, f), ObservableFloat

interface ObservableDouble : ObservableValue<Double>
interface DoubleProperty : Property<Double>, ObservableDouble
open class SimpleDoubleProperty(initialValue: Double, bean: Any? = null, beanName: String = "") :
    SimpleProperty<Double>(initialValue, bean, beanName), DoubleProperty
fun doubleProperty(initialValue: Double) = PropertyDelegate { bean, name -> SimpleDoubleProperty(initialValue, bean, name) }

interface ObservableString : ObservableValue<String>
interface StringProperty : Property<String>, ObservableString
open class SimpleStringProperty(initialValue: String, bean: Any? = null, beanName: String = "") :
    SimpleProperty<String>(initialValue, bean, beanName), StringProperty
fun stringProperty(initialValue: String) = PropertyDelegate { bean, name -> SimpleStringProperty(initialValue, bean, name) }
open class StringUnaryFunction<A>(a: ObservableValue<A>, f: (A) -> String) : UnaryFunction<A, String>(a, f), ObservableString
open class StringTernaryFunction<A, B, C>(a: ObservableValue<A>, b: ObservableValue<B>, c: ObservableValue<C>, f: (A, B, C) -> String) :
    TernaryFunction<A, B, C, String>(a, b, c, f), ObservableString

interface ObservableFile : ObservableValue<File>
interface FileProperty : Property<File>, ObservableFile
open class SimpleFileProperty(initialValue: File, bean: Any? = null, beanName: String = "") :
    SimpleProperty<File>(initialValue, bean, beanName), FileProperty
fun fileProperty(initialValue: File) = PropertyDelegate { bean, name -> SimpleFileProperty(initialValue, bean, name) }
open class FileBinaryFunction<A, B>(a: ObservableValue<A>, b: ObservableValue<B>, f: (A, B) -> File) :
    BinaryFunction<A, B, File>(a, b, f), ObservableFile

interface ObservableOptionalString : ObservableValue<String?>
interface OptionalStringProperty : Property<String?>, ObservableOptionalString
open class SimpleOptionalStringProperty(initialValue: String?, bean: Any? = null, beanName: String = "") :
    SimpleProperty<String?>(initialValue, bean, beanName), OptionalStringProperty
fun optionalStringProperty(initialValue: String?) = PropertyDelegate { bean, name -> SimpleOptionalStringProperty(initialValue, bean, name) }

interface ObservableOptionalFile : ObservableValue<File?>
interface OptionalFileProperty : Property<File?>, ObservableOptionalFile
open class SimpleOptionalFileProperty(initialValue: File?, bean: Any? = null, beanName: String = "") :
    SimpleProperty<File?>(initialValue, bean, beanName), OptionalFileProperty
fun optionalFileProperty(initialValue: File?) = PropertyDelegate { bean, name -> SimpleOptionalFileProperty(initialValue, bean, name) }

interface ObservableTextPosition : ObservableValue<TextPosition>
interface TextPositionProperty : Property<TextPosition>, ObservableTextPosition
open class SimpleTextPositionProperty(initialValue: TextPosition, bean: Any? = null, beanName: String = "") :
    SimpleProperty<TextPosition>(initialValue, bean, beanName), TextPositionProperty
fun textPositionProperty(initialValue: TextPosition) = PropertyDelegate { bean, name -> SimpleTextPositionProperty(initialValue, bean, name) }

interface ObservableOrientation : ObservableValue<Orientation>
interface OrientationProperty : Property<Orientation>, ObservableOrientation
open class SimpleOrientationProperty(initialValue: Orientation, bean: Any? = null, beanName: String = "") :
    SimpleProperty<Orientation>(initialValue, bean, beanName), OrientationProperty
fun orientationProperty(initialValue: Orientation) = PropertyDelegate { bean, name -> SimpleOrientationProperty(initialValue, bean, name) }

/** Stylable: a theme may set it (held only, as themes are not applied headless). */
interface StylableFloatProperty : FloatProperty
open class SimpleStylableFloatProperty(initialValue: Float, bean: Any? = null, beanName: String = "") :
    SimpleFloatProperty(initialValue, bean, beanName), StylableFloatProperty
fun stylableFloatProperty(initialValue: Float) = PropertyDelegate { bean, name -> SimpleStylableFloatProperty(initialValue, bean, name) }

/** Stylable: a theme may set it (held only, as themes are not applied headless). */
interface StylableIntProperty : IntProperty
open class SimpleStylableIntProperty(initialValue: Int, bean: Any? = null, beanName: String = "") :
    SimpleIntProperty(initialValue, bean, beanName), StylableIntProperty
fun stylableIntProperty(initialValue: Int) = PropertyDelegate { bean, name -> SimpleStylableIntProperty(initialValue, bean, name) }
