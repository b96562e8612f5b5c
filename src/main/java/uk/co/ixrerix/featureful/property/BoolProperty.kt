package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.glok.event.KeyCombination

interface BoolProperty : Property, Actionable {

    var value: Boolean

    /**
     * Flips the stored value once per call.
     */
    override fun toggle() {
        value = !value
    }

    /**
     * These overrides narrow the return type so chained builder calls stay typed as BoolProperty.
     */
    override fun description(text: String): BoolProperty
    override fun shortcut(shortcut: KeyCombination): BoolProperty
    override fun icon(name: String): BoolProperty
    override fun icon(name: String, colored: Boolean): BoolProperty

}
