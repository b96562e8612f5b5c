/*
 * Pairs a form property with a message describing what is wrong with it.
 */
package uk.co.ixrerix.featureful.behaviour.form

import uk.co.ixrerix.featureful.property.Property

class FormError(
    val property: Property,
    val message: String
)
