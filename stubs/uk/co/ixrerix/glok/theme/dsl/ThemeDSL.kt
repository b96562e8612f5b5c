// Stand-in for the Glok GUI toolkit (headless): the theme DSL, which records rules into a Theme.
package uk.co.ixrerix.glok.theme.dsl

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.text.Font
import uk.co.ixrerix.glok.theme.Theme
import uk.co.ixrerix.glok.theme.ThemeRule

fun theme(block: ThemeDSL.() -> Unit): Theme = Theme(ThemeDSL().apply(block).rules)

/**
 * Either selector: `"button" or "toggle_button"`.
 */
infix fun String.or(other: String) = "$this, $other"

class ThemeDSL {
    internal val rules = mutableListOf<ThemeRule>()
    private val path = mutableListOf<String>()

    private fun nested(selector: String, block: ThemeDSL.() -> Unit) {
        path.add(selector)
        block()
        path.removeAt(path.size - 1)
    }

    private fun set(name: String, value: Any?) {
        rules.add(ThemeRule(path.toList(), name, value))
    }

    /** Rules for the nodes matching this selector (a style, a `.class` or a `:pseudo` style). */
    operator fun String.invoke(block: ThemeDSL.() -> Unit) = nested(this, block)

    /** A named value, e.g. `"rowSpacing"(16f)`. */
    operator fun String.invoke(value: Float) = set(this, value)
    operator fun String.invoke(value: Boolean) = set(this, value)

    fun descendant(selector: String, block: ThemeDSL.() -> Unit) = nested("descendant $selector", block)
    fun child(selector: String, block: ThemeDSL.() -> Unit) = nested("child $selector", block)

    fun padding(vararg sizes: Int) = set("padding", sizes.toList())
    fun borderSize(vararg sizes: Int) = set("borderSize", sizes.toList())
    fun spacing(size: Int) = set("spacing", size)
    fun alignment(alignment: Alignment) = set("alignment", alignment)
    fun contentDisplay(contentDisplay: ContentDisplay) = set("contentDisplay", contentDisplay)
    fun font(font: Font) = set("font", font)
    fun textColor(color: Color) = set("textColor", color)
    fun backgroundColor(color: Color) = set("backgroundColor", color)
    fun borderColor(color: Color) = set("borderColor", color)
    fun plainBackground() = set("background", "plain")
    fun noBackground() = set("background", "none")
    fun plainBorder() = set("border", "plain")
    fun noBorder() = set("border", "none")
}
