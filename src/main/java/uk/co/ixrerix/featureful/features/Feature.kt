package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.Context

/**
 * An item that components offer in menus, tool bars, status bars, context menus and shortcuts.
 */
interface Feature {

    val description: String?

    val iconName: String?

    val coloredIcon: Boolean

    /**
     * Features apply in every context unless they say otherwise.
     */
    fun isApplicableTo(context: Context): Boolean = true

}
