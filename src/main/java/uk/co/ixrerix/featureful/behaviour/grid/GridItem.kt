/*
 * Holds a grid entry's value and contexts plus an optional description and icon, set through
 * chaining methods that return the same item.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.ItemOrRow

open class GridItem(override val value: Any, override val contexts: List<Context>) : ItemOrRow {

    /**
     * Copies the vararg contexts into a new list.
     */
    constructor(text: String, vararg contexts: Context) : this(text, contexts.toMutableList())

    final override var description: String? = null
    final override var iconName: String? = null
    final override var coloredIcon: Boolean = false

    fun description(text: String): GridItem {
        description = text
        return this
    }

    /**
     * Leaves coloredIcon as it was; the two-argument form changes it.
     */
    fun icon(name: String): GridItem {
        iconName = name
        return this
    }

    fun icon(name: String, colored: Boolean): GridItem {
        iconName = name
        coloredIcon = colored
        return this
    }

    override fun toString() = "GridItem( $value, $contexts )"

}
