// Stand-in for the Glok GUI toolkit (headless): fonts are held, not drawn.
package uk.co.ixrerix.glok.text

enum class FontStyle { PLAIN, BOLD, ITALIC, BOLD_ITALIC }

data class Font(val family: String, val size: Float, val style: FontStyle) {
    companion object {
        fun sansSerif(size: Float, style: FontStyle = FontStyle.PLAIN) = Font("SansSerif", size, style)
    }
}
