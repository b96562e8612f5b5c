// Stand-in for the Feather scripting language's Glok support: the theme of the syntax highlighting.
package uk.co.ixrerix.feather2glok

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.theme.Theme
import uk.co.ixrerix.glok.theme.ThemeBuilder
import uk.co.ixrerix.glok.theme.dsl.theme

/**
 * Colours the styles that [FeatherSyntaxHighlighter] gives to keywords; rebuilt when [darkProperty] changes.
 */
class SyntaxTheme(val darkProperty: ObservableValue<Boolean>) : ThemeBuilder() {

    init {
        theme = buildTheme()
        dependsOn(darkProperty)
    }

    override fun buildTheme(): Theme = theme {
        ".$KEYWORD_STYLE" {
            textColor(if (darkProperty.value) Color.get("#cc7832") else Color.get("#000080"))
        }
    }

    companion object {
        const val KEYWORD_STYLE = "syntax_keyword"
    }
}
