/*
 * Builds the on-screen table for a TableBehaviour: a row of heading labels sits above a list of
 * TableRow cells, and both are stacked in a vertical box at the centre of the border pane.
 * Fixed-width columns add their width to a running total, and the other columns share what is
 * left. Each cell label binds its width to its heading's width, so row contents line up under the
 * headings. A double click, a middle click or Enter on the selected row opens its contexts, first
 * through the behaviour and otherwise through HelperFunctions.
 */
package uk.co.ixrerix.featureful.behaviour.table

import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.featureful.property.PropertyImpl
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.SingleNodeListCell
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.property.asNullable
import uk.co.ixrerix.glok.property.boilerplate.SimpleFloatProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.functions.minus
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.listView
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.scene.dsl.withExpandWidth

class TableBehaviourView(behaviour: TableBehaviour) : BehaviourView(behaviour) {

    /**
     * Heading nodes in column order, filled while columnHeadings is built; the cell factory
     * indexes it by column number, so it must hold one entry per column before any row is shown.
     */
    private val headingParts = mutableListOf<Node>()

    /**
     * Sum of all fixed column prefWidths, which flexible headings subtract from the heading row's
     * width.
     */
    private val totalPrefWidthProperty = SimpleFloatProperty(0f)

    private val columnHeadings = hBox {
        padding(0, 16, 0, 0)

        val last = behaviour.columns.lastOrNull()

        for ((i, column) in behaviour.columns.withIndex()) {

            val label = label(column.title) {
                alignment = behaviour.columns[i].alignment
                padding(6, 12)
                // A prefWidth of 0 or less marks a flexible column.
                if (column.prefWidth > 0) {
                    overridePrefWidth = column.prefWidth.toFloat()
                    totalPrefWidthProperty.value += column.prefWidth
                } else {
                    // Columns without a fixed width share the space left over by the fixed-width columns.
                    if (column != last) {
                        // Because this is a binding, fixed columns added later in the loop still
                        // count: with a 500-wide row and fixed columns of 100 and 150, this column
                        // prefers 250.
                        overridePrefWidthProperty.bindTo((this@hBox.widthProperty - totalPrefWidthProperty).asNullable())
                    }
                    growPriority = 1f
                }
            }
            // Every heading except the last is wrapped by withExpandWidth before being added and
            // recorded.
            val part = if (column == last) label else withExpandWidth(label)
            headingParts.add(part)
            +part

        }

    }


    internal val list: ListView<TableRow> = listView(behaviour.observableRows) {
        growPriority = 1f

        cellFactory = { list, item ->
            val node = hBox {
                spacing(10)
                for (i in behaviour.columns.indices) {
                    val itemTextStringOrProperty = item.value(i)
                    // The first text comes from a property's current value, or from the plain
                    // object's string form.
                    val itemText = if (itemTextStringOrProperty is PropertyImpl<*>) {
                        "${itemTextStringOrProperty.value}"
                    } else {
                        "$itemTextStringOrProperty"
                    }
                    +label(itemText) {
                        // String properties are bound directly and other properties through
                        // toObservableString, so the label follows later changes to the value.
                        if (itemTextStringOrProperty is StringProperty) {
                            textProperty.bindTo(itemTextStringOrProperty)

                        } else if (itemTextStringOrProperty is PropertyImpl<*>) {
                            textProperty.bindTo(itemTextStringOrProperty.toObservableString())
                        }

                        alignment = behaviour.columns[i].alignment

                        item.description(i)?.let { tooltip = TextTooltip(it) }

                        item.iconName(i)?.let {
                            graphic = findGraphic(it)
                            // Icons get the .tinted style unless the row asked for a coloured
                            // icon.
                            if (!item.coloredIcon) {
                                style(".tinted")
                            }
                        }

                        // Keep each cell aligned with its column heading.
                        overridePrefWidthProperty.bindTo((headingParts[i].widthProperty - 10f).asNullable())
                        // A zero minimum lets the label shrink below its text width to keep
                        // matching its heading.
                        overrideMinWidth = 0f
                    }
                }
            }
            SingleNodeListCell(list, item, node).apply {
                // A popup trigger on a row shows a popup for that row's contexts.
                onPopupTrigger { event ->
                    showPopupForContext(item.contexts, event, this)
                }
            }
        }

        onMouseClicked {
            // Nothing happens when no row is selected.
            this.selection.selectedItem?.contexts?.let { contexts ->

                if (it.isPrimary && it.clickCount == 2) {
                    // The behaviour gets the Control state; if it does not handle the contexts,
                    // HelperFunctions gets the inverted flag.
                    if (!behaviour.openContext(contexts, it.isControlDown)) {
                        HelperFunctions.openContexts(contexts, !it.isControlDown)
                    }
                }
                // A single middle click acts like a Control double click: true goes to the
                // behaviour and false to the fallback.
                if (it.isMiddle && it.clickCount == 1) {
                    if (!behaviour.openContext(contexts, true)) {
                        HelperFunctions.openContexts(contexts, false)
                    }
                }
            }
        }
        onKeyPressed {
            // When Enter matches, the Control state picks the action in the same way as a double
            // click.
            if (it.matches(ENTER)) {
                this.selection.selectedItem?.contexts?.let { contexts ->
                    if (!behaviour.openContext(contexts, it.isControlDown)) {
                        HelperFunctions.openContexts(contexts, !it.isControlDown)
                    }
                }
            }
        }

    }

    private val table = vBox {
        fillWidth = true
        +columnHeadings
        +list
    }

    init {
        borderPane.center = table
    }

    companion object {
        /**
         * Enter key combination built with maybeControl, matched in onKeyPressed.
         */
        val ENTER = Key.ENTER.maybeControl()
    }

    override fun focus() {
        list.requestFocus()
    }

    /**
     * Area 0 is the list; any other area goes to the base view.
     */
    override fun focusArea(area: Int) {
        if (area == 0) {
            focus()
        } else {
            super.focusArea(area)
        }
    }
}
