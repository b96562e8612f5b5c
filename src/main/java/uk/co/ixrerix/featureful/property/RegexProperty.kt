/*
 * A property holding a regular expression of a named flavour, with an editor size in columns and
 * rows.
 */
package uk.co.ixrerix.featureful.property

interface RegexProperty : Property {

    var value: String
    val flavour: String
    var columns: Int
    var rows: Int

    fun description(text: String): RegexProperty
    fun rows(amount: Int): RegexProperty
    fun columns(amount: Int): RegexProperty
}
