/*
 * Holds application-wide settings as observable properties, each paired with a plain var that
 * reads and writes it. The object's init runs load, which reads the persisted subset from this
 * package's user Preferences node, keyed by each property's beanName; save writes that same subset
 * back. The local components folder is computed from the project folder and the folder name rather
 * than stored.
 */
package uk.co.ixrerix.featureful

import java.io.File
import java.net.URI
import java.text.DateFormat
import java.util.prefs.Preferences
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.FileBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableFile
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.fileProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty

object Settings {

    val homeFolder = File(System.getProperty("user.home"))

    val enableOutputDockProperty by booleanProperty(true)
    var enableOutputDock by enableOutputDockProperty


    val sizesInSIUnitsProperty by booleanProperty(true)
    var sizesInSIUnits by sizesInSIUnitsProperty

    val dateFormatProperty by property(DateFormat.getDateInstance())
    var dateFormat by dateFormatProperty

    val timeFormatProperty by property(DateFormat.getTimeInstance())
    var timeFormat by timeFormatProperty

    val projectFolderProperty by fileProperty(homeFolder)
    var projectFolder by projectFolderProperty

    val localComponentsFolderNameProperty by stringProperty(".featureful/")
    var localComponentsFolderName by localComponentsFolderNameProperty

    /**
     * The folder where local components are stored for the currently open project.
     * Typically this will be a folder within the project folder.
     */
    val localComponentsFolderProperty: ObservableFile =
            FileBinaryFunction(projectFolderProperty, localComponentsFolderNameProperty)
                    { proj, local -> File(proj, local) }
    /**
     * Has no setter; its value comes from the two source properties, e.g. project /home/u/p with
     * the default name gives /home/u/p/.featureful.
     */
    val localComponentsFolder by localComponentsFolderProperty

    val personalComponentsFolderProperty by fileProperty(File(homeFolder, "etc/featureful/"))
    var personalComponentsFolder by personalComponentsFolderProperty

    /**
     * Starts as an empty path, which load treats as not yet set and replaces with the result of
     * findDistFolder.
     */
    val systemComponentsFolderProperty by fileProperty(File(""))

    var systemComponentsFolder by systemComponentsFolderProperty

    val exportPromptsFolderProperty by fileProperty(homeFolder)
    var exportPromptsFolder by exportPromptsFolderProperty

    private fun preferences() = Preferences.userNodeForPackage(Settings::class.java)

    fun load() {
        val prefs = preferences()
        // Each read passes the current value as the default, so a missing key leaves the property
        // unchanged.
        sizesInSIUnits = prefs.getBoolean(sizesInSIUnitsProperty.beanName, sizesInSIUnits)
        localComponentsFolderName = prefs.get(localComponentsFolderNameProperty.beanName, localComponentsFolderName)
        personalComponentsFolder = File(prefs.get(personalComponentsFolderProperty.beanName, personalComponentsFolder.path))
        val systemFolder = File(prefs.get(systemComponentsFolderProperty.beanName, systemComponentsFolder.path))
        // A stored system folder is adopted only if it exists on disk; otherwise the previous
        // value stays.
        if (systemFolder.exists()) {
            systemComponentsFolder = systemFolder
        }
        exportPromptsFolder = File(prefs.get(exportPromptsFolderProperty.beanName, exportPromptsFolder.path))

        if (systemComponentsFolder.path == "") {
            findDistFolder("SystemComponents")?.let {
                systemComponentsFolder = it
            }
        }
    }

    fun save() {
        val prefs = preferences()
        prefs.putBoolean(sizesInSIUnitsProperty.beanName, sizesInSIUnits)
        prefs.put(localComponentsFolderNameProperty.beanName, localComponentsFolderName)
        prefs.put(personalComponentsFolderProperty.beanName, personalComponentsFolder.path)
        prefs.put(systemComponentsFolderProperty.beanName, systemComponentsFolder.path)
        prefs.put(exportPromptsFolderProperty.beanName, exportPromptsFolder.path)
    }

    /**
     * Searches upwards from the location of the running code for [folderName],
     * either directly, or within src/dist/.
     * Falls back to the current working directory.
     */
    private fun findDistFolder(folderName: String): File? {
        try {
            val location = javaClass.protectionDomain.codeSource.location.toString()

            // Only file: URLs are turned into a filesystem path; any other scheme leaves an empty
            // base path.
            val stripped = if (location.startsWith("file:")) {
                URI(location).path
            } else {
                ""
            }
            var base = File(stripped)

            // Walks from the location up to the root, e.g. /opt/app/lib/app.jar checks app.jar,
            // then lib, then app and so on, for folderName and src/dist/folderName.
            while (true) {
                val folder = File(base, folderName)
                if (folder.isDirectory) {
                    return folder
                }
                val distFolder = File(base, "src" + File.separatorChar + "dist" + File.separatorChar + folderName)
                if (distFolder.isDirectory) {
                    return distFolder
                }
                base = base.parentFile ?: break
            }
        } catch (e: Exception) {
        }
        // Reached when nothing is found or any step throws; returns the absolute working
        // directory, so the result is never null.
        return File("").absoluteFile
    }

    /**
     * Must stay after the property declarations, since Kotlin runs initializers in order and load
     * reads and sets those properties.
     */
    init {
        load()
    }

}
