/*
 * A boolean setting that can also act as an action; toggle flips value, and each builder method
 * returns the property so settings chain.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.featureful.features.Actionable
import uk.co.ixrerix.glok.event.KeyCombination

interface BoolProperty : Property, Actionable {

    var value: Boolean

    fun toggle() {
        value = !value
    }

    fun description(text: String): BoolProperty
    fun shortcut(shortcut: KeyCombination): BoolProperty
    fun icon(name: String): BoolProperty
    fun icon(name: String, colored: Boolean): BoolProperty

}
