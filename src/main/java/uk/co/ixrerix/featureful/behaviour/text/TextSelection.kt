/*
 * Holds selected text with its start and end row and column.
 */
package uk.co.ixrerix.featureful.behaviour.text

class TextSelection(
    val fromRow: Int,
    val fromColumn: Int,
    val toRow: Int,
    val toColumn: Int,
    val selection: String
)
