/*
 * Shows a Container as a tab whose title, tooltip, graphic and content follow the container's
 * current behaviour. A change listener on the container's behaviour property re-binds these each
 * time the behaviour changes. The contexts list mirrors the container's contexts property. The
 * popup menu adds a Dock item that moves the container into a ContainerDock. Save state passes
 * through to the behaviour when it is Savable.
 */
package uk.co.ixrerix.featureful.gui

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.Featureful
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.featureful.docks.ContainerDock
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.featureful.showPopupForContext
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.styleIf

/**
 * Wraps a [Container] inside a tab.
 * The tab's title, tooltip, graphic and content follow the container's current [behaviour].
 */
class ContainerTab(val container: Container = Container()) : Tab(""), ContextsTab, Savable {

    override val contextsProperty: SimpleProperty<List<Context>> by property(emptyList<Context>())
    override val contexts: List<Context> by contextsProperty

    /**
     * The primary constructor and init block run first, while the container is still empty. Adding
     * the behaviour afterwards fires the change listener, which then binds the tab.
     */
    constructor(behaviour: Behaviour) : this() {
        container.addBehaviour(behaviour)
    }

    val behaviour: Behaviour?
        get() = container.behaviour

    init {
        contextsProperty.bindTo(container.contextsProperty)
        onPopupTrigger {
            showPopupForContext(contexts, it, this) {
                items.add(0, menuItem("Dock") {
                    onAction { moveToDock() }
                })
                items.add(1, Separator())
            }
        }

        container.behaviourProperty.addChangeListener { _, _, newBehaviour -> behaviourChanged(newBehaviour) }
        // Binds the tab once for any behaviour the container already holds when the tab is built.
        behaviourChanged(behaviour)

        // An unsaved tab asks Save / Discard / Cancel before it closes.
        onCloseRequested { SaveTabsDialog(this).promptIfNeeded(it) }
    }

    private fun moveToDock() {
        // Content is unbound before it is cleared, so the behaviour's view is released from this
        // tab before the dock shows the same container.
        contentProperty.unbind()
        content = null
        Featureful.mainWindow.tabPane.tabs.remove(this)

        val harbour = Featureful.mainWindow.harbour
        val dock = ContainerDock(container)
        dock.visible = true
        harbour.add(dock, Side.LEFT, true)
    }

    private fun behaviourChanged(behaviour: Behaviour?) {
        // The old behaviour's properties stop driving the tab. With a null behaviour, nothing is
        // rebound.
        textProperty.unbind()
        tooltipProperty.unbind()
        contentProperty.unbind()

        if (behaviour != null) {
            // Text behaviours provide a separate tab title, so it is used here instead of the
            // general title.
            if (behaviour is TextBehaviour) {
                textProperty.bindTo(behaviour.tabTitleProperty)
            } else {
                textProperty.bindTo(behaviour.titleProperty)
            }

            // A null description gives no tooltip.
            tooltipProperty.bindTo(UnaryFunction(behaviour.descriptionProperty) { if (it == null) null else TextTooltip(it) })

            graphic = findGraphic(behaviour.iconName)
            // Applies the .tinted style only when the icon is not colored.
            this.styleIf(!behaviour.coloredIcon, ".tinted")

            contentProperty.bindTo(UnaryFunction(behaviour.viewProperty) { it?.borderPane })

            container.focus()
        }
    }

    /**
     * Asks only the behaviour, unlike Container.contains, which also checks a group view.
     */
    override fun contains(context: Context): Boolean = container.behaviour?.contains(context) ?: false

    override fun display(context: Context) = container.display(context)

    /**
     * No behaviour, or one that is not Savable, counts as saved.
     */
    override fun isSaved(): Boolean {
        val savable = behaviour as? Savable
        return if (savable == null) {
            true
        } else {
            savable.isSaved()
        }
    }

    override fun save() {
        val savable = behaviour as? Savable
        if (savable != null) {
            savable.save()
        }
    }
}
