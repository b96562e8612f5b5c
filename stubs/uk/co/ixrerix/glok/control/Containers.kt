// Stand-in for the Glok GUI toolkit (headless): containers (boxes, border pane, single container, scroll pane,
// split pane, tool bar, titled pane, form grid).
package uk.co.ixrerix.glok.control

import kotlin.math.max
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.orientationProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation

/** A region whose children list is changed by its own members (slots such as top/center/bottom, or content). */
abstract class SlotsRegion : Region() {
    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    init {
        children.addChangeListener(childrenListener)
    }

    protected abstract fun slots(): List<Node?>

    protected fun updateChildren() {
        val wanted = slots().filterNotNull()
        if (children != wanted) {
            children.clear()
            children.addAll(wanted)
        }
    }
}

/** A region whose children are added freely. */
open class Pane : Region() {
    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    init {
        children.addChangeListener(childrenListener)
    }

    operator fun Node.unaryPlus() {
        this@Pane.children.add(this)
    }
}

/**
 * Lays its children out in a row (HORIZONTAL) or a column (VERTICAL), each at its preferred size,
 * the space left over shared by growPriority.
 */
open class Box(val orientation: Orientation) : Pane() {
    /**
     * fillWidth, fillHeight and alignment are held, but layoutChildren never reads them. Each
     * child therefore always spans the box's full cross size, and the row or column always starts
     * at the leading edge. In Glok these settings decide whether children stretch and where they
     * sit.
     */
    var spacing = 0f
    var fillWidth = false
    var fillHeight = false
    var alignment = Alignment.TOP_LEFT

    private val horizontal get() = orientation == Orientation.HORIZONTAL
    private fun along(node: Node) = if (horizontal) node.evalPrefWidth() else node.evalPrefHeight()
    private fun across(node: Node) = if (horizontal) node.evalPrefHeight() else node.evalPrefWidth()

    override fun nodePrefWidth() = surroundX() + if (horizontal) alongSum() else acrossMax()
    override fun nodePrefHeight() = surroundY() + if (horizontal) acrossMax() else alongSum()

    private fun shown() = children.filter { it.visible }
    private fun alongSum() = shown().let { nodes -> nodes.sumOf { along(it).toDouble() }.toFloat() + spacing * max(0, nodes.size - 1) }
    private fun acrossMax() = shown().maxOfOrNull { across(it) } ?: 0f

    override fun layoutChildren() {
        val nodes = shown()
        val available = if (horizontal) width - surroundX() else height - surroundY()
        val extra = available - alongSum()
        val totalGrow = nodes.sumOf { it.growPriority.toDouble() }.toFloat()
        var position = if (horizontal) surroundLeft() else surroundTop()
        for (node in nodes) {
            val size = along(node) + if (extra > 0f && totalGrow > 0f) extra * node.growPriority / totalGrow else 0f
            if (horizontal) setChildBounds(node, position, surroundTop(), size, height - surroundY())
            else setChildBounds(node, surroundLeft(), position, width - surroundX(), size)
            position += size + spacing
        }
    }
}

class ToolBar : Box(Orientation.HORIZONTAL) {
    val items: MutableObservableList<Node> get() = children

    init {
        styles.add("tool_bar")
    }
}

/** [top] and [bottom] get their preferred heights, [center] the rest. */
class BorderPane : SlotsRegion() {
    val topProperty by property<Node?>(null)
    var top by topProperty
    val centerProperty by property<Node?>(null)
    var center by centerProperty
    val bottomProperty by property<Node?>(null)
    var bottom by bottomProperty

    init {
        styles.add("border_pane")
        for (slot in listOf(topProperty, centerProperty, bottomProperty)) slot.addListener { updateChildren() }
    }

    override fun slots() = listOf(top, center, bottom)

    override fun layoutChildren() {
        val w = width - surroundX()
        val topHeight = top?.takeIf { it.visible }?.evalPrefHeight() ?: 0f
        val bottomHeight = bottom?.takeIf { it.visible }?.evalPrefHeight() ?: 0f
        top?.let { setChildBounds(it, surroundLeft(), surroundTop(), w, topHeight) }
        center?.let { setChildBounds(it, surroundLeft(), surroundTop() + topHeight, w, max(0f, height - surroundY() - topHeight - bottomHeight)) }
        bottom?.let { setChildBounds(it, surroundLeft(), height - surroundBottom() - bottomHeight, w, bottomHeight) }
    }
}

open class SingleContainer(content: Node? = null) : SlotsRegion() {
    val contentProperty by property(content)
    var content by contentProperty

    /**
     * These flags are held only: the default Region layout always gives the content the whole
     * content area. In Glok they decide whether the content stretches to fill it.
     */
    var fillWidth = false
    var fillHeight = false

    init {
        styles.add("single_container")
        contentProperty.addListener { updateChildren() }
        updateChildren()
    }

    override fun slots() = listOf(content)
}

/** Its content gets (at least) its preferred height, moved up by [vScrollValue]. */
class ScrollPane(content: Node? = null) : SlotsRegion() {
    val contentProperty by property(content)
    var content by contentProperty

    var vScrollValue = 0f
        set(v) {
            field = v
            requestLayout()
        }

    /** How far the content can scroll: its preferred height beyond the viewport's. */
    val vScrollMax: Float get() = max(0f, (content?.evalPrefHeight() ?: 0f) - (height - surroundY()))

    val commands = Commands()

    init {
        styles.add("scroll_pane")
        contentProperty.addListener { updateChildren() }
        updateChildren()
    }

    override fun slots() = listOf(content)

    override fun layoutChildren() {
        content?.let {
            val viewportHeight = height - surroundY()
            setChildBounds(it, surroundLeft(), surroundTop() - vScrollValue, width - surroundX(), max(it.evalPrefHeight(), viewportHeight))
        }
    }
}

/** Its [items] share the space side by side (HORIZONTAL) or one above the other (VERTICAL). */
class SplitPane : Region() {
    override val children: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()
    val items: MutableObservableList<Node> get() = children

    val orientationProperty by orientationProperty(Orientation.HORIZONTAL)
    var orientation by orientationProperty

    init {
        styles.add("split_pane")
        children.addChangeListener(childrenListener)
        orientationProperty.addListener(requestLayoutListener)
    }

    operator fun Node.unaryPlus() {
        items.add(this)
    }

    override fun layoutChildren() {
        val shown = children.filter { it.visible }
        if (shown.isEmpty()) return
        val horizontal = orientation == Orientation.HORIZONTAL
        val size = ((if (horizontal) width - surroundX() else height - surroundY())) / shown.size
        shown.forEachIndexed { i, node ->
            if (horizontal) setChildBounds(node, surroundLeft() + i * size, surroundTop(), size, height - surroundY())
            else setChildBounds(node, surroundLeft(), surroundTop() + i * size, width - surroundX(), size)
        }
    }
}

class TitledPane(title: String) : SlotsRegion() {
    val titleProperty by uk.co.ixrerix.glok.property.boilerplate.stringProperty(title)
    var title by titleProperty

    val contentProperty by property<Node?>(null)
    var content by contentProperty

    /**
     * This is held only: the content stays a child and is laid out whether expanded is true or
     * false, and the title gets no node. In Glok, a collapsed titled pane hides its content.
     */
    val expandedProperty by booleanProperty(true)
    var expanded by expandedProperty

    init {
        styles.add("titled_pane")
        contentProperty.addListener { updateChildren() }
    }

    override fun slots() = listOf(content)
}

/** A column of [rows]. */
class FormGrid : Box(Orientation.VERTICAL) {
    val rows: MutableObservableList<Node> get() = children

    init {
        styles.add("form_grid")
        fillWidth = true
    }
}

/** One row of a [FormGrid]: a label with a node at its [right], and optional nodes [above], [below] and [errors]. */
class FormRow(label: String = "") : SlotsRegion() {
    private val labelNode = if (label.isEmpty()) null else Label(label)

    var above: Node? = null
        set(v) { field = v; updateChildren() }
    var right: Node? = null
        set(v) { field = v; updateChildren() }
    var below: Node? = null
        set(v) { field = v; updateChildren() }
    var errors: Node? = null
        set(v) { field = v; updateChildren() }

    init {
        styles.add("form_row")
        updateChildren()
    }

    override fun slots() = listOf(above, labelNode, right, below, errors)
}
