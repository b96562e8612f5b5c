// Stand-in for the Glok GUI toolkit (headless): named icons (names only, over a blank placeholder image).
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.backend.Resources
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.property

/** A placeholder image: its name and size, no pixels. */
data class Image(val name: String, val size: Int)

/** Named images from a texture of [resources]; the builder adds the names (scene.dsl texture/row). */
class Icons(val resources: Resources) {
    val names = mutableListOf<String>()

    /** The image named [name], at [size] pixels (the blank placeholder). */
    fun get(name: String, size: Int) = Image(name, size)

    fun resizableNamedImages(size: ObservableValue<Int>) = ResizableIcons(this, size)

    /** Icons that follow a size property. */
    class ResizableIcons(val icons: Icons, val size: ObservableValue<Int>) {
        operator fun get(name: String): ObservableValue<Image>? =
            if (name in icons.names) UnaryFunction(size) { Image(name, it) } else null
    }
}

fun icons(resources: Resources, block: Icons.() -> Unit) = Icons(resources).apply(block)

class ImageView(image: Image? = null) : Node() {
    val imageProperty by property(image)
    var image by imageProperty

    override fun nodePrefWidth() = image?.size?.toFloat() ?: 0f
    override fun nodePrefHeight() = image?.size?.toFloat() ?: 0f
}
