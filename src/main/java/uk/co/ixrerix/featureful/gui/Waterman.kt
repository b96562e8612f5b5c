/*
 * Defines an application theme as a singleton theme builder whose rules set spacing, fonts,
 * borders and colours for buttons, form grids, headings, titled panes, list, tree and grid views.
 * Every colour is read from Tantalum, so the rules only add layout and emphasis on top of it. The
 * constants at the end are the selector strings used here; those with a leading dot name style
 * classes and the two without name node types.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.text.Font
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.glok.theme.Tantalum
import uk.co.ixrerix.glok.theme.Theme
import uk.co.ixrerix.glok.theme.ThemeBuilder
import uk.co.ixrerix.glok.theme.dsl.or
import uk.co.ixrerix.glok.theme.dsl.theme

object Waterman : ThemeBuilder() {

    init {
        // The theme is built once here, when the object is first used, so Tantalum colours are
        // read at that moment.
        theme = buildTheme()
        // Registers Tantalum's theme property as a dependency, because every colour in this theme
        // comes from Tantalum.
        dependsOn(Tantalum.themeProperty)
    }

    @Suppress("ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:trailing-comma-on-declaration-site")
    override fun buildTheme(): Theme = theme {

        // region(( Buttons ))

        ("button" or "toggle_button" or "radio_button2" or "menu_button" or "split_menu_button") {
            padding(4, 6)
        }

        // endregion

        // region(( Form ))

        "form_grid" {
            (".top_level_form" or ".second_level_form") {
                "rowSpacing"(16.0f)
                "minLeftWidth"(250.0f)

            }

            TOP_LEVEL_FORM {
                padding(32, 16)
            }

            SECOND_LEVEL_FORM {

            }
        }

        ".field_with_buttons" {
            alignment(Alignment.BOTTOM_LEFT)
            spacing(2)
            "fillHeight"(false)

            // Covers buttons at any depth under the row, not only direct children.
            descendant("button") {
                padding(4, 6)
            }
        }

        "separator" {
            ROW_SEPARATOR {
                padding(1, 0, 0, 0)
            }
        }

        "titled_pane" {
            PLAIN_TITLED_PANE {
                // child() matches only direct children of the pane, unlike descendant().
                child(".title") {
                    font(Font.sansSerif(18.0f, FontStyle.BOLD_ITALIC))
                    noBorder()
                    borderSize(0)
                    padding(0)
                    contentDisplay(ContentDisplay.RIGHT)
                    "growPriority"(0.0f)
                }
                child("single_container") {
                    noBackground()
                    noBorder()
                    borderSize(0)
                    // The single non-zero side indents the pane's content by 32 while the title
                    // stays flush.
                    padding(0, 0, 0, 32)
                }
            }
        }

        "label" {
            FORM_HEADING {
                font(Font.sansSerif(32.0f, FontStyle.BOLD_ITALIC))
                padding(16, 20, 4, 20)
                plainBackground()
                backgroundColor(Tantalum.background1Color)
                plainBorder()
                borderSize(0, 0, 1, 0)
                borderColor(Tantalum.strokeColor)
            }

            FORM_SECTION_HEADING {
                font(Font.sansSerif(18.0f, FontStyle.BOLD_ITALIC))
                padding(16, 0, 6, 0)
            }

            FORM_ERROR {
                padding(10, 24)
                alignment(Alignment.TOP_RIGHT)
                textColor(Tantalum.accentColor)
            }
        }

        // endregion

        "list_view" {

            descendant("list_cell") {
                padding(4, 8)
            }
        }

        "tree_view" {
            "fixedRowHeight"(30.0f)
        }

        GRID_VIEW {
            padding(8)
            "columnSpacing"(2.0f)
            plainBorder()
            borderColor(Tantalum.strokeColor)
            borderSize(1)
            descendant(GRID_CELL) {
                plainBackground()
                padding(4, 8)
                ":selected" {
                    // An unfocused grid marks selected cells with the font colour at 20% opacity;
                    // the ":focused" block below switches them to the accent colour at 50%.
                    backgroundColor(Tantalum.fontColor.opacity(0.2f))
                }
            }
            ":focused" {
                borderColor(Tantalum.accentColor)
                descendant(GRID_CELL) {
                    ":selected" {
                        backgroundColor(Tantalum.accentColor.opacity(0.5f))
                    }
                }
            }
        }

    }
}

/**
 * These are public top-level constants, so code outside this object can attach the same selector
 * strings.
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
