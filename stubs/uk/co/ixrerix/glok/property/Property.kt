// Stand-in for the Glok GUI toolkit (headless): observables, properties, listeners and binds.
package uk.co.ixrerix.glok.property

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.util.Converter

/** An invalidation listener: runs its action (with no arguments) when the observable changes. */
class InvalidationListener(val action: () -> Unit) {
    fun invalidated() = action()
}

fun invalidationListener(action: () -> Unit) = InvalidationListener(action)

fun interface ChangeListener<in V> {
    fun changed(observable: ObservableValue<@UnsafeVariance V>, old: V, new: V)
}

interface Observable {
    fun addListener(listener: InvalidationListener): InvalidationListener
    fun addListener(action: () -> Unit): InvalidationListener = addListener(InvalidationListener(action))
    fun removeListener(listener: InvalidationListener)

    /** Held weakly: the caller keeps the returned listener as long as it wants it to run. */
    fun addWeakListener(action: () -> Unit): InvalidationListener
}

/** Keeps invalidation listeners (strong and weak) for [Observable] implementations. */
open class ObservableBase : Observable {
    private val listeners = mutableListOf<Any>() // InvalidationListener or WeakReference<InvalidationListener>

    override fun addListener(listener: InvalidationListener): InvalidationListener {
        listeners.add(listener)
        return listener
    }

    override fun removeListener(listener: InvalidationListener) {
        val i = listeners.indexOfFirst { it === listener || (it is WeakReference<*> && it.get() === listener) }
        if (i >= 0) listeners.removeAt(i)
    }

    override fun addWeakListener(action: () -> Unit): InvalidationListener {
        val listener = InvalidationListener(action)
        listeners.add(WeakReference(listener))
        return listener
    }

    protected fun fireInvalidation() {
        listeners.removeAll { it is WeakReference<*> && it.get() == null }
        for (l in listeners.toList()) {
            val listener = if (l is WeakReference<*>) l.get() as InvalidationListener? else l as InvalidationListener
            listener?.invalidated()
        }
    }
}

interface ObservableValue<out V> : Observable {
    val value: V

    fun addChangeListener(listener: ChangeListener<V>): ChangeListener<@UnsafeVariance V>
    fun removeChangeListener(listener: ChangeListener<V>)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    fun equalTo(other: @UnsafeVariance V): ObservableBoolean = BooleanUnaryFunction(this) { it == other }
    fun equalTo(other: ObservableValue<@UnsafeVariance V>): ObservableBoolean =
        BooleanBinaryFunction(this, other) { a, b -> a == b }

    fun notEqualTo(other: @UnsafeVariance V): ObservableBoolean = BooleanUnaryFunction(this) { it != other }
    fun notEqualTo(other: ObservableValue<@UnsafeVariance V>): ObservableBoolean =
        BooleanBinaryFunction(this, other) { a, b -> a != b }

    fun isNull(): ObservableBoolean = BooleanUnaryFunction(this) { it == null }

    fun toObservableString(): ObservableString = StringUnaryFunction(this) { it.toString() }
}

/** Keeps change listeners as well as invalidation listeners. */
abstract class ObservableValueBase<V> : ObservableBase(), ObservableValue<V> {
    private val changeListeners = mutableListOf<ChangeListener<V>>()

    protected val hasChangeListeners get() = changeListeners.isNotEmpty()

    override fun addChangeListener(listener: ChangeListener<V>): ChangeListener<V> {
        changeListeners.add(listener)
        return listener
    }

    override fun removeChangeListener(listener: ChangeListener<V>) {
        changeListeners.remove(listener)
    }

    /** Change listeners run before the invalidation listeners. */
    protected fun fireChange(old: V, new: V) {
        for (l in changeListeners.toList()) l.changed(this, old, new)
    }
}

interface ReadOnlyProperty<V> : ObservableValue<V> {
    val bean: Any?
    val beanName: String
}

interface Property<V> : ReadOnlyProperty<V> {
    override var value: V

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        this.value = value
    }

    fun isBound(): Boolean
    infix fun bindTo(other: ObservableValue<V>)
    fun unbind()

    infix fun bidirectionalBind(other: Property<V>)
    fun <O> bidirectionalBind(other: Property<O>, converter: Converter<V, O>)
    fun bidirectionalUnbind(other: Property<*>)

    fun asReadOnly(): ReadOnlyProperty<V> = ReadOnlyPropertyWrapper(this)
}

open class SimpleProperty<V>(
    initialValue: V,
    override val bean: Any? = null,
    override val beanName: String = ""
) : ObservableValueBase<V>(), Property<V> {

    private var current: V = initialValue
    private var boundTo: ObservableValue<V>? = null
    private val boundListener = InvalidationListener { boundTo?.let { set(it.value) } }
    private val bidirectional = mutableMapOf<Property<*>, Pair<ChangeListener<*>, ChangeListener<*>>>()
    private var updatingBidirectional = false

    override var value: V
        get() = current
        set(v) {
            check(boundTo == null) { "A bound property cannot be set : $beanName" }
            set(v)
        }

    private fun set(v: V) {
        val old = current
        if (old == v) return
        current = v
        fireChange(old, v)
        fireInvalidation()
    }

    override fun isBound() = boundTo != null

    override infix fun bindTo(other: ObservableValue<V>) {
        unbind()
        boundTo = other
        other.addListener(boundListener)
        set(other.value)
    }

    override fun unbind() {
        boundTo?.removeListener(boundListener)
        boundTo = null
    }

    override infix fun bidirectionalBind(other: Property<V>) = bidirectionalBind(other, IdentityConverter())

    override fun <O> bidirectionalBind(other: Property<O>, converter: Converter<V, O>) {
        bidirectionalUnbind(other)
        value = converter.backwards(other.value)
        val mine = ChangeListener<V> { _, _, new ->
            if (!updatingBidirectional) {
                updatingBidirectional = true
                try { other.value = converter.forwards(new) } finally { updatingBidirectional = false }
            }
        }
        val theirs = ChangeListener<O> { _, _, new ->
            if (!updatingBidirectional) {
                updatingBidirectional = true
                try { value = converter.backwards(new) } finally { updatingBidirectional = false }
            }
        }
        addChangeListener(mine)
        other.addChangeListener(theirs)
        bidirectional[other] = Pair(mine, theirs)
    }

    @Suppress("UNCHECKED_CAST")
    override fun bidirectionalUnbind(other: Property<*>) {
        val (mine, theirs) = bidirectional.remove(other) ?: return
        removeChangeListener(mine as ChangeListener<V>)
        (other as Property<Any?>).removeChangeListener(theirs as ChangeListener<Any?>)
    }

    override fun toString() = "${javaClass.simpleName}($beanName = $current)"
}

private class IdentityConverter<V> : Converter<V, V> {
    override fun forwards(value: V) = value
    override fun backwards(value: V) = value
}

/** A read-only view of a property. */
open class ReadOnlyPropertyWrapper<V>(private val property: Property<V>) : ReadOnlyProperty<V> by property

/**
 * A value computed by [eval] from its dependents; [invalidate] marks it stale, tells its listeners,
 * and (when it has change listeners) evaluates it again to report the change.
 */
abstract class LazyObservableValue<V> : ObservableValueBase<V>() {
    private var valid = false
    private var cached: V? = null
    private val dependentListener = InvalidationListener { invalidate() }

    abstract fun eval(): V

    @Suppress("UNCHECKED_CAST")
    override val value: V
        get() {
            if (!valid) {
                cached = eval()
                valid = true
            }
            return cached as V
        }

    fun addDependent(dependent: Observable) {
        dependent.addListener(dependentListener)
    }

    fun removeDependent(dependent: Observable) {
        dependent.removeListener(dependentListener)
    }

    @Suppress("UNCHECKED_CAST")
    fun invalidate() {
        val wasValid = valid
        val old = cached as V
        valid = false
        if (hasChangeListeners) {
            val new = value
            if (wasValid && old != new) fireChange(old, new)
        }
        fireInvalidation()
    }

    override fun addChangeListener(listener: ChangeListener<V>): ChangeListener<V> {
        value // evaluated now, so the next change can report the old value
        return super.addChangeListener(listener)
    }

    override fun toString() = "${javaClass.simpleName}(${value})"
}

open class UnaryFunction<A, V>(val a: ObservableValue<A>, val function: (A) -> V) : LazyObservableValue<V>() {
    init { addDependent(a) }
    override fun eval() = function(a.value)
}

open class BinaryFunction<A, B, V>(val a: ObservableValue<A>, val b: ObservableValue<B>, val function: (A, B) -> V) :
    LazyObservableValue<V>() {
    init { addDependent(a); addDependent(b) }
    override fun eval() = function(a.value, b.value)
}

open class TernaryFunction<A, B, C, V>(
    val a: ObservableValue<A>, val b: ObservableValue<B>, val c: ObservableValue<C>, val function: (A, B, C) -> V
) : LazyObservableValue<V>() {
    init { addDependent(a); addDependent(b); addDependent(c) }
    override fun eval() = function(a.value, b.value, c.value)
}

fun <V : Any> ObservableValue<V>.asNullable(): ObservableValue<V?> = UnaryFunction(this) { it }

/**
 * `val xProperty by property(...)`: makes the property when declared, with the declared name as its beanName.
 */
class PropertyDelegate<P>(private val create: (bean: Any?, beanName: String) -> P) {
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>) = PropertyHolder(create(thisRef, property.name))
}

class PropertyHolder<P>(val property: P) {
    operator fun getValue(thisRef: Any?, kProperty: KProperty<*>): P = property
}

fun <V> property(initialValue: V) = PropertyDelegate { bean, name -> SimpleProperty(initialValue, bean, name) }
fun <V> simpleProperty(initialValue: V) = property(initialValue)
