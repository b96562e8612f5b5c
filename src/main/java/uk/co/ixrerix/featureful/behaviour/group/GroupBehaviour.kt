/*
 * A behaviour that hosts secondary behaviours, each in its own tab of a GroupBehaviourView that is
 * created when the behaviour is attached. A bidirectional binding keeps selectedBehaviour in step
 * with the view's tab selection. secondaryBehaviours must be filled before attached runs, because
 * the tabs are built only then.
 */
package uk.co.ixrerix.featureful.behaviour.group

import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.behaviour.Behaviour
import uk.co.ixrerix.featureful.behaviour.BehaviourView
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.gui.Container
import uk.co.ixrerix.featureful.gui.ContainerTab
import uk.co.ixrerix.glok.property.property

abstract class GroupBehaviour(title: String, vararg contexts: Context)
    : Behaviour(title, *contexts), Savable {

    val secondaryBehaviours = mutableListOf<Behaviour>()

    override val viewProperty by property<BehaviourView?>(null)
    override var view: GroupBehaviourView?
        get() = viewProperty.value as GroupBehaviourView?
        set(v) {
            viewProperty.value = v
        }

    internal val selectedBehaviourProperty by property<Behaviour?>(null)
    var selectedBehaviour: Behaviour? by selectedBehaviourProperty

    override fun attached(container: Container) {
        super.attached(container)

        val newView = GroupBehaviourView(this)

        selectedBehaviourProperty.bidirectionalBind(newView.selectedBehaviourProperty)

        for (secondaryBehaviour in secondaryBehaviours) {
            val secondaryTab = ContainerTab().apply {
                this.container.addBehaviour(secondaryBehaviour)
            }
            newView.secondaryTabPane.tabs += secondaryTab
        }
        view = newView
    }

    override fun detached() {
        super.detached()
        for (secondaryBehaviour in secondaryBehaviours) {
            secondaryBehaviour.detached()
        }
        view = null
    }

    override fun save() {
        // Only the currently selected secondary is saved. Nothing happens when none is selected or
        // when it is not Savable.
        selectedBehaviour?.let { selected ->
            if (selected is Savable) {
                selected.save()
            }
        }
    }

    override fun isSaved(): Boolean {
        // The result is true when no Savable secondary reports unsaved work. Non-Savable
        // secondaries and an empty list count as saved.
        return secondaryBehaviours.none { it is Savable && !it.isSaved() }
    }

}
