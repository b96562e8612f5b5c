@file:JvmName("WatermanKt")

package uk.co.ixrerix.featureful.gui

/**
 * Names starting with a dot are style classes; the others name control types.
 */
const val TOP_LEVEL_FORM = ".top_level_form"

const val SECOND_LEVEL_FORM = ".second_level_form"

const val PLAIN_TITLED_PANE = ".plain"

const val FORM_ERROR = ".form_error"

const val FORM_HEADING = ".form_heading"

const val FORM_SECTION_HEADING = ".form_section_heading"

const val ROW_SEPARATOR = ".row_separator"

const val GRID_VIEW = "grid_view"

const val GRID_CELL = "grid_cell"
