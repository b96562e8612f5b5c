/*
 * Contract for an integer setting with bounds and an editor width in columns, whose bounds and
 * description can be set by chained calls.
 */
package uk.co.ixrerix.featureful.property

interface IntProperty : Property {

    var value: Int
    var columns: Int

    var minValue: Int
    var maxValue: Int

    fun description(text: String): IntProperty

    fun minValue(value: Int): IntProperty
    fun maxValue(value: Int): IntProperty
}
