/*
 * Keeps one feature set per context type in a map and answers lookups by context type; every add
 * replaces any earlier set for the same type.
 */
package uk.co.ixrerix.featureful

open class SimpleComponent : Component {

    private val featureSets = mutableMapOf<String, FeatureSet>()

    override fun featureSetForContextType(contextType: String): FeatureSet? = featureSets[contextType]


    fun addFeatures(contextType: String, priority: Float): SimpleFeatureSet {
        val featureSet = SimpleFeatureSet(contextType, priority)
        featureSets[contextType] = featureSet
        return featureSet
    }

    /**
     * Defaults priority to 70, and the overloads without a context type use Context.NONE.
     */
    fun addFeatures(contextType: String) = addFeatures(contextType, 70f)

    fun addFeatures(priority: Float) = addFeatures(Context.NONE, priority)

    @Suppress("unused")
    fun addFeatures() = addFeatures(Context.NONE)

    fun registerContextType(contextType: String) {
        Registry.registerContextType(contextType, this)
    }

    fun add(contextType: String, featureSet: FeatureSet) {
        featureSets[contextType] = featureSet
    }

    /**
     * Keyed by the set's own contextType.
     */
    fun add(featureSet: SimpleFeatureSet) {
        featureSets[featureSet.contextType] = featureSet
    }

}
