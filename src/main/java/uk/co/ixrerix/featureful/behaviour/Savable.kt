package uk.co.ixrerix.featureful.behaviour

/**
 * If a [Behaviour] has a "content" which can be saved, then make it implement this interface.
 */
interface Savable {

    /**
     * Returns true iff there are no unsaved changes (e.g. for an editor, the text hasn't been modified)
     */
    fun isSaved(): Boolean

    /**
     * Saves to the relevant external file. Could be a text file for an editor, or it may be a database.
     */
    fun save()

}
