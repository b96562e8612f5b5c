/*
 * Describes a displayed entry: its value, optional description and icon, and contexts.
 */
package uk.co.ixrerix.featureful.behaviour

import uk.co.ixrerix.featureful.Context

interface ItemOrRow {

    val value: Any

    val description: String?

    val iconName: String?

    val coloredIcon: Boolean

    val contexts: List<Context>
}
