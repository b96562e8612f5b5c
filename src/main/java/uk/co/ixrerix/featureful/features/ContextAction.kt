package uk.co.ixrerix.featureful.features

import uk.co.ixrerix.feather.runtime.Function
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.HelperFunctions
import uk.co.ixrerix.featureful.findGraphic
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.styleIf

/**
 * Like [Action], but the action acts on a context of [contextType], found with
 * [HelperFunctions.findContext] when it fires.
 */
class ContextAction(
    val label: String,
    val contextType: String,
    private val action: (Context) -> Unit
) : AbstractActionableFeature(), ToolBarItemFeature, MenuItemFeature {

    // Allows Feather scripts to pass in an action of type:
    // (Context) -> Unit
    constructor(
        label: String,
        contextType: String,
        action: Function<Void, Context, Void, Void, Void, Void, Void, Void, Void, Void>
    ) : this(label, contextType, { context -> action.invoke(context) })

    override fun description(text: String): ContextAction {
        super.description(text)
        return this
    }

    override fun icon(name: String): ContextAction {
        super.icon(name)
        return this
    }

    override fun icon(name: String, colored: Boolean): ContextAction {
        super.icon(name, colored)
        return this
    }

    override fun shortcut(shortcut: KeyCombination): ContextAction {
        super.shortcut(shortcut)
        return this
    }

    override fun isApplicableTo(context: Context) = context.type == contextType

    /**
     * Does nothing when no context of [contextType] is found. Exceptions from the action are
     * printed and swallowed, as Action does.
     */
    override fun fire() {
        try {
            val context = HelperFunctions.findContext(contextType) ?: return
            action(context)
        } catch (e: Exception) {
            HelperFunctions.printError(e.toString())
            e.printStackTrace()
        }
    }

    override fun menuItem(): Node = menuItem(label) {
        graphic = findGraphic(iconName)
        styleIf(!coloredIcon, ".tinted")
        keyCombination = shortcut
        tooltip = FeatureTooltip(label, this@ContextAction)

        onAction {
            this@ContextAction.fire()
        }
    }

    override fun toolBarItem(): Node = button(label) {
        graphic = findGraphic(iconName)
        styleIf(!coloredIcon, ".tinted")
        tooltip = FeatureTooltip(label, this@ContextAction)

        onAction {
            this@ContextAction.fire()
        }
    }

}
