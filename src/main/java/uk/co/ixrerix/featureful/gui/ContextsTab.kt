package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.glok.property.Property

/**
 * A [FeaturefulTab] which exposes the contexts it holds.
 */
interface ContextsTab : FeaturefulTab {

    /**
     * This is the observable form of contexts, for listeners that follow changes.
     */
    val contextsProperty: Property<List<Context>>

    val contexts: List<Context>

}
