/*
 * Finds every .feather script under the local, personal and system component folders, compiles
 * them together with the Feather compiler, and creates an instance of each compiled class that is
 * a Component. compileComponents(state) drives a reload: it compiles first, then stops and drops
 * the old components, clears the Registry, and registers and starts the new ones. The components
 * list, the latest compilation results and class loader, and the scriptsCompiled flag are kept on
 * this object across reloads. A fallback text editor and a places dock over the three folders are
 * installed in two cases: when a compile fails before any has succeeded, or when a compile
 * succeeds but yields no components.
 */
package uk.co.ixrerix.featureful

import java.io.File
import uk.co.ixrerix.feather.core.CompilationResults
import uk.co.ixrerix.feather.core.FeatherCompiler
import uk.co.ixrerix.feather.core.FeatherConfiguration
import uk.co.ixrerix.feather.core.FeatherException
import uk.co.ixrerix.feather.core.FileFeatherScript
import uk.co.ixrerix.featureful.docks.FeaturefulPlacesDock
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.featureful.gui.FallbackTextEditor
import uk.co.ixrerix.featureful.gui.State
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.Side

object Scripts {

    @JvmStatic
    val components = mutableListOf<Component>()

    /**
     * Results are a set of canonical paths, so a file reached through more than one of the three
     * folders is compiled only once.
     */
    private fun allScriptFiles(): Set<File> {
        val results = mutableSetOf<File>()
        scan(results, Settings.localComponentsFolder.canonicalFile)
        scan(results, Settings.personalComponentsFolder.canonicalFile)
        scan(results, Settings.systemComponentsFolder.canonicalFile)
        return results
    }

    /**
     * Becomes true at the first successful compile and stays true. It gates the one-time
     * applicationStart calls and the fallbacks created when a compile fails.
     */
    private var scriptsCompiled = false

    /**
     * Removes all the current components, and compiles and adds all the components.
     */
    internal fun compileComponents(state: State): Boolean {

        try {
            val files = allScriptFiles()
            // Compiling before the old components are stopped means a failing compile throws
            // before the teardown, so the previous set keeps running.
            val newComponents = compileComponents(files)

            // Remove all the old components.
            for (component in components) {
                component.stop()
            }
            components.clear()
            Registry.clear()

            newComponents.forEach { component -> component.register() }
            // applicationStart runs only on the first successful load. Later reloads only register
            // and start.
            if (!scriptsCompiled) {
                scriptsCompiled = true
                newComponents.forEach { component -> component.applicationStart() }
            }
            newComponents.forEach { component ->
                component.start()
                components.add(component)
            }
        } catch (e: Exception) {
            // Feather errors give their plain message. Any other exception falls back to toString,
            // which includes its class name.
            val message = if (e is FeatherException) {
                e.plainMessage
            } else {
                e.toString()
            }
            HelperFunctions.printError("Reloading features failed :\n    " + message)

            if (!scriptsCompiled) {
                createFallbackComponents()
            }
            // After the fallbacks, so a first failed compile still has an editor for the script.
            Featureful.mainWindow.jumpToError(e)
            // After the jump, whose newly selected tab clears the status.
            state.status = "Failed : $message"
            return false
        }

        // A compile that succeeds but yields no components, for example when no scripts are found,
        // still ends up with the fallback editor in place.
        if (components.isEmpty()) {
            createFallbackComponents()
        }
        return true
    }

    private fun createFallbackComponents() {

        HelperFunctions.registerFileExtension("feather", "application/x-featherscript")
        HelperFunctions.registerMimeTypeContextTypes("application/x-featherscript", Context.FEATHER_FILE, Context.TEXT_FILE, Context.FILE)

        listOf(
                FallbackTextEditor()
        ).let { fallbacks ->
            fallbacks.forEach { it.register() }
            fallbacks.forEach {
                it.start()
                components.add(it)
            }
        }

        // A "fallback" PlacesDock, showing the component folders.
        val mainWindow = Featureful.mainWindow
        // The dock is created only if no dock with this id exists, so repeated fallback calls add
        // just one.
        if (HelperFunctions.findDock("FEAT_PLACES") == null) {
            val places = mutableListOf(
                    Place(Settings.localComponentsFolder, "Local"),
                    Place(Settings.personalComponentsFolder, "Personal"),
                    Place(Settings.systemComponentsFolder, "System"))
            val placesDock = FeaturefulPlacesDock(mainWindow.harbour, places.asMutableObservableList(), "FEAT_PLACES", mainWindow.state)
            placesDock.title = "Features"
            mainWindow.harbour.add(placesDock, Side.LEFT)
            placesDock.visible = true
        }

    }

    /**
     * Both are replaced on every compile that returns, even one whose classes all fail to
     * instantiate. Both are null until the first compile returns.
     */
    var compilationResults: CompilationResults? = null
    var scriptsClassLoader: ClassLoader? = null

    @JvmStatic
    fun configuration(): FeatherConfiguration {

        val configuration = FeatherConfiguration.permissive()

        val base = "uk.co.ixrerix.featureful"
        val glok = "uk.co.ixrerix.glok"

        // These must be imported without the package name.
        listOf(
                // Featureful Features
                Settings::class.java,
                HelperFunctions::class.java,
                Container::class.java,
                // Glok Features
                Key::class.java,
                Side::class.java,
                // Global Features
                PrintToTextBehaviour::class.java

        ).forEach {
            // Maps each simple name to its qualified name, for example Key to
            // uk.co.ixrerix.glok.event.Key, so scripts can write Key alone.
            configuration.impliedImportClasses[it.simpleName] = it.name
        }

        configuration.impliedImportPackages.apply {
            add(base)
            add("$base.dialogs")
            add("$base.features")

            add("$base.property")

            add("$base.behaviour")
            // behaviour.form is here so that form behaviour classes can be used without the behaviour.form. prefix.
            add("$base.behaviour.form")
            add("$base.behaviour.grid")
            add("$base.behaviour.group")
            add("$base.behaviour.table")
            add("$base.behaviour.text")
            add("$base.behaviour.tree")
            add("$base.behaviour.split")

            add("$glok.places")
            add("java.util.regex")
        }

        configuration.impliedImportStaticClasses.apply {
            add("$base.HelperFunctions")
        }


        // Scripts resolve includes and libraries from the same three folders that are scanned for
        // scripts.
        configuration.includePaths.apply {
            add(Settings.localComponentsFolder)
            add(Settings.personalComponentsFolder)
            add(Settings.systemComponentsFolder)
        }
        configuration.libraryPaths.apply {
            add(Settings.localComponentsFolder)
            add(Settings.personalComponentsFolder)
            add(Settings.systemComponentsFolder)
        }

        return configuration
    }

    /**
     * Compiles and instantiates all the components.
     * Compilation errors are thrown by the compilation process.

     * After compilation, any component classes are also instantiated, and returned at the end of
     * this method. If an error occurs during instantiation, it is printed, and that class is skipped.
     */
    private fun compileComponents(files: Set<File>): List<Component> {
        HelperFunctions.printInfo("Compiling ${files.size} scripts")
        val components = mutableListOf<Component>()

        val configuration = configuration()

        val compilationResults = FeatherCompiler(configuration).compile(files.map { FileFeatherScript(it) })

        // These are stored before instantiation, so the class loader is available even if some
        // classes below fail.
        Scripts.compilationResults = compilationResults
        Scripts.scriptsClassLoader = compilationResults.classLoader

        for (className in compilationResults.allClassNames) {
            try {
                val klass = compilationResults.classLoader.loadClass(className)

                if (Component::class.java.isAssignableFrom(klass)) {
                    // Each class needs a public no-argument constructor. A class without one
                    // throws NoSuchMethodException, which is caught below, so only that class is
                    // skipped.
                    val converted = klass.getConstructor().newInstance() as? Component
                    if (converted != null) {
                        components.add(converted)
                    }
                }
            } catch (e: Exception) {
                HelperFunctions.printError("Failed to instantiate component : $className ($e)")
            }
        }

        return components
    }


    /**
     * Depth starts at 9 and drops by one per level, returning once it is below zero. Files are
     * therefore collected from the folder itself and from up to nine levels of subfolders beneath
     * it.
     */
    private fun scan(results: MutableSet<File>, folder: File, depth: Int = 9) {
        if (depth < 0) {
            return
        }
        HelperFunctions.files(folder).forEach { file ->
            if (file.isFile && file.extension == "feather") {
                results.add(file)
            }
        }
        HelperFunctions.folders(folder).forEach { subFolder ->
            scan(results, subFolder, depth - 1)
        }
    }

}
