// Stand-in for the Glok GUI toolkit (headless): the default theme, held as its colours and a dark flag.
package uk.co.ixrerix.glok.theme

import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.theme.dsl.theme

object Tantalum : ThemeBuilder() {

    val darkProperty by booleanProperty(false)
    var dark by darkProperty

    val accentColorProperty by property(Color.get("#2f7fd0"))
    var accentColor by accentColorProperty

    /** The size of the icons of tool bars and buttons. */
    val iconSizeProperty by intProperty(24)
    var iconSize by iconSizeProperty

    val fontColor get() = if (dark) Color.get("#dddddd") else Color.get("#222222")
    val background1Color get() = if (dark) Color.get("#2b2b2b") else Color.get("#f2f2f2")
    val strokeColor get() = if (dark) Color.get("#555555") else Color.get("#b0b0b0")

    init {
        theme = buildTheme()
        dependsOn(darkProperty, accentColorProperty)
    }

    override fun buildTheme(): Theme = theme {
        "*" {
            textColor(fontColor)
            backgroundColor(background1Color)
            borderColor(strokeColor)
        }
        ":focused" {
            borderColor(accentColor)
        }
    }
}
