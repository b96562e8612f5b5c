/*
 * Drives the running program through its prompt forms. At startup a component script is written to
 * the project's feature folder; it defines a form of eight properties, a behaviour that greets
 * from that form, and a Forms > Ask menu action that opens the form's prompt. Each test opens its
 * own prompt tab with openAsk and then works on the toolkit's nodes inside onGlok. It finds
 * controls by type, text or tooltip with the private Node helpers, and reads property values by
 * reflection on the form's public fields. The script is loaded once by the @BeforeAll start, so
 * all tests share one program and its open tabs.
 */
package uk.co.ixrerix.featureful.behaviour.form

import com.eclipsesource.json.Json
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import uk.co.ixrerix.featureful.ProgramDriver
import uk.co.ixrerix.featureful.ProgramDriver.mainWindow
import uk.co.ixrerix.featureful.ProgramDriver.onGlok
import uk.co.ixrerix.featureful.ProgramDriver.press
import uk.co.ixrerix.featureful.Settings
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.Promptable
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.featureful.property.Property
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonBase
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip

private const val FORMS = """import java.io.File

enum class Shade { LIGHT, DARK }

object Play : AbstractJavaRegexFlavour(), RegexFlavourWithPlayground {
    override val flavour get() = "play"
    override fun register() = super<AbstractJavaRegexFlavour>.register()
    override fun openPlayground(regex: RegexProperty, matchWords: BoolProperty?, matchCase: BoolProperty?) {
        System.setProperty("playground", regex.value + " " + matchCase?.value)
    }
}

class AskForm : PromptForm("Ask") {
    @JvmField val useRegex: BoolProperty = BoolPropertyImpl("Regex", true)
    @JvmField val matchCase: BoolProperty = BoolPropertyImpl("Match case", false)
    @JvmField val name: StringProperty = StringPropertyImpl("Name", "world").rows(1)
    @JvmField val count: IntProperty = IntPropertyImpl("Count", 2)
    @JvmField val ratio: DoubleProperty = DoublePropertyImpl("Ratio", 0.5)
    @JvmField val pattern: RegexProperty = RegexPropertyImpl("play", "Pattern", "a+", useRegex, null, matchCase)
    @JvmField val file: FileProperty = FilePropertyImpl("File", File("in.txt"), ExpectedFileType.FILE)
    @JvmField val shade: EnumProperty<Shade> = EnumPropertyImpl("Shade", Shade.LIGHT)
    override fun elements(): List<FormElement> = listOf(useRegex, matchCase, name, count, ratio, pattern, file, shade)
    override fun validate(): FormError? = if (count.value < 1) FormError(count, "Count must be at least 1") else null
    override fun runner(): Behaviour = Greeting(this)
}

class Greeting(val form: AskForm) : TextBehaviour("Greeting"), Promptable {
    init { append("Hello " + form.name.value + " x" + form.count.value) }
    override fun promptForm(): PromptForm = form
}

class Forms : SimpleComponent() {
    override fun register() {
        Play.register()
        addFeatures().menus.add(MenuFeature("Forms", Action("Ask") { openBehaviour(AskForm().promptBehaviour()) }))
    }
}
"""

/**
 * Collects each node of type T met by forEachDescending into a new list. first then takes the
 * first match in that walk order and throws NoSuchElementException when there is none, so a
 * missing control fails right at the lookup.
 */
private inline fun <reified T : Node> Node.all(): List<T> = mutableListOf<T>().also { list -> forEachDescending { if (it is T) list.add(it) } }
private inline fun <reified T : Node> Node.first(predicate: (T) -> Boolean = { true }): T = all<T>().first(predicate)
private fun Node.button(text: String) = first<Button> { it.text == text }
/**
 * Reads a form's property by field name through reflection. getField throws NoSuchFieldException
 * for an unknown name, and the cast fails if the field holds something other than a Property.
 */
private fun PromptForm.prop(name: String) = javaClass.getField(name).get(this) as Property
/**
 * Null when the node has no tooltip, or has a tooltip other than a TextTooltip.
 */
private val Node.tooltipText get() = (tooltip as? TextTooltip)?.text

/** A form that can't be copied (no no-parameter constructor). */
class UncopyableForm(val size: Int) : PromptForm("Fixed") {
    /**
     * Declares no elements and a runner that throws, since this form only serves to show that
     * copying refuses it.
     */
    override fun elements() = emptyList<FormElement>()
    override fun runner(): Behaviour = throw UnsupportedOperationException()
}

class PromptTest {

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() {
            // Keys are paths relative to the program's folder and values are file contents; the
            // Forms menu that openAsk uses exists only because of this script.
            ProgramDriver.start(mapOf(".featureful/Forms.feather" to FORMS))
        }

        /**
         * The cast throws if the selected tab is not a ContainerTab.
         */
        private val selectedTab get() = mainWindow.tabPane.selection.selectedItem as ContainerTab

        /** A person chooses Forms > Ask: a prompt opens in a new tab. */
        private fun openAsk(): ContainerTab = onGlok {
            val menu = mainWindow.menuBar.items.filterIsInstance<Menu>().first { it.text == "Forms" }
            // The menu is shown before its item is pressed, as a person would open it.
            menu.show()
            menu.items.filterIsInstance<MenuItem>().first { it.text == "Ask" }.press()
            // The Ask action opens its prompt in a new tab, so the tab selected afterwards is that
            // prompt's tab.
            selectedTab
        }

        /**
         * Valid only while the tab still shows its prompt; once OK replaces the prompt with its
         * result, the cast throws.
         */
        private val ContainerTab.form get() = (container.behaviour as PromptBehaviour).promptForm

        /** A person presses the button "…" beside a file field and chooses [file]. */
        private fun Node.choose(file: File) {
            button("…").press()
            // Pressing the button must leave a file dialog showing, or the !! throws.
            FileDialog.showing!!.answer(file)
        }
    }

    @Test
    fun `OK validates then runs the runner, F4 prompts again, Cancel closes the prompt, Ctrl+Shift+D duplicates the tab`() {
        val tab = openAsk()
        val prompt = tab.container.behaviour as PromptBehaviour
        onGlok {
            val spinner = tab.first<IntSpinner>()
            // Zero breaks AskForm.validate's rule that count is at least 1. OK must then show the
            // error, move focus to the spinner's text editor and keep the prompt in the tab.
            spinner.value = 0
            tab.button("OK").press()
            assertTrue(tab.first<Label> { it.text == "Count must be at least 1" }.visible)
            assertSame(spinner.editor, tab.scene!!.focusOwner)
            assertSame(prompt, tab.container.behaviour)

            spinner.value = 3
            // Shade is set through its string value so that the F4 and duplicate checks below can
            // see a non-default value carried along.
            prompt.promptForm.prop("shade").stringValue = "DARK"
            tab.button("OK").press()
        }
        // Greeting builds its line from name "world" and count 3: "Hello " + "world" + " x" + "3".
        val greeting = onGlok {
            (tab.container.behaviour as TextBehaviour).also { assertEquals(listOf("Hello world x3"), it.lines()) }
        }
        onGlok {
            assertFalse(tab.container.canGoBack) // The prompt was replaced by its result.
        }

        // F4 prompts again in the same tab, with a new form object that holds the last run's
        // values, count 3 and shade DARK.
        press(Key.F4)
        onGlok {
            assertSame(tab, selectedTab)
            val again = tab.container.behaviour as PromptBehaviour
            assertNotSame(prompt.promptForm, again.promptForm)
            assertEquals(listOf("3", "DARK"), listOf("count", "shade").map { again.promptForm.prop(it).stringValue })
            // Here Cancel goes back to the greeting, because the prompt has a result behind it.
            tab.button("Cancel").press()
            assertSame(greeting, tab.container.behaviour)
        }

        val tabCount = onGlok { mainWindow.tabPane.tabs.size }
        // Ctrl+Shift+D duplicates the tab and selects the copy, which shows the same text and
        // keeps a form with the same values.
        press(Key.D, control = true, shift = true)
        onGlok {
            assertEquals(tabCount + 1, mainWindow.tabPane.tabs.size)
            assertEquals(listOf("Hello world x3"), (selectedTab.container.behaviour as TextBehaviour).lines())
            assertEquals("DARK", (selectedTab.container.behaviour as Promptable).promptForm().prop("shade").stringValue)
        }

        // Cancel on a prompt with nothing to go back to closes its tab.
        val cancelled = openAsk()
        onGlok {
            cancelled.button("Cancel").press()
            assertFalse(cancelled in mainWindow.tabPane.tabs)
        }
    }

    @Test
    fun `property editors follow their properties, and string values parse by type`() {
        val tab = openAsk()
        onGlok {
            val form = tab.form
            // Destructuring takes the check boxes in tree order, which here matches elements():
            // useRegex first, then matchCase.
            val (useRegex, matchCase) = tab.all<CheckBox>()
            // Pressing the box writes through to the property.
            matchCase.press()
            assertEquals("true", form.prop("matchCase").stringValue)
            form.prop("matchCase").stringValue = "yes" // only "true" (any case) is true
            assertFalse(matchCase.selected)

            // Regex with playground: the button shows while "Regex" is on, and opens the playground.
            val playground = tab.first<ButtonBase> { it.tooltipText == "Regex Playground" }
            // matchCase is false again after "yes", so openPlayground writes "a+" + " " + "false".
            playground.press()
            assertEquals("a+ false", System.getProperty("playground"))
            // Turning useRegex off hides the playground button, since the pattern is tied to
            // useRegex.
            useRegex.press()
            assertFalse(playground.visible)

            val count = form.prop("count")
            // A string value sets the property, and the spinner showing it follows.
            count.stringValue = "12"
            assertEquals(12, tab.first<IntSpinner>().value)
            // Text that does not parse as an integer throws NumberFormatException and leaves the
            // value at 12.
            assertThrows<NumberFormatException> { count.stringValue = "twelve" }
            assertEquals("12", count.stringValue)

            form.prop("ratio").stringValue = "2.5"
            assertEquals("2.5", form.prop("ratio").stringValue)

            val file = form.prop("file")
            // Editing the field's text sets the file property; the value read back has the doubled
            // separator collapsed.
            tab.all<TextField>().first { it.text == "in.txt" }.text = "a//b/c.txt"
            assertEquals("a/b/c.txt", file.stringValue)

            val shade = form.prop("shade")
            val choice = tab.first<ChoiceBox<*>>()
            assertEquals(listOf("LIGHT", "DARK"), choice.items.map { it.toString() })
            shade.stringValue = "DARK"
            assertEquals("DARK", choice.value.toString())
            // An unknown constant name is ignored without an exception, unlike a bad number, so
            // shade stays DARK.
            shade.stringValue = "PURPLE"
            assertEquals("DARK", shade.stringValue)

            // A one-row string editor expands to an area; contracting turns line breaks into spaces.
            val name = form.prop("name")
            val expand = tab.first<ButtonBase> { it.tooltipText == "Expand/Contract" }
            // The first press expands the one-row editor into an area that can hold "two\nlines";
            // the second press contracts it, and the line break becomes a space.
            expand.press()
            name.stringValue = "two\nlines"
            expand.press()
            assertEquals("two lines", name.stringValue)
        }
    }

    @Test
    fun `PromptForm copy copies each value into separate properties, and refuses other classes`() {
        val tab = openAsk()
        onGlok {
            val form = tab.form
            // Every compared property except matchCase gets a non-default value, so equal values
            // in the copy can't come from the defaults alone.
            form.prop("name").stringValue = "moon"
            form.prop("useRegex").stringValue = "false"
            form.prop("count").stringValue = "7"
            form.prop("ratio").stringValue = "0.25"
            form.prop("pattern").stringValue = "b*"
            form.prop("file").stringValue = "/tmp/x"
            // copy makes a form of the same class whose properties hold equal values but are
            // separate objects, so writing 8 into the copy's count leaves the original at 7.
            val copy = form.copy()
            for (name in listOf("name", "useRegex", "matchCase", "count", "ratio", "pattern", "file")) {
                assertEquals(form.prop(name).stringValue, copy.prop(name).stringValue, name)
                assertNotSame(form.prop(name), copy.prop(name))
            }
            copy.prop("count").stringValue = "8"
            assertEquals("7", form.prop("count").stringValue)

            // copyPropertiesFrom refuses a source of another class with IllegalArgumentException,
            // and copy on a class without a no-parameter constructor throws NoSuchMethodException.
            assertThrows<IllegalArgumentException> { UncopyableForm(1).copyPropertiesFrom(form) }
            assertThrows<NoSuchMethodException> { UncopyableForm(1).copy() }
            // Cancel closes this tab, as the prompt has nothing to go back to.
            tab.button("Cancel").press()
        }
    }

    @Test
    fun `Export writes the values less the excluded ones as JSON, Import reads them back`() {
        // The export target lies in the driver's folder and is picked through the dialog's file
        // button below.
        val file = File(ProgramDriver.folder, "ask.prompt")
        val tab = openAsk()
        onGlok {
            val form = tab.form
            form.prop("name").stringValue = "moon"
            form.prop("count").stringValue = "5"
            form.prop("shade").stringValue = "DARK"

            tab.button("Export").press()
            val export = Dialog.showing as ExportPromptDialog
            export.content!!.choose(file)
            // Finds the row whose label reads "name" and presses its check box, which leaves name
            // out of the export.
            export.content!!.first<FormRow> { row -> row.children.any { it is Label && it.text == "name" } }.first<CheckBox>().press()
            // OK writes the file and closes the dialog.
            export.press(ButtonMeaning.OK)
            assertNull(Dialog.showing)

            // The file is a JSON object that holds the form's class name under formType and each
            // exported property's string value under properties.
            val json = Json.parse(file.readText()).asObject()
            assertEquals("AskForm", json.getString("formType", null))
            val properties = json.get("properties").asObject()
            // The keys follow AskForm.elements() with name dropped.
            assertEquals(listOf("useRegex", "matchCase", "count", "ratio", "pattern", "file", "shade"), properties.names())
            assertEquals("5", properties.getString("count", null))

            // Changing the values before Import shows that it restores count 5 and shade DARK from
            // the file, while name, absent from the file, keeps "sun".
            form.prop("name").stringValue = "sun"
            form.prop("count").stringValue = "9"
            form.prop("shade").stringValue = "LIGHT"
            tab.button("Import").press()
            val import = Dialog.showing as ImportPromptDialog
            import.content!!.choose(file)
            import.press(ButtonMeaning.OK)
            assertNull(Dialog.showing)
            assertEquals("5", tab.first<IntSpinner>().value.toString())
            assertEquals("DARK", form.prop("shade").stringValue)
            assertEquals("sun", form.prop("name").stringValue) // left out of the file: kept

            // Without a form, the form is made from the file's formType.
            val loaded = ImportPromptDialog.load(file, null)
            // With a null form, load creates a new form of the class named by formType: count
            // comes from the file, and name keeps its default "world".
            assertEquals("AskForm", loaded.javaClass.name)
            assertNotSame(form, loaded)
            assertEquals("5", loaded.prop("count").stringValue)
            assertEquals("world", loaded.prop("name").stringValue)
        }
    }

    @Test
    fun `Export and Import show their errors and stay open`() {
        val folder = ProgramDriver.folder
        // other.prompt is valid JSON naming a different form type; broken.prompt is not JSON at
        // all.
        val other = File(folder, "other.prompt").apply { writeText("""{"formType":"OtherForm","properties":{}}""") }
        val broken = File(folder, "broken.prompt").apply { writeText("{ nope") }
        val tab = openAsk()
        onGlok {
            tab.button("Export").press()
            val export = Dialog.showing as ExportPromptDialog
            // Export starts on new.prompt in the configured export folder.
            assertEquals(File(Settings.exportPromptsFolder, "new.prompt"), export.exportFile)
            // A folder, and a path under a missing folder, each give their own error, and the
            // dialog stays open after each OK.
            for ((target, error) in listOf(folder to "Expecting a file", File(folder, "missing/a.prompt") to "Folder does not exist")) {
                export.exportFile = target
                export.press(ButtonMeaning.OK)
                assertEquals(error, export.error)
                assertSame(export, Dialog.showing)
            }
            // A failed export does not create the missing parent folder.
            assertFalse(File(folder, "missing").exists())
            export.press(ButtonMeaning.CANCEL)

            tab.button("Import").press()
            val import = Dialog.showing as ImportPromptDialog
            import.press(ButtonMeaning.OK) // the export folder itself
            // Import starts on the export folder itself, so OK gives the same folder error as
            // Export did.
            assertEquals("Expecting a file", import.error)
            // The error is also shown in a visible label in the dialog.
            assertTrue(import.content!!.first<Label> { it.text == import.error }.visible)
            import.content!!.choose(other)
            import.press(ButtonMeaning.OK)
            // A file of another form type fails to load; the message joins "Load failed : " and
            // the exception's text.
            assertEquals("Load failed : java.lang.IllegalArgumentException: Expected AskForm but found OtherForm", import.error)
            import.importFile = broken
            import.press(ButtonMeaning.OK)
            // Unparsable JSON fails with the JSON library's ParseException, whose message depends
            // on the input, so only its start is checked.
            assertTrue(import.error.startsWith("Load failed : com.eclipsesource.json.ParseException"), import.error)
            assertSame(import, Dialog.showing)
            import.press(ButtonMeaning.CANCEL)
            // Cancel closes the dialog even after errors.
            assertNull(Dialog.showing)
        }
    }
}
