/*
 * Opens a standalone window with a four-column GridView of Strings, filled with the words of a
 * fixed passage, for trying the grid by hand. start replaces the default theme, builds the scene
 * and shows the stage, and main passes the class to launch.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import java.util.regex.Pattern
import uk.co.ixrerix.featureful.gui.Waterman
import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.application.GlokSettings
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.scene
import uk.co.ixrerix.glok.theme.Tantalum
import uk.co.ixrerix.glok.theme.combineWith

class TestGridView : Application() {

    override fun start(primaryStage: Stage) {

        // Unbinding first lets the plain assignment below take effect instead of conflicting with
        // an existing binding.
        GlokSettings.defaultThemeProperty.unbind()
        GlokSettings.defaultTheme = Tantalum.combineWith(Waterman).value

        primaryStage.scene = scene(1000, 300) {
            root = GridView<String>().apply {
                columns = 4
                // The split is on each single whitespace character, so every space or line break
                // ends a word and punctuation stays attached, as in "elit,".
                for (word in LOREM_IPSUM.split(Pattern.compile("\\s"))) {
                    items += word.trim()
                }
            }
        }
        primaryStage.show()
    }

    companion object {
        val LOREM_IPSUM =
"""Lorem ipsum dolor sit amet, consectetur adipiscing elit,
sed do eiusmod tempor incididunt ut labore et dolore
magna aliqua. Ut enim ad minim veniam, quis nostrud
exercitation ullamco laboris nisi ut aliquip ex ea
commodo consequat. Duis aute irure dolor in reprehenderit
in voluptate velit esse cillum dolore eu fugiat nulla
pariatur. Excepteur sint occaecat cupidatat non proident,
sunt in culpa qui officia deserunt mollit anim id est
laborum.
"""
        @JvmStatic
        fun main(vararg args: String) {
            launch(TestGridView::class.java)
        }
    }
}
