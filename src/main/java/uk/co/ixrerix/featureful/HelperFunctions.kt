package uk.co.ixrerix.featureful

import java.io.File
import java.net.URLConnection
import java.nio.file.Files
import java.text.DecimalFormat
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.padding

/**
 * Helpers for the program and for component scripts, which import these members statically.
 */
object HelperFunctions {

    @JvmStatic
    val oneDecimalFormat = DecimalFormat("0.0")

    @JvmStatic
    fun printError(message: String) {
        System.err.println(message)
    }

    @JvmStatic
    fun printInfo(message: String) {
        println(message)
    }

    /**
     * The plain files in [folder]; empty for a missing folder.
     */
    @JvmStatic
    fun files(folder: File): List<File> = folder.listFiles()?.filter { it.isFile } ?: emptyList()

    /**
     * The sub-folders of [folder]; empty for a missing folder.
     */
    @JvmStatic
    fun folders(folder: File): List<File> = folder.listFiles()?.filter { it.isDirectory } ?: emptyList()

    /**
     * The extension is given without the dot, e.g. registerFileExtension("feather", "application/x-featherscript").
     */
    @JvmStatic
    fun registerFileExtension(extension: String, mimeType: String) {
        Registry.mimeTypesByExtension[extension] = mimeType
    }

    @JvmStatic
    fun registerMimeTypeContextTypes(mimeType: String, vararg contextTypes: String) {
        val list = Registry.contextTypesByMimeType.getOrPut(mimeType) { mutableListOf() }
        list.addAll(contextTypes.filter { it !in list })
    }

    /**
     * [majorType] is the part before the slash, e.g. "text" of "text/plain".
     */
    @JvmStatic
    fun registerMajorMimeTypeContextTypes(majorType: String, vararg contextTypes: String) {
        val list = Registry.contextTypesByMajorMimeType.getOrPut(majorType) { mutableListOf() }
        list.addAll(contextTypes.filter { it !in list })
    }

    /**
     * A folder gives a FOLDER context. A file's mime type is found by its name, else by its
     * extension, else guessed from its name by the JDK. Its contexts are those registered for that
     * mime type, else for its major type, else a plain FILE context.
     */
    @JvmStatic
    fun contextsForFile(file: File): List<Context> {
        if (file.isDirectory) return listOf(Context(Context.FOLDER, file))

        val mimeType = Registry.mimeTypesByFileName[file.name]
            ?: Registry.mimeTypesByExtension[file.extension]
            ?: URLConnection.guessContentTypeFromName(file.name)
        val contextTypes = mimeType?.let {
            Registry.contextTypesByMimeType[it] ?: Registry.contextTypesByMajorMimeType[it.substringBefore('/')]
        }
        return if (contextTypes.isNullOrEmpty()) {
            listOf(Context(Context.FILE, file))
        } else {
            contextTypes.map { Context(it, file) }
        }
    }

    /**
     * The name of one of [Featureful.icons].
     */
    @JvmStatic
    fun iconNameForFile(file: File): String = when {
        file.absoluteFile == Settings.homeFolder.absoluteFile -> "home"
        file.absoluteFile == Settings.projectFolder.absoluteFile -> "project_folder"
        Files.isSymbolicLink(file.toPath()) -> "link"
        file.isDirectory -> if (file.isHidden) "hidden_folder" else "folder"
        file.isHidden -> "hidden_file"
        else -> "file"
    }

    /**
     * The root folder has an empty name, so it is shown as "/".
     */
    @JvmStatic
    fun nameOrSlash(file: File): String = file.name.ifEmpty { "/" }

    /**
     * Shows the behaviour in a new tab, and returns the tab's container.
     */
    @JvmStatic
    fun openBehaviour(behaviour: Behaviour): Container {
        val tab = ContainerTab(behaviour)
        tab.open()
        return tab.container
    }

    /**
     * Opens the first of [contexts] for which a registered component creates a behaviour. When
     * [reuseTab] is true, a tab already holding that context is selected instead of opening a new
     * one. Returns the container showing it, or null when none of the contexts can be opened.
     */
    @JvmStatic
    fun openContexts(contexts: List<Context>, reuseTab: Boolean): Container? {
        for (context in contexts) {
            val behaviour = Registry.createBehaviour(context) ?: continue
            if (reuseTab) {
                Featureful.mainWindow.findTabForContext(context)?.let { tab ->
                    return (tab as? ContainerTab)?.container
                }
            }
            return openBehaviour(behaviour)
        }
        printInfo("Cannot open any of the context-types : " + contexts.joinToString(", ") { it.type })
        return null
    }

    @JvmStatic
    fun openContext(context: Context): Container? = openContexts(listOf(context), true)

    @JvmStatic
    fun openFile(file: File): Container? = openContexts(contextsForFile(file), true)

    /**
     * Looks among the popup's contexts while a popup menu is shown, otherwise among the selected
     * tab's contexts, and then among the global contexts.
     */
    @JvmStatic
    fun findContext(contextType: String): Context? {
        val mainWindow = Featureful.mainWindow
        val contexts = mainWindow.popupContexts ?: mainWindow.contexts
        return contexts.firstOrNull { it.type == contextType }
            ?: mainWindow.globalContexts.firstOrNull { it.type == contextType }
    }

    @JvmStatic
    fun findDock(id: String): Dock? = Featureful.mainWindow.harbour.docks.firstOrNull { it.id == id }

}

/**
 * The current tab goes back to its previous behaviour, or closes when there is none.
 */
fun closeCurrentBehaviour() {
    val tabPane = Featureful.mainWindow.tabPane
    val tab = tabPane.selection.selectedItem ?: return
    if ((tab as? ContainerTab)?.container?.back() != true) {
        tabPane.tabs.remove(tab)
    }
}

fun statusLabel(text: String): Label = label(text) {
    alignment = Alignment.CENTER_CENTER
    padding(10)
}

fun ContainerTab.open() = Featureful.mainWindow.newTab(this)

/**
 * Returns null for a null name or an unknown icon.
 */
fun findGraphic(iconName: String?): ImageView? {
    iconName?.let {
        return Featureful.resizableIcons[it]?.let { icon ->
            imageView(icon)
        }
    }
    return null
}

fun Number.toOneDecimalPlace() = HelperFunctions.oneDecimalFormat.format(this)

/**
 * Runs immediately on the Glok thread. Otherwise it is queued, so it has not run when this
 * returns.
 */
public fun onGlokThread(runnable: () -> Unit) {
    if (Platform.isGlokThread()) {
        runnable()
    } else {
        Platform.runLater(runnable)
    }
}

/**
 * The contexts are set before the menu is built and cleared when the popup closes, or at once when
 * there is nothing to show. Items added by block count toward the emptiness check.
 */
fun showPopupForContext(contexts: List<Context>, event: MouseEvent, parent: Node, block: (PopupMenu.() -> Unit)? = null) {
    Featureful.mainWindow.popupContexts = contexts

    val popup = Featureful.mainWindow.popupMenuForContexts(contexts)
    if (block != null) {
        popup.block()
    }
    if (popup.items.isNotEmpty()) {

        // Throws if parent is not in a scene with a stage.
        val popupStage = popup.show(event.sceneX, event.sceneY, parent.scene!!.stage!!)

        popupStage.onClosed {
            Featureful.mainWindow.popupContexts = null
        }
    } else {
        Featureful.mainWindow.popupContexts = null
    }
}


/**
 * Raw strings, so the backslash is a single literal character.
 */
internal val basicGrepSpecialCharacters = """*.^$[\"""
internal val extendedGrepSpecialCharacters = """?*+{.^$[|\"""
