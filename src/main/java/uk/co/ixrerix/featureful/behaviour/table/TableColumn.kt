/*
 * Describes one column: its title, its preferred width (0 means it shares leftover space) and its
 * alignment, which center() and right() change and then return the column.
 */
package uk.co.ixrerix.featureful.behaviour.table

import uk.co.ixrerix.glok.scene.Alignment

class TableColumn(val title: String, val prefWidth: Int) {

    internal var alignment = Alignment.CENTER_LEFT

    constructor(title: String) : this(title, 0)

    fun center(): TableColumn {
        alignment = Alignment.CENTER_CENTER
        return this
    }

    fun right(): TableColumn {
        alignment = Alignment.CENTER_RIGHT
        return this
    }

}
