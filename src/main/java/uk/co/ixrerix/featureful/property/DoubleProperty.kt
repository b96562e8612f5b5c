/*
 * A double-valued setting with bounds and an editor width, whose builders return the property for
 * chaining.
 */
package uk.co.ixrerix.featureful.property

interface DoubleProperty : Property {

    var value: Double

    var columns: Int
    var minValue: Double
    var maxValue: Double

    fun description(text: String): DoubleProperty
    fun minValue(value: Double): DoubleProperty
    fun maxValue(value: Double): DoubleProperty

}
