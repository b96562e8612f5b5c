/*
 * A string property whose editor size is configured through fluent rows and columns setters.
 */
package uk.co.ixrerix.featureful.property

interface StringProperty : Property {

    var value: String

    var columns: Int
    var rows: Int

    fun description(text: String): StringProperty

    fun rows(amount: Int): StringProperty

    fun columns(amount: Int): StringProperty

}
