/*
 * Groups the features shown in menus, the toolbar, the status bar, context menus and shortcuts,
 * and ranks each group by priority.
 */
package uk.co.ixrerix.featureful

import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.featureful.features.Feature
import uk.co.ixrerix.featureful.features.MenuFeature

interface FeatureSet : Comparable<FeatureSet> {

    fun menus(): List<MenuFeature>

    fun toolbar(): List<Feature>

    fun statusBar(): List<Feature>

    fun contextMenu(): List<Feature>

    fun shortcuts(): List<Actionable>

    fun priority(): Float

    /**
     * Sorts in ascending priority, so a set with 1.0 comes before one with 2.5.
     */
    override fun compareTo(other: FeatureSet) = priority().compareTo(other.priority())

}
