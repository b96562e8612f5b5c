/*
 * Builds a toolbar label that shows either fixed text or text bound to a StringProperty. Its
 * tooltip comes from a bound description property or, failing that, a fixed description. Each
 * public constructor picks one combination and passes it to the private constructor, which holds
 * all four values.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.featureful.behaviour.form.FormElement
import uk.co.ixrerix.featureful.property.StringProperty
import uk.co.ixrerix.featureful.property.StringPropertyImpl
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.label

class TextFeature private constructor(
    val text: String,
    override val description: String?,
    val textProperty: StringProperty?,
    val descriptionProperty: StringProperty?)

    : FormElement, Feature, ToolBarItemFeature {

    constructor(stringProperty: StringProperty) : this("", null, stringProperty, null)

    constructor(stringProperty: StringProperty, descriptionProperty: StringProperty) : this("", null, stringProperty, descriptionProperty)

    override var label = ""

    override val iconName: String? = null

    override val coloredIcon = false

    constructor(text: String) : this(text, null, null, null)

    constructor(text: String, description: String) : this(text, description, null, null)

    constructor(text: String, descriptionProperty: StringProperty) : this(text, null, null, descriptionProperty)

    constructor(textProperty: StringProperty, description: String) : this("", description, textProperty, null)

    override fun toolBarItem() = label(text) {

        if (this@TextFeature.textProperty != null) {
            // The label follows the property and ignores the fixed text, which these constructors
            // leave empty.
            textProperty.bindTo(this@TextFeature.textProperty as ObservableString)
        }

        if (this@TextFeature.descriptionProperty != null) {
            // The cast throws unless descriptionProperty is a StringPropertyImpl. A new tooltip is
            // built on each change.
            tooltipProperty.bindTo(UnaryFunction(this@TextFeature.descriptionProperty as StringPropertyImpl) { TextTooltip(it) })

        } else {
            // A null or empty description leaves the label with no tooltip.
            if (!this@TextFeature.description.isNullOrEmpty()) {
                tooltip = TextTooltip(this@TextFeature.description)
            }
        }
    }
}
