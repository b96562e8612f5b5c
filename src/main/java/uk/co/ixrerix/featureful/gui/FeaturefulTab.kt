/*
 * Tabs answer whether they hold a context; display does nothing by default.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.Context

interface FeaturefulTab {

    fun contains(context: Context): Boolean

    fun display(context: Context) {
    }

}
