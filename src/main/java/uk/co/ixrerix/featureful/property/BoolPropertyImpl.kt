/*
 * Backs a boolean setting with an observable boolean and builds the controls that show it.
 * createEditor gives a graphic-only toggle button when an icon name is set, otherwise a check box,
 * while toolBarItem and menuItem build further controls. Each control's selected state is bound
 * both ways to this property, so clicking any of them, calling fire, or setting value or
 * stringValue updates them all. readOnly, iconName and coloredIcon are read while a control is
 * built, so changing them later leaves controls already made as they were.
 */
package uk.co.ixrerix.featureful.property

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.featureful.features.FeatureTooltip
import uk.co.ixrerix.featureful.features.MenuItemFeature
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.SelectButtonBase
import uk.co.ixrerix.glok.control.ToggleButton
import uk.co.ixrerix.glok.control.ToggleMenuItem
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.toggleButton
import uk.co.ixrerix.glok.scene.dsl.toggleMenuItem

/**
 * A Boolean property. If no icon has been specified, then the editor is a CheckBox.
 * If an icon has been given, then a ToggleButton is used.
 */
class BoolPropertyImpl(
    override val label: String,
    value: Boolean
) : SimpleBooleanProperty(value), BoolProperty, PropertyImpl<Boolean>, MenuItemFeature {

    override var readOnly: Boolean = false

    override var iconName: String = ""

    override var coloredIcon: Boolean = false

    override var shortcut: KeyCombination? = null

    override var description: String? = null

    override var stringValue: String
        get() = this.value.toString()
        set(str) {
            // toBoolean gives true only for "true" in any letter case; any other text, such as
            // "yes" or "1", sets false.
            this.value = str.toBoolean()
        }

    override fun createEditor(): SelectButtonBase {
        // A name made only of spaces counts as no icon, so the check box is used.
        if (iconName.isNotBlank()) {
            return toggleButton(label) {
                disabled = readOnly
                this@BoolPropertyImpl.description?.let {
                    tooltip = TextTooltip(it)
                }
                contentDisplay = ContentDisplay.GRAPHIC_ONLY
                selectedProperty.bidirectionalBind(this@BoolPropertyImpl)
                disabled = readOnly

                findGraphic(iconName)?.let { icon ->
                    graphic = icon
                    // The tinted style is added only when the icon is not meant to keep its own
                    // colours.
                    styleIf(!coloredIcon, ".tinted")
                }

                // Assigned last, so this is the tooltip the button keeps, replacing the text
                // tooltip set above.
                tooltip = FeatureTooltip(label, this@BoolPropertyImpl)
            }

        } else {
            return checkBox {
                selectedProperty.bidirectionalBind(this@BoolPropertyImpl)
                disabled = readOnly
            }
        }
    }

    override fun description(text: String): BoolPropertyImpl {
        description = text
        return this
    }

    override fun icon(name: String) : BoolPropertyImpl {
        iconName = name
        return this
    }

    override fun icon(name: String, colored: Boolean) : BoolPropertyImpl {
        iconName = name
        coloredIcon = colored
        return this
    }

    override fun shortcut(shortcut: KeyCombination): BoolPropertyImpl {
        this.shortcut = shortcut
        return this
    }


    /**
     * Every change of value runs onUpdate, and each call adds one more listener.
     */
    override fun listen(onUpdate: Function<Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>) {
        addListener { onUpdate.invoke() }
    }

    /**
     * Flips value like toggle, and every bound control follows.
     */
    override fun fire() {
        this.value = !this.value
    }

    override fun toolBarItem(): ToggleButton =
        toggleButton(label) {
            // Unlike createEditor, the graphic is assigned even when findGraphic returns null, and
            // the tinted style does not depend on an icon being found.
            graphic = findGraphic(iconName)
            styleIf(!coloredIcon, ".tinted")
            tooltip = FeatureTooltip(label, this@BoolPropertyImpl)

            selectedProperty.bidirectionalBind(this@BoolPropertyImpl)
        }

    override fun menuItem(): ToggleMenuItem =
        toggleMenuItem(label) {
            // The tooltip is added only when a graphic is found, yet the graphic itself is never
            // put on the menu item.
            findGraphic(iconName)?.let {
                tooltip = FeatureTooltip(label, this@BoolPropertyImpl)
            }

            selectedProperty.bidirectionalBind(this@BoolPropertyImpl)
        }
}
