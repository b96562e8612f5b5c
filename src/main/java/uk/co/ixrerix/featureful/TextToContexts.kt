package uk.co.ixrerix.featureful

/**
 * Turns text in a text behaviour into contexts, for its right-click menu. Register with
 * [Registry.registerTextToContexts].
 */
interface TextToContexts {

    /**
     * [sourceContexts] are the contexts of the text behaviour holding the [selection].
     */
    fun selectionToContexts(sourceContexts: List<Context>, selection: String): List<Context>? = null

    /**
     * [line] is the text of the line holding the caret, and [column] the caret's column in it.
     */
    fun caretToContexts(sourceContexts: List<Context>, line: String, column: Int): List<Context>? = null

}
