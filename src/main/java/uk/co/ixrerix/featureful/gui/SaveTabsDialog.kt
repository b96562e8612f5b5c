/*
 * Builds a dialog that lists the tabs which are Savable but not yet saved, with save, cancel and
 * discard buttons. promptIfNeeded checks the tabs again when it is called. If any are unsaved, it
 * consumes the event so the pending close or open stops, and it shows the dialog on the first
 * tab's stage. When the dialog closes, the reply decides the outcome: save saves each unsaved tab
 * and removes the ones that end up saved, and discard removes them all. postAction runs only after
 * discard, or after save when every tab ended up saved.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * A dialog that prompts the user to "Save and Close" or "Close without Saving" unsaved (open) tabs.
 */
class SaveTabsDialog(val tabs: List<Tab>) : Dialog() {

    constructor(vararg tabs: Tab) : this(tabs.toList())

    init {
        title = if (tabs.size == 1) "Close unsaved tab?" else "Close unsaved tabs?"

        content = vBox {
            padding(20)
            for (tab in tabs.filter { it is Savable && !it.isSaved() }) {
                +label(tab.text)
            }
        }

        buttonTypes(ButtonType.SAVE, ButtonType.CANCEL, ButtonType.DISCARD)
    }

    fun promptIfNeeded(event: ActionEvent, postAction: (() -> Unit)? = null) {

        // This is worked out again at call time, so a tab saved after construction is skipped here
        // even though init already put its label in the list.
        val unsaved = tabs.filter { it is Savable && !it.isSaved() }

        if (unsaved.isNotEmpty()) {
            event.consume()

            // When unsaved is non-empty, tabs is non-empty too, but the first tab must be in a
            // scene that has a stage, or the !! throws.
            val scene = tabs.first().scene!!

            createStage(scene.stage!!) {

                onClosed {
                    when (reply) {
                        ButtonType.SAVE -> {
                            saveAndCloseTabs(unsaved)
                            // A save can leave a tab unsaved, and then the post-action is held
                            // back so nothing closes over unsaved work.
                            if (!unsaved.any { it is Savable && !it.isSaved() }) {
                                // All tabs have been saved. Therefore perform the postAction!
                                postAction?.invoke()
                            } // else don't perform the post-action.
                        }

                        ButtonType.DISCARD -> {
                            closeTabs(unsaved)
                            postAction?.invoke()
                        }

                        else -> {
                            // Do nothing. The tab wasn't saved, and the close/open isn't performed.
                        }
                    }
                }
            }.show()

        }
    }


    private fun closeTabs(tabs: List<Tab>) {
        for (tab in tabs) {
            (tab.firstToRoot { it is TabPane } as? TabPane)?.tabs?.remove(tab)
        }
    }

    private fun saveAndCloseTabs(tabs: List<Tab>) {
        for (tab in tabs) {
            if (tab is Savable) {
                tab.save()
                // Only tabs that really saved are removed from their TabPane, so a failed save
                // leaves that tab open.
                if (tab.isSaved()) {
                    (tab.firstToRoot { it is TabPane } as? TabPane)?.tabs?.remove(tab)
                }
            }
        }
    }

}
