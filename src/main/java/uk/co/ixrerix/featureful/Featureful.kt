/*
 * Starts the desktop application. main launches the Application, and its start method loads
 * settings, binds the combined theme, reads the command-line arguments and opens the project
 * folder in a MainWindow. Components from Scripts are started once the window is shown. When the
 * stage closes they are stopped and then sent applicationStop. The companion holds the main
 * window, the shared places and the icon resources, which load lazily.
 */
package uk.co.ixrerix.featureful

import java.io.File
import java.util.prefs.Preferences
import kotlin.system.exitProcess
import uk.co.ixrerix.feather2glok.SyntaxTheme
import uk.co.ixrerix.featureful.gui.MainWindow
import uk.co.ixrerix.featureful.gui.Waterman
import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.application.GlokSettings
import uk.co.ixrerix.glok.application.doubleDashArguments
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.backend.Resources
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.texture
import uk.co.ixrerix.glok.scene.icons
import uk.co.ixrerix.glok.theme.Tantalum
import uk.co.ixrerix.glok.theme.combineWith
import uk.co.ixrerix.glok.util.load

class Featureful : Application() {

    override fun start(primaryStage: Stage) {
        GlokSettings.load()

        // Set the default theme to Tantalum, combined with Waterman and the syntax highlighting theme.
        GlokSettings.defaultThemeProperty.unbind()
        GlokSettings.defaultThemeProperty.bindTo(
            Tantalum.combineWith(Waterman)
                .combineWith(SyntaxTheme(Tantalum.darkProperty).themeProperty)
        )

        // disableOutputDock is declared as a flag, and the remaining words come back through
        // remainder().
        doubleDashArguments(emptyList(), listOf("disableOutputDock"), emptyList(), rawArguments)
            .let { args ->

                Settings.enableOutputDock = !args.flag("disableOutputDock")

                var folder: File? = null
                // With no words the folder is the current working directory, since File("") is
                // made absolute. One word names the folder. More than one prints the usage and
                // exits with status 1.
                when (args.remainder().size) {
                    0 -> folder = File("").absoluteFile
                    1 -> folder = File(args.remainder().first())
                    else -> {
                        HelperFunctions.printError("Too many arguments. Usage : featureful [FOLDER]")
                        exitProcess(1)
                    }
                }
                // A missing path or a plain file only prints an error, so no window is built, but
                // the close handler below is still attached.
                if (folder.exists() && folder.isDirectory) {
                    Settings.projectFolder = folder

                    // Assigned before the components start, so it is already set when their start
                    // runs.
                    mainWindow = MainWindow(primaryStage)
                    mainWindow.reload()

                    primaryStage.show()
                    // Supplies the featureful icon at 96, 64, 32 and 16 pixels, taken from the
                    // lazily built icons below.
                    primaryStage.setIcon(listOf(96, 64, 32, 16).map { icons.get("featureful", it) }, Tantalum.accentColor)
                    for (component in Scripts.components) {
                        component.start()
                    }

                    // Reads the flag from the user preferences node for MainWindow's package and
                    // defaults to false when nothing is stored. It is applied after show.
                    val preferences = Preferences.userNodeForPackage(mainWindow::class.java)
                    if (preferences.getBoolean("maximized", false)) {
                        primaryStage.maximized = true
                    }
                } else {
                    HelperFunctions.printError("Folder not found : $folder")
                }
            }

        // Every component gets stop before any component gets applicationStop.
        primaryStage.onClosed {
            for (component in Scripts.components) {
                component.stop()
            }
            for (component in Scripts.components) {
                component.applicationStop()
            }

        }
    }

    companion object {

        /**
         * Set only in start, and only when the folder exists. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mainWindow: MainWindow
            private set

        val featuresPlaces: MutableObservableList<Place> = mutableListOf<Place>().asMutableObservableList()

        /**
         * Loaded on first use from the package's resource path.
         */
        val resources: Resources by lazy { backend.resources("uk/co/ixrerix/featureful") }

        /**
         * Built on first access from icons.png. Each row call names 64-pixel icons in order, and
         * the rows' second offsets step by 68 (2, 70, 138 and so on).
         */
        val icons: Icons by lazy {
            icons(resources) {
                texture("icons.png", 64) {
                    row(2, 2, 4, "folder", "file", "link", "hidden_folder", "hidden_file", "no_folders", "no_files", "home", "project_folder", "featureful", "help" )
                    row(2, 70, 4, "up", "top", "bottom", "back", "forward", "add", "remove", "close", "expand", "ancestors", "descendants")
                    row(2, 138, 4, "gradle", "tasks", "diff", "check_diff", "sandbox", "git", "calculator", "tree", "terminal", "runner")
                    row(2, 206, 4, "music", "play", "pause", "stop", "skip", "random", "light", "printer", "plug")
                    row(2, 274, 4, "refresh","reload", "target", "settings", "scroll_with", "clean")
                    row(2, 342, 4, "favourite", "code", "output")
                    row(2, 410, 4, "regex", "match_words", "case", "grid")
                }
            }
        }

        /**
         * Like [icons], but not tied to a particular icon size.
         * It uses [Tantalum.iconSizeProperty], so that the icons follow the current icon size.
         */
        val resizableIcons: Icons.ResizableIcons by lazy { icons.resizableNamedImages(Tantalum.iconSizeProperty) }

        /**
         * Keeps the standard streams from before launch. If anything is thrown, they are restored
         * so the stack trace and the --disableOutputDock hint reach the terminal even if the
         * streams were replaced.
         */
        @JvmStatic
        fun main(vararg args: String) {

            val originalOut = System.out
            val originalErr = System.err

            try {
                launch(Featureful::class.java, args)
            } catch (e: Throwable) {
                System.setOut(originalOut)
                System.setErr(originalErr)
                e.printStackTrace()
                System.err.println("Oops something went wrong.")
                System.err.println("To aid debugging, it may be useful to disable the output dock :")
                System.err.println("    featureful --disableOutputDock [PROJECT_FOLDER]")
            }
        }
    }

}
