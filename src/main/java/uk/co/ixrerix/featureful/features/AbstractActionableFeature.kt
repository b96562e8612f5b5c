/*
 * Adds an optional keyboard shortcut to the shared feature fields and re-declares each fluent
 * setter so chained calls keep the actionable return type, letting a shortcut be set after a
 * description or icon.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.event.KeyCombination

abstract class AbstractActionableFeature : AbstractFeature(), Actionable {

    override var shortcut: KeyCombination? = null

    /**
     * Returns this for chaining, and subclasses override it only to narrow the return type.
     */
    open fun shortcut(shortcut: KeyCombination): AbstractActionableFeature {
        this.shortcut = shortcut
        return this
    }

    override fun description(text: String): AbstractActionableFeature {
        super.description(text)
        return this
    }

    override fun icon(name: String): AbstractActionableFeature {
        super.icon(name)
        return this
    }

    override fun icon(name: String, colored: Boolean): AbstractActionableFeature {
        super.icon(name, colored)
        return this
    }

}
