/*
 * Shows a group's secondary behaviours as tabs along the bottom of a document tab pane in the
 * view's centre. When a ContainerTab is chosen, a selection listener copies its behaviour into
 * selectedBehaviour, passes the tab's contexts to the owning container and focuses the behaviour.
 * A listener on selectedBehaviour works the other way and selects the matching tab. Saving,
 * context lookup and focus requests are forwarded to the tabs.
 */
package uk.co.ixrerix.featureful.behaviour.group

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.SaveListener
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.featureful.gui.FeaturefulTab
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.dsl.documentTabPane

class GroupBehaviourView(behaviour: GroupBehaviour) : BehaviourView(behaviour) {

    internal val secondaryTabPane = documentTabPane {
        side = Side.BOTTOM
    }

    val selectedBehaviourProperty by property<Behaviour?>(null)
    var selectedBehaviour: Behaviour? by selectedBehaviourProperty
        private set

    init {
        borderPane.center = secondaryTabPane

        // A tab that is not a ContainerTab, or a cleared selection, sets selectedBehaviour to null
        // and gives the container no contexts.
        secondaryTabPane.selection.selectedItemProperty.addChangeListener { _, _, tab ->
            if (tab is ContainerTab) {
                selectedBehaviour = tab.behaviour
                container()?.contexts = tab.contexts
                tab.behaviour?.focus()
            } else {
                selectedBehaviour = null
                container()?.contexts = emptyList()
            }
        }
        // Setting the behaviour's selectedBehaviour (through the binding) selects its tab.
        selectedBehaviourProperty.addChangeListener { _, _, selected -> selected?.let { selectedBehaviour(it) } }

    }

    /**
     * Ensure we're looking at this behaviour (tab)
     */
    fun selectedBehaviour(secondaryBehaviour: Behaviour) {
        // Tabs are matched by the identity of their behaviour. A behaviour with no tab leaves the
        // selection unchanged.
        val index = secondaryTabPane.tabs.indexOfFirst { (it as? ContainerTab)?.behaviour === secondaryBehaviour }
        if (index >= 0) {
            secondaryTabPane.selection.selectedItem = secondaryTabPane.tabs[index]
            (secondaryTabPane.tabs[index] as? ContainerTab)?.let { tab ->
                tab.container?.focus()
            }
        }
    }

    override fun isSaved(): Boolean {
        // Only Savable tabs are checked, so a pane with none of them counts as saved.
        return secondaryTabPane.tabs.filterIsInstance<Savable>().all { it.isSaved() }
    }

    override fun save() {
        for (tab in secondaryTabPane.tabs) {
            if (tab is Savable) tab.save()

        }
        // The owning behaviour is notified only after every Savable tab has been saved.
        if (behaviour is SaveListener) {
            behaviour.onSaved()
        }
    }

    override fun contains(context: Context) = secondaryTabPane.tabs.any { tab ->
        (tab is FeaturefulTab) && tab.contains(context)
    }

    /**
     * Selects the first tab that contains the context and moves keyboard focus into its content.
     * When no tab matches, nothing happens.
     */
    override fun display(context: Context) {
        secondaryTabPane.tabs.firstOrNull { tab ->
            (tab is FeaturefulTab) && tab.contains(context)
        }?.let {
            secondaryTabPane.selection.selectedItem = it
            it.content?.requestFocus(true)
        }
    }

    override fun focusArea(area: Int) {
        (secondaryTabPane.selection.selectedItem as? ContainerTab)?.container?.focusArea(area)
    }

    override fun focus() {
        (secondaryTabPane.selection.selectedItem as? ContainerTab)?.container?.focus()

    }

}
