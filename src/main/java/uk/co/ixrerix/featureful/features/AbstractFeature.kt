/*
 * Holds the description, icon name and icon-colour flag shared by features, with fluent setters
 * that each write fields and return the same instance.
 */
package uk.co.ixrerix.featureful.features

abstract class AbstractFeature : Feature {

    override var description: String? = null

    override var iconName: String? = null

    override var coloredIcon: Boolean = false

    open fun description(text: String): AbstractFeature {
        this.description = text
        return this
    }

    /**
     * Leaves coloredIcon as it was, so an earlier colored setting is kept.
     */
    open fun icon(name: String): AbstractFeature {
        iconName = name
        return this
    }

    open fun icon(name: String, colored: Boolean): AbstractFeature {
        iconName = name
        coloredIcon = colored
        return this
    }

}
