/*
 * Lifecycle hooks that do nothing by default; the application calls start after its window shows,
 * then stop before applicationStop on close.
 */
package uk.co.ixrerix.featureful

import uk.co.ixrerix.featureful.behaviour.Behaviour

interface Component {

    fun register() {}

    fun applicationStart() {}

    fun start() {}

    fun stop() {}

    fun applicationStop() {}

    fun featureSetForContextType(contextType: String): FeatureSet?

    fun createBehaviourForContext(context: Context): Behaviour? = null

}
