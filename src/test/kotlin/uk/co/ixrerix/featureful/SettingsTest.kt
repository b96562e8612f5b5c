/*
 * Checks Settings through several routes: its dialog, save and load through java.util.prefs
 * Preferences, the default system folder found beside the running code, RecentFiles kept in a
 * separate test node, and the default theme built from three themes. prefs is the same node
 * Settings writes to, and the tests read it back directly. Because that node outlives the run,
 * forget removes the five keys and the recent node after all the tests. Tests that change
 * localComponentsFolderName set it back to ".featureful/".
 */
package uk.co.ixrerix.featureful

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.Paths
import java.util.prefs.Preferences
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.feather2glok.SyntaxTheme
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.gui.RecentFiles
import uk.co.ixrerix.featureful.gui.SettingsDialog
import uk.co.ixrerix.featureful.gui.Waterman
import uk.co.ixrerix.glok.application.GlokSettings
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.theme.Tantalum

class SettingsTest {

    companion object {
        /**
         * The node Settings stores its values in, keyed by each property's bean name.
         */
        private val prefs = Preferences.userNodeForPackage(Settings::class.java)
        /**
         * Every RecentFiles built here is given this node, and forget removes it afterwards.
         */
        private val recent = Preferences.userRoot().node("featureful-tests/recent")
        /**
         * An existing folder, so load accepts it as a system folder. It also holds the files the
         * recent-file tests remember.
         */
        private val temp: File = Files.createTempDirectory("settings").toFile()

        /**
         * The keys Settings stores under. The second test checks that the five are distinct.
         */
        private val keys = with(Settings) {
            listOf(sizesInSIUnitsProperty, localComponentsFolderNameProperty, personalComponentsFolderProperty,
                systemComponentsFolderProperty, exportPromptsFolderProperty).map { it.beanName }
        }

        @BeforeAll
        @JvmStatic
        fun start() {
            // Starts the program with no scripts and no files.
            ProgramDriver.start()
        }

        /** Leaves the preferences as they were, for the test classes run after this one. */
        @AfterAll
        @JvmStatic
        fun forget() {
            keys.forEach { prefs.remove(it) }
            // Removes the node along with all of its keys.
            recent.removeNode()
        }

        /** Files named [names], with no recent files remembered yet. */
        private fun files(vararg names: String) = recent.clear().let { names }.map { File(temp, it).apply { writeText(it) } }
    }

    @Test
    fun `the Settings dialog edits the settings, and closing it stores them in preferences`() {
        onGlok {
            // A second show returns the dialog already showing instead of opening another.
            SettingsDialog.show()
            val dialog = Dialog.showing as SettingsDialog
            assertEquals("Settings", dialog.title)
            SettingsDialog.show()
            assertSame(dialog, Dialog.showing)

            var local: TextField? = null
            // Finds the local folder field by its current text, which is the default
            // ".featureful/".
            dialog.content!!.forEachDescending { if (it is TextField && it.text == ".featureful/") local = it }
            local!!.text = "components/"
            // Editing the field changes the setting at once, before the dialog closes.
            assertEquals("components/", Settings.localComponentsFolderName)
            // Closing the stage stores the settings, as the prefs check below shows.
            dialog.stage.requestClose()
            assertNull(Dialog.showing)
            assertEquals("components/", prefs.get(Settings.localComponentsFolderNameProperty.beanName, null))

            Settings.localComponentsFolderName = ".featureful/"
            // load replaces the value set in memory with the stored "components/".
            Settings.load()
            assertEquals("components/", Settings.localComponentsFolderName)
            // The folder is resolved under the project folder, and the trailing slash of the name
            // is dropped.
            assertEquals(File(Settings.projectFolder, "components"), Settings.localComponentsFolder)
            Settings.localComponentsFolderName = ".featureful/"
        }
    }

    @Test
    fun `Settings stores each setting under its property's bean name, and load ignores a system folder that has gone`() {
        onGlok {
            Settings.sizesInSIUnits = false
            Settings.localComponentsFolderName = "local/"
            Settings.personalComponentsFolder = File("/personal")
            Settings.systemComponentsFolder = temp
            Settings.exportPromptsFolder = File("/exports")
            Settings.save()
            // Distinct keys, so no setting overwrites another in the node.
            assertEquals(5, keys.toSet().size)
            // Each value is stored as a string: the Boolean as "false", and each folder as its
            // path.
            assertEquals(keys.zip(listOf("false", "local/", "/personal", temp.path, "/exports")).toMap(), keys.associateWith { prefs.get(it, null) })

            Settings.sizesInSIUnits = true
            Settings.localComponentsFolderName = ".featureful/"
            Settings.personalComponentsFolder = File("/elsewhere")
            Settings.systemComponentsFolder = File("/elsewhere")
            Settings.exportPromptsFolder = File("/elsewhere")
            // load restores all five values, replacing the "/elsewhere" values set just above.
            Settings.load()
            assertEquals(listOf(false, "local/", File("/personal"), temp, File("/exports")), with(Settings) {
                listOf(sizesInSIUnits, localComponentsFolderName, personalComponentsFolder, systemComponentsFolder, exportPromptsFolder)
            })

            // A stored system folder that does not exist is ignored, and the temp folder loaded
            // before stays in place.
            prefs.put(Settings.systemComponentsFolderProperty.beanName, File(temp, "gone").path)
            Settings.load()
            assertEquals(temp, Settings.systemComponentsFolder)

            Settings.localComponentsFolderName = ".featureful/"
        }
    }

    @Test
    fun `with no system folder stored, the one beside the running code is used, also under a folder named with a space`() {
        // The space in the folder name checks that the location of the code is read as a file
        // path, not left URL-encoded.
        val install = File(temp, "my install").apply { mkdir() }
        // The symbolic link puts the compiled classes under "my install"; creating it needs a file
        // system that allows links.
        val classes = Files.createSymbolicLink(File(install, "classes").toPath(),
            Paths.get(Settings::class.java.protectionDomain.codeSource.location.toURI())).toFile()
        // The folder that load is expected to find beside "classes".
        File(install, "SystemComponents").mkdir()
        // Settings as the program installed there loads it; the classes it uses come from this run.
        val loader = object : URLClassLoader(arrayOf(classes.toURI().toURL()), Settings::class.java.classLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> =
                if (name == Settings::class.java.name) findLoadedClass(name) ?: findClass(name) else super.loadClass(name, resolve)
        }
        // With nothing stored, load falls back to the folder beside the code.
        prefs.remove(Settings.systemComponentsFolderProperty.beanName)
        val installed = loader.loadClass(Settings::class.java.name)
        // The object's instance is reached by reflection, because this Settings class is not the
        // one the test was compiled against.
        val settings = installed.getField("INSTANCE").get(null)
        installed.getMethod("load").invoke(settings)
        assertEquals(File(install, "SystemComponents"), installed.getMethod("getSystemComponentsFolder").invoke(settings))
    }

    @Test
    fun `recent files are kept in preferences, newest first and once each`() {
        // Clears the recent list first, so each test starts with no files remembered.
        val (a, b, c) = files("a.txt", "b.txt", "c.txt")
        // Remembering a again moves it to the front, keeping it once, so the newest-first order is
        // a, c, b.
        RecentFiles(recent).apply { remember(a); remember(b); remember(c); remember(a) }
        // The deleted file c is dropped when the list is read, which leaves a, b.
        c.delete()
        assertEquals(listOf(a, b), RecentFiles(recent).getAllItems())
    }

    @Test
    fun `recent files keep to their limits, overall and by extension, also when read back`() {
        val (x1, y, x2, x3, m1, m2) = files("x1.txt", "y.kt", "x2.txt", "x3.txt", "m1.md", "m2.md")
        val recentFiles = RecentFiles(recent, maxItems = 4, maxItemsByExtension = 2)
        // After x1, y, x2, the file x3 is a third .txt, which is over the limit of two per
        // extension, so the oldest .txt, x1, goes.
        listOf(x1, y, x2, x3).forEach { recentFiles.remember(it) }
        assertEquals(listOf(x3, x2, y), recentFiles.getAllItems()) // the oldest .txt made room
        recentFiles.remember(m1)
        // x1 becomes a third .txt, so x2, the oldest .txt, goes. Four items are left, which is the
        // overall limit.
        recentFiles.remember(x1)
        assertEquals(listOf(x1, m1, x3, y), recentFiles.getAllItems()) // full, the oldest .txt still made room
        // A fifth item is over maxItems, so the oldest item, y, goes.
        recentFiles.remember(m2)
        assertEquals(listOf(m2, x1, m1, x3), recentFiles.getAllItems())
        assertEquals(listOf(x1, x3), recentFiles.items("txt"))
        // The list is stored under index keys, one for each of the four items.
        assertEquals(listOf("0", "1", "2", "3"), recent.keys().sorted())

        // Read back with a limit of two, only the newest two are kept.
        assertEquals(listOf(m2, x1), RecentFiles(recent, maxItems = 2).getAllItems())
    }

    @Test
    fun `the default theme is Tantalum combined with Waterman and the syntax theme, and follows Tantalum`() {
        onGlok {
            // The three rule lists in this order, with the syntax theme following Tantalum's dark
            // property.
            fun expected() = Tantalum.theme.rules + Waterman.theme.rules + SyntaxTheme(Tantalum.darkProperty).theme.rules
            assertEquals(expected(), GlokSettings.defaultTheme.rules)
            val light = GlokSettings.defaultTheme.rules
            // Switching to dark rebuilds the default theme's rules, so they now differ from the
            // light ones.
            Tantalum.dark = true
            try {
                assertEquals(expected(), GlokSettings.defaultTheme.rules)
                assertNotEquals(light, GlokSettings.defaultTheme.rules)
                // The background of form headings follows Tantalum's background1Color.
                val heading = GlokSettings.defaultTheme.rules.first { it.selectors == listOf("label", ".form_heading") && it.name == "backgroundColor" }
                assertEquals(Tantalum.background1Color, heading.value)
            } finally {
                // Restores light mode for the tests that follow.
                Tantalum.dark = false
            }
        }
    }
}

/**
 * Kotlin's List gives componentN only up to five, and this adds a sixth for the six-file
 * destructuring in the limits test.
 */
private operator fun <T> List<T>.component6() = this[5]
