/*
 * Marks a feature that can be triggered directly and may have a keyboard shortcut.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.glok.event.KeyCombination

interface Actionable : Feature {

    fun fire()

    val shortcut: KeyCombination?
}
