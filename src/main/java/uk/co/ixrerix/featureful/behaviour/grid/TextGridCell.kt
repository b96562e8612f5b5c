/*
 * A grid cell that shows its item in a Label, by default the item's toString().
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.glok.control.Label

open class TextGridCell<T>(gridView: GridView<T>, item: T, text: String = item.toString())
    : SingleNodeGridCell<T, Label>(gridView, item, Label(text))
