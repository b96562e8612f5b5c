/*
 * Holds one context type's features in public mutable lists that scripts append to, and serves
 * them through the FeatureSet getters, which return those same list objects, so items added later
 * show up in any list already handed out.
 */
package uk.co.ixrerix.featureful

import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.featureful.features.Feature
import uk.co.ixrerix.featureful.features.MenuFeature

/**
 * The features for one context type, held in plain lists which scripts fill, e.g.
 * addFeatures(Context.NONE).menus.add(MenuFeature("File", ...)).
 */
class SimpleFeatureSet(val contextType: String, private val priority: Float) : FeatureSet {

    val menus = mutableListOf<MenuFeature>()

    val toolbar = mutableListOf<Feature>()

    val statusBar = mutableListOf<Feature>()

    val contextMenu = mutableListOf<Feature>()

    val shortcuts = mutableListOf<Actionable>()

    override fun menus(): List<MenuFeature> = menus

    override fun toolbar(): List<Feature> = toolbar

    override fun statusBar(): List<Feature> = statusBar

    override fun contextMenu(): List<Feature> = contextMenu

    override fun shortcuts(): List<Actionable> = shortcuts

    override fun priority() = priority

}
