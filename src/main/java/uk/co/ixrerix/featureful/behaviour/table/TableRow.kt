/*
 * Base class for table rows: subclasses give each column's value and may give a per-column icon
 * and description. The row-level description and icon are set by chainable methods that return the
 * same row.
 */
package uk.co.ixrerix.featureful.behaviour.table

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.ItemOrRow

abstract class TableRow(val label: String?, override val contexts : MutableList<Context>) : ItemOrRow {

    override var description: String? = null

    override var iconName: String? = null

    override var coloredIcon: Boolean = false

    constructor(label: String, vararg contexts : Context) : this(label, contexts.toMutableList())
    /**
     * With no label, the row's value is that of the first column.
     */
    constructor( vararg contexts : Context) : this(null, contexts.toMutableList())

    /**
     * The row's value is its label, or column 0's value when there is no label.
     */
    override val value: Any get() {
        return label ?: value(0)
    }

    open fun description(text: String): TableRow {
        description = text
        return this
    }

    open fun icon(name: String): TableRow {
        iconName = name
        return this
    }

    open fun icon(name: String, colored: Boolean): TableRow {
        iconName = name
        coloredIcon = colored
        return this
    }

    /**
     * Can return a plain object or a property, which the view binds so the cell text stays
     * current.
     */
    abstract fun value(column: Int): Any


    /**
     * A null result leaves the cell without an icon or tooltip.
     */
    open fun iconName(column: Int): String? = null

    open fun description(column: Int): String? = null

    override fun toString() = "Row( ${value(0)} $contexts )"

}
