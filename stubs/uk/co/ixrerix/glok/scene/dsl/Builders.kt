// Stand-in for the Glok GUI toolkit (headless): the builder functions of the scene DSL.
package uk.co.ixrerix.glok.scene.dsl

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.control.BorderPane
import uk.co.ixrerix.glok.control.Box
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonBar
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.ColorButton
import uk.co.ixrerix.glok.control.DoubleSpinner
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.MenuBar
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.MixedTreeItem
import uk.co.ixrerix.glok.control.MixedTreeView
import uk.co.ixrerix.glok.control.Pane
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.control.ScrollPane
import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.SplitPane
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TitledPane
import uk.co.ixrerix.glok.control.ToggleButton
import uk.co.ixrerix.glok.control.ToggleMenuItem
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.scene.Edges
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.text.StyledTextDocument

// ---- Scene ----

fun scene(width: Int = 0, height: Int = 0, block: Scene.() -> Unit): Scene =
    Scene(width.toFloat(), height.toFloat()).apply(block)

/** Inside a stage's builder: the scene built becomes that stage's scene. */
fun Stage.scene(width: Int = 0, height: Int = 0, block: Scene.() -> Unit): Scene =
    Scene(width.toFloat(), height.toFloat()).apply(block).also { scene = it }

// ---- Styles and spacing ----

fun Node.style(name: String) {
    styles.add(name)
}

fun Node.styleIf(condition: Boolean, name: String) {
    if (condition) styles.add(name) else styles.remove(name)
}

fun Node.pseudoStyleIf(condition: Boolean, name: String) {
    if (condition) pseudoStyles.add(name) else pseudoStyles.remove(name)
}

fun Region.padding(all: Int) {
    padding = Edges(all.toFloat())
}

fun Region.padding(topBottom: Int, leftRight: Int) {
    padding = Edges(topBottom.toFloat(), leftRight.toFloat())
}

fun Region.padding(top: Int, right: Int, bottom: Int, left: Int) {
    padding = Edges(top.toFloat(), right.toFloat(), bottom.toFloat(), left.toFloat())
}

fun Box.spacing(value: Int) {
    spacing = value.toFloat()
}

// ---- Containers ----

fun hBox(block: Box.() -> Unit): Box = Box(Orientation.HORIZONTAL).apply { style("hbox") }.apply(block)

fun vBox(block: Box.() -> Unit): Box = Box(Orientation.VERTICAL).apply { style("vbox") }.apply(block)

fun borderPane(block: BorderPane.() -> Unit): BorderPane = BorderPane().apply(block)

fun singleContainer(content: Node? = null, block: SingleContainer.() -> Unit = {}): SingleContainer =
    SingleContainer(content).apply(block)

fun scrollPane(block: ScrollPane.() -> Unit): ScrollPane = ScrollPane().apply(block)

fun splitPane(block: SplitPane.() -> Unit): SplitPane = SplitPane().apply(block)

fun titledPane(title: String, block: TitledPane.() -> Unit): TitledPane = TitledPane(title).apply(block)

fun toolBar(block: ToolBar.() -> Unit = {}): ToolBar = ToolBar().apply(block)

fun buttonBar(block: ButtonBar.() -> Unit): ButtonBar = ButtonBar().apply(block)

/** A tab pane for documents. */
fun documentTabPane(block: TabPane.() -> Unit = {}): TabPane = TabPane().apply { style("document_tab_pane") }.apply(block)

fun formGrid(block: FormGrid.() -> Unit): FormGrid = FormGrid().apply(block)

fun row(label: String = "", block: FormRow.() -> Unit): FormRow = FormRow(label).apply(block)

/** An empty pane that takes the space left over in a row of nodes. */
fun spacer(): Pane = Pane().apply {
    style("spacer")
    growPriority = 1f
}

/** Wraps [node] in a column in which it may grow to the column's height. */
fun withExpandHeight(node: Node): Box = Box(Orientation.VERTICAL).apply {
    fillWidth = true
    children.add(node)
}

/** Wraps [node] in a row in which it may grow to the row's width. */
fun withExpandWidth(node: Node): Box = Box(Orientation.HORIZONTAL).apply {
    fillHeight = true
    children.add(node)
}

// ---- Controls ----

fun label(text: String, block: Label.() -> Unit = {}): Label = Label(text).apply(block)

fun information(text: String): Label = Label(text).apply { style(".information") }

fun errorMessage(text: String): Label = Label(text).apply { style(".error") }

fun button(text: String, block: Button.() -> Unit = {}): Button = Button(text).apply(block)

fun toggleButton(text: String, block: ToggleButton.() -> Unit = {}): ToggleButton = ToggleButton(text).apply(block)

fun checkBox(text: String = "", block: CheckBox.() -> Unit = {}): CheckBox = CheckBox(text).apply(block)

fun colorButton(block: ColorButton.() -> Unit): ColorButton = ColorButton().apply(block)

fun menuButton(text: String, block: MenuButton.() -> Unit): MenuButton = MenuButton(text).apply(block)

fun splitMenuButton(text: String, block: SplitMenuButton.() -> Unit): SplitMenuButton = SplitMenuButton(text).apply(block)

fun textField(text: String = "", block: TextField.() -> Unit = {}): TextField = TextField(text).apply(block)

fun intSpinner(value: Int = 0, block: IntSpinner.() -> Unit = {}): IntSpinner = IntSpinner(value).apply(block)

fun doubleSpinner(value: Double = 0.0, block: DoubleSpinner.() -> Unit = {}): DoubleSpinner =
    DoubleSpinner(value).apply(block)

fun <T> choiceBox(block: ChoiceBox<T>.() -> Unit): ChoiceBox<T> = ChoiceBox<T>().apply(block)

fun <T> listView(items: MutableObservableList<T>, block: ListView<T>.() -> Unit = {}): ListView<T> =
    ListView(items).apply(block)

fun <I : MixedTreeItem<I>> mixedTreeView(block: MixedTreeView<I>.() -> Unit = {}): MixedTreeView<I> =
    MixedTreeView<I>().apply(block)

fun styledTextArea(document: StyledTextDocument = StyledTextDocument(""), block: StyledTextArea.() -> Unit = {}): StyledTextArea =
    StyledTextArea(document).apply(block)

fun styledTextArea(block: StyledTextArea.() -> Unit): StyledTextArea = styledTextArea(StyledTextDocument(""), block)

/** A plain text area (a styled text area whose document is never styled). */
fun textArea(block: StyledTextArea.() -> Unit): StyledTextArea = styledTextArea(StyledTextDocument(""), block)

fun imageView(image: ObservableValue<Image>): ImageView = ImageView().apply { imageProperty.bindTo(image) }

// ---- Menus ----

fun menuBar(block: MenuBar.() -> Unit): MenuBar = MenuBar().apply(block)

fun menuItem(text: String, block: MenuItem.() -> Unit = {}): MenuItem = MenuItem(text).apply(block)

fun toggleMenuItem(text: String, block: ToggleMenuItem.() -> Unit = {}): ToggleMenuItem = ToggleMenuItem(text).apply(block)

fun subMenu(text: String, block: SubMenu.() -> Unit): SubMenu = SubMenu(text).apply(block)

fun popupMenu(block: PopupMenu.() -> Unit): PopupMenu = PopupMenu().apply(block)

// ---- Icons ----

/** One image file of [icons], holding square icons of [size] pixels in rows, read from the class path. */
class Texture(val icons: Icons, val name: String, val size: Int) {
    val image: java.awt.image.BufferedImage = javax.imageio.ImageIO.read(
        Texture::class.java.classLoader.getResource("${icons.resources.path}/$name")
            ?: throw IllegalArgumentException("Resource not found : ${icons.resources.path}/$name"))
}

fun Icons.texture(name: String, size: Int, block: Texture.() -> Unit): Texture = Texture(this, name, size).apply(block)

/** A row of icons starting at ([x], [y]) with [spacing] between them: the names are added to the icons. */
fun Texture.row(x: Int, y: Int, spacing: Int, vararg names: String) {
    require(x + names.size * (size + spacing) - spacing <= image.width && y + size <= image.height) {
        "Row at $x, $y lies outside $name"
    }
    icons.names.addAll(names)
}
