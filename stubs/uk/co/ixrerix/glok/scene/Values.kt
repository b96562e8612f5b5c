// Stand-in for the Glok GUI toolkit (headless): plain values used by the scene (held, not drawn).
package uk.co.ixrerix.glok.scene

enum class Orientation { HORIZONTAL, VERTICAL }

enum class Side { TOP, RIGHT, BOTTOM, LEFT }

enum class HAlignment { LEFT, CENTER, RIGHT }

enum class Alignment {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER_CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}

/** Sizes of the four sides of a region's padding or border. */
data class Edges(val top: Float, val right: Float, val bottom: Float, val left: Float) {
    constructor(all: Float) : this(all, all, all, all)
    constructor(topBottom: Float, leftRight: Float) : this(topBottom, leftRight, topBottom, leftRight)
}

/** A colour with components from 0 to 1. */
data class Color(val red: Float, val green: Float, val blue: Float, val alpha: Float = 1f) {

    fun opacity(opacity: Float) = copy(alpha = opacity)

    companion object {
        /** From "#rgb", "#rrggbb" or "#rrggbbaa" (the "#" may be left out). */
        fun get(text: String): Color {
            val hex = text.trim().removePrefix("#").let { h ->
                if (h.length == 3) h.map { "$it$it" }.joinToString("") else h
            }
            require(hex.length == 6 || hex.length == 8) { "Not a colour : $text" }
            fun part(i: Int) = hex.substring(i * 2, i * 2 + 2).toInt(16) / 255f
            return Color(part(0), part(1), part(2), if (hex.length == 8) part(3) else 1f)
        }
    }
}

interface Background

object PlainBackground : Background

class UnderlineBackground(val thickness: Float) : Background

/** Shown when the mouse rests over a node; headless, nothing is ever shown. */
interface Tooltip {
    fun show(node: Node, mouseX: Float, mouseY: Float): Stage?
}

class TextTooltip(val text: String) : Tooltip {
    override fun show(node: Node, mouseX: Float, mouseY: Float): Stage? = null
    override fun toString() = "TextTooltip($text)"
}
