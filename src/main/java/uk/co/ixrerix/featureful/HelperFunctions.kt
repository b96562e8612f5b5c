package uk.co.ixrerix.featureful

import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.padding

fun statusLabel(text: String): Label = label(text) {
    alignment = Alignment.CENTER_CENTER
    padding(10)
}

fun ContainerTab.open() = Featureful.mainWindow.newTab(this)

/**
 * Returns null for a null name or an unknown icon.
 */
fun findGraphic(iconName: String?): ImageView? {
    iconName?.let {
        return Featureful.resizableIcons[it]?.let { icon ->
            imageView(icon)
        }
    }
    return null
}

fun Number.toOneDecimalPlace() = HelperFunctions.oneDecimalFormat.format(this)

/**
 * Runs immediately on the Glok thread. Otherwise it is queued, so it has not run when this
 * returns.
 */
public fun onGlokThread(runnable: () -> Unit) {
    if (Platform.isGlokThread()) {
        runnable()
    } else {
        Platform.runLater(runnable)
    }
}

/**
 * The contexts are set before the menu is built and cleared when the popup closes. Items added by
 * block count toward the emptiness check.
 */
fun showPopupForContext(contexts: List<Context>, event: MouseEvent, parent: Node, block: (PopupMenu.() -> Unit)? = null) {
    Featureful.mainWindow.setPopupContexts(contexts)

    val popup = Featureful.mainWindow.popupMenuForContexts(contexts)
    if (block != null) {
        popup.block()
    }
    if (popup.items.isNotEmpty()) {

        // Throws if parent is not in a scene with a stage.
        val popupStage = popup.show(event.sceneX, event.sceneY, parent.scene!!.stage!!)

        popupStage.onClosed {
            Featureful.mainWindow.setPopupContexts(null)
        }
    }
}


/**
 * Raw strings, so the backslash is a single literal character.
 */
internal val basicGrepSpecialCharacters = """*.^$[\"""
internal val extendedGrepSpecialCharacters = """?*+{.^$[|\"""
