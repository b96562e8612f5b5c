// Stand-in for the Glok GUI toolkit (headless): themes are held as recorded rules, not applied.
package uk.co.ixrerix.glok.theme

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.property

/**
 * One recorded rule: the selector path (outermost first), the style's name and its value.
 */
data class ThemeRule(val selectors: List<String>, val name: String, val value: Any?)

class Theme(val rules: List<ThemeRule> = emptyList()) {
    /**
     * [other]'s rules come after (and so over) this theme's.
     */
    fun combineWith(other: Theme) = Theme(rules + other.rules)
}

/**
 * Holds a theme, rebuilt by [buildTheme] whenever one of the values it [dependsOn] changes.
 */
abstract class ThemeBuilder {

    val themeProperty by property(Theme())
    var theme by themeProperty

    abstract fun buildTheme(): Theme

    fun dependsOn(vararg values: ObservableValue<*>) {
        for (value in values) {
            value.addListener { theme = buildTheme() }
        }
    }
}

fun ThemeBuilder.combineWith(other: ThemeBuilder): ObservableValue<Theme> = themeProperty.combineWith(other.themeProperty)

fun ObservableValue<Theme>.combineWith(other: ObservableValue<Theme>): ObservableValue<Theme> =
    BinaryFunction(this, other) { a, b -> a.combineWith(b) }
