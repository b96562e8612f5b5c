/*
 * Lays out a Form's elements as a grid of editor rows inside a scroll pane, with an error label
 * and a button bar beneath it. The init block passes each element through addForm, addRow and the
 * recursive createNode, which records every Property's editor in propertyToEditorMap. That map is
 * shared by the OK action, which focuses the editor of a property that failed validation, and by
 * the key handler, which toggles a BoolProperty whose shortcut matches. Extra left-aligned buttons
 * are kept in step with behaviour.otherButtons as that list changes.
 */
package uk.co.ixrerix.featureful.behaviour.form

import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.features.TextFeature
import uk.co.ixrerix.featureful.property.BoolProperty
import uk.co.ixrerix.featureful.property.Property
import uk.co.ixrerix.featureful.property.PropertyImpl
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.isNotBlank
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.buttonBar
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.titledPane
import uk.co.ixrerix.glok.scene.dsl.vBox

class FormBehaviourView(
    behaviour: FormBehaviour,
    val form: Form
) : BehaviourView(behaviour) {

    private val errorProperty by stringProperty("")
    var error by errorProperty

    /**
     * The label's text and visibility both follow errorProperty, so setting error to "" hides it
     * again.
     */
    private val errorMessage = label("") {
        style(".form_error")
        textProperty bindTo errorProperty
        visibleProperty bindTo errorProperty.isNotBlank()
    }

    /**
     * Filled by createNode for every Property element, including those whose editor is only an
     * empty placeholder label; insertion order decides which BoolProperty wins in shortcutHandler
     * when two shortcuts match.
     */
    private val propertyToEditorMap = mutableMapOf<Property, Node>()

    private val formGrid = formGrid {
        style(".top_level_form")
        onKeyPressed { shortcutHandler(it) }
    }

    /**
     * The label is both the text passed to onOther and the key the otherButtons listener uses to
     * remove the button. buttonBar is already initialised when this runs, because it is only
     * called from init and the listener.
     */
    private fun addOtherButton(label: String) {
        buttonBar.add(ButtonMeaning.LEFT, button(label) {
            onAction {
                (behaviour as FormBehaviour).onOther(label)
            }
        })
    }

    private val buttonBar = buttonBar {

        add(ButtonMeaning.CANCEL) {
            button("Cancel") {
                cancelButton = true
                onAction {
                    behaviour.onCancel()
                }
            }
        }
        add(ButtonMeaning.OK) {
            button("OK") {
                defaultButton = true
                onAction {
                    // validate gives null when the form is valid. Otherwise it gives an error
                    // whose message is shown and whose property's editor, if one was recorded,
                    // takes focus.
                    form.validate().let { validationError ->
                        if (validationError == null) {
                            error = ""
                            behaviour.onOK()
                        } else {
                            error = validationError.message
                            propertyToEditorMap[validationError.property]?.requestFocus(true, true)
                        }
                    }
                }
            }
        }
        // Export and Import exist only for a PromptForm, which is what lets export and import cast
        // form without checking.
        if (form is PromptForm) {
            add(ButtonMeaning.LEFT) {
                button("Export") {
                    tooltip = TextTooltip("Export values to a file for later use")
                    onAction {
                        export()
                    }
                }
            }
            add(ButtonMeaning.LEFT) {
                button("Import") {
                    tooltip = TextTooltip("Import values from a file")
                    onAction {
                        import()
                    }
                }
            }
        }
    }

    private fun export() {
        ExportPromptDialog(form as PromptForm).show()
    }

    private fun import() {
        ImportPromptDialog(form as PromptForm).show()
    }

    /**
     * Only the heading and grid scroll; the error message and buttons sit outside the scroll pane,
     * so they stay visible on long forms.
     */
    private val control = vBox {
        fillWidth = true
        +scrollPane {
            content = vBox {
                fillWidth = true
                +label(form.title) {
                    style(".form_heading")
                }
                +formGrid
            }
        }
        +errorMessage
        +buttonBar
    }

    /**
     * The other buttons are added before the rows are built, and the finished control is set as
     * the centre last.
     */
    init {
        for (other in behaviour.otherButtons) {
            addOtherButton(other)
        }
        addForm(formGrid, form)
        borderPane.center = control

        behaviour.otherButtons.addChangeListener { _, change ->
            for (removed in change.removed) {
                // Removal matches by text, so every Button in the bar whose text equals the
                // removed label goes.
                buttonBar.items.removeIf { it is Button && it.text == removed }
            }
            for (added in change.added) {
                addOtherButton(added)
            }
        }
    }

    /**
     * Plain keys ordered before ESCAPE are left alone unless Alt, Control or Super is held.
     * Otherwise the first recorded BoolProperty whose shortcut matches is toggled, and the event
     * is consumed so nothing else handles it.
     */
    private fun shortcutHandler(event: KeyEvent) {

        // Plain character keys without a modifier are left to the editors.
        if (event.key < Key.ESCAPE && !event.isAltDown && !event.isControlDown && !event.isSuperDown) {
            return
        }

        propertyToEditorMap.keys.filterIsInstance<BoolProperty>().firstOrNull { prop ->
            prop.shortcut?.let { event.matches(it) } ?: false
        }?.let { prop ->
            prop.toggle()
            event.consume()
        }
    }

    /**
     * Builds the node for one element, recursing into groups. Only a PropertyImpl gets a real
     * editor; any other Property gets an empty label so it still has a map entry.
     */
    private fun createNode(element: FormElement): Node = when (element) {

        is Property -> {
            val editor = (element as? PropertyImpl<*>)?.createEditor() ?: label("")
            propertyToEditorMap[element] = editor
            editor
        }

        is TextFeature -> {
            element.toolBarItem()
        }

        is FormSectionHeading -> {
            label(element.label) {
                style(".form_section_heading")
            }
        }

        is HorizontalGroup -> {
            hBox {
                spacing = element.spacing.toFloat()
                alignment = Alignment.BOTTOM_LEFT
                fillHeight = element.fillHeight
                element.elements.forEach { inner ->
                    if (element.includeLabels) {
                        +hBox {
                            alignment = Alignment.CENTER_LEFT
                            spacing = 16f
                            // An inner label equal to the group's own label is skipped, presumably
                            // because the row already shows that text.
                            if (inner.label != element.label) {
                                +label(inner.label)
                            }
                            +createNode(inner)
                        }
                    } else {
                        +createNode(inner)
                    }
                }
                // Takes the largest growPriority among the children, so the box grows whenever any
                // child would.
                growPriority = children.maxOf { it.growPriority }
            }
        }

        is VerticalGroup -> {
            vBox {
                growPriority = 1f
                spacing = element.spacing.toFloat()
                for (elem in element.elements) {
                    +createNode(elem)
                }
            }
        }

        is FormGroup -> {
            titledPane(element.label) {
                styleIf(element.plain, ".plain")
                growPriority = 1f
                content = formGrid {
                    style(".second_level_form")
                    // Keeps the pane's expanded state and the FormGroup's expandedProperty in step
                    // both ways.
                    this@titledPane.expandedProperty bidirectionalBind element.expandedProperty
                    for (inner in element.elements) {
                        // Nested elements go through addRow, so groups can contain further groups,
                        // headings and separators.
                        addRow(this, inner)
                    }
                }
            }
        }

        else -> label("Unexpected row type : ${element::class.java.simpleName}")
    }


    /**
     * Headings, groups and separators span the whole row through above. Every other element gets
     * its label on the left and its node on the right.
     */
    private fun addRow(grid: FormGrid, element: FormElement) {
        val row = when (element) {
            is FormSectionHeading -> {
                row {
                    above = createNode(element)
                }
            }

            is FormGroup -> {
                row {
                    above = createNode(element)
                }
            }

            is RowSeparator -> {
                row { above = Separator().apply { style(".row_separator"); growPriority = 1f } }
            }

            else -> {
                row(element.label) {
                    right = createNode(element)
                }
            }
        }


        grid.rows.add(row)
    }

    /**
     * Adds one top-level row per element returned by form.elements(), in that order.
     */
    private fun addForm(grid: FormGrid, form: Form) {
        form.elements().forEach { element ->
            addRow(grid, element)
        }
    }

}
