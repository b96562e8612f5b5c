// Stand-in for the Glok GUI toolkit (headless): observable lists with change events.
package uk.co.ixrerix.glok.collections

import uk.co.ixrerix.glok.property.LazyObservableValue
import uk.co.ixrerix.glok.property.Observable
import uk.co.ixrerix.glok.property.ObservableBase
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableInt

/** One change of a list: the items [removed] and the items [added] (either may be empty). */
class ListChange<out E>(val removed: List<E>, val added: List<E>) {
    val isAddition get() = added.isNotEmpty()
    val isRemoval get() = removed.isNotEmpty()
    override fun toString() = "ListChange(removed=$removed, added=$added)"
}

fun interface ListChangeListener<in E> {
    fun changed(list: ObservableList<@UnsafeVariance E>, change: ListChange<@UnsafeVariance E>)
}

interface ObservableList<out E> : List<E>, Observable {
    fun addChangeListener(listener: ListChangeListener<E>): ListChangeListener<@UnsafeVariance E>
    fun removeChangeListener(listener: ListChangeListener<E>)
}

interface MutableObservableList<E> : ObservableList<E>, MutableList<E>

/** A [MutableObservableList] over [backing]; each call that changes it sends one [ListChange]. */
open class ObservableListWrapper<E>(private val backing: MutableList<E>) : AbstractMutableList<E>(),
    MutableObservableList<E> {

    private val observable = object : ObservableBase() {
        fun fire() = fireInvalidation()
    }
    private val changeListeners = mutableListOf<ListChangeListener<E>>()

    override val size get() = backing.size
    override fun get(index: Int) = backing[index]

    override fun add(index: Int, element: E) {
        backing.add(index, element)
        fireChange(emptyList(), listOf(element))
    }

    override fun removeAt(index: Int): E {
        val old = backing.removeAt(index)
        fireChange(listOf(old), emptyList())
        return old
    }

    override fun set(index: Int, element: E): E {
        val old = backing.set(index, element)
        fireChange(listOf(old), listOf(element))
        return old
    }

    override fun addAll(elements: Collection<E>) = addAll(backing.size, elements)

    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        if (elements.isEmpty()) return false
        val added = elements.toList()
        backing.addAll(index, added)
        fireChange(emptyList(), added)
        return true
    }

    override fun clear() {
        if (backing.isEmpty()) return
        val removed = backing.toList()
        backing.clear()
        fireChange(removed, emptyList())
    }

    private fun fireChange(removed: List<E>, added: List<E>) {
        val change = ListChange(removed, added)
        for (l in changeListeners.toList()) l.changed(this, change)
        observable.fire()
    }

    override fun addChangeListener(listener: ListChangeListener<E>): ListChangeListener<E> {
        changeListeners.add(listener)
        return listener
    }

    override fun removeChangeListener(listener: ListChangeListener<E>) {
        changeListeners.remove(listener)
    }

    override fun addListener(listener: uk.co.ixrerix.glok.property.InvalidationListener) = observable.addListener(listener)
    override fun removeListener(listener: uk.co.ixrerix.glok.property.InvalidationListener) = observable.removeListener(listener)
    override fun addWeakListener(action: () -> Unit) = observable.addWeakListener(action)
}

fun <E> MutableList<E>.asMutableObservableList(): MutableObservableList<E> = ObservableListWrapper(this)

/** Read only: nothing changes it, so no listener is ever called. */
fun <E> List<E>.asObservableList(): ObservableList<E> = ObservableListWrapper(toMutableList())

class ObservableListSize(private val list: ObservableList<*>) : LazyObservableValue<Int>(), ObservableInt {
    init { addDependent(list) }
    override fun eval() = list.size
}

fun ObservableList<*>.sizeProperty(): ObservableInt = ObservableListSize(this)

fun ObservableList<*>.isNotEmptyProperty(): ObservableBoolean = BooleanUnaryFunction(sizeProperty()) { it > 0 }
