/*
 * Wraps a context-bound action with a Feather-supplied predicate that decides whether it applies
 * to a context. Icon, description, shortcut and widgets are all forwarded to the wrapped action,
 * and only isApplicableTo and fire add behaviour of their own.
 */
package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.scene.Node

class ApplicableFeature(
    val wrappedFeature: ContextAction,
    val applicable: Function<Boolean, Context, Void, Void, Void, Void, Void, Void, Void, Void>
) : Actionable, ToolBarItemFeature, MenuItemFeature {

    override val iconName: String?
        get() = wrappedFeature.iconName


    override fun isApplicableTo(context: Context): Boolean {
        return applicable(context)
    }


    override fun fire() {
        try {
            // Nothing happens when no context of the wrapped action's type is found, and otherwise
            // the predicate must accept that context before the wrapped action fires.
            val context = HelperFunctions.findContext(wrappedFeature.contextType) ?: return
            if (isApplicableTo(context)) {
                wrappedFeature.fire()
            }
        } catch (e: Exception) {
            // Errors from the context lookup, the predicate or the action are printed and
            // swallowed.
            HelperFunctions.printError(e.toString())
            e.printStackTrace()
        }
    }

    override val description: String?
        get() = wrappedFeature.description

    override val shortcut: KeyCombination?
        get() = wrappedFeature.shortcut

    override val coloredIcon: Boolean
        get() = wrappedFeature.coloredIcon


    override fun toolBarItem(): Node = wrappedFeature.toolBarItem()


    override fun menuItem(): Node = wrappedFeature.menuItem()

}
