/*
 * Edits a file's text as a behaviour tagged with both TEXT_FILE and FILE contexts, loading it at
 * construction and writing it back on save.
 */
package uk.co.ixrerix.featureful.gui

import java.io.File
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.Context.Companion.FILE
import uk.co.ixrerix.featureful.Context.Companion.TEXT_FILE
import uk.co.ixrerix.featureful.behaviour.Savable
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour

class FallbackTextEditorBehaviour(file: File)

    : TextBehaviour("", Context(TEXT_FILE, file), Context(FILE, file))

, Savable {

    /**
     * Starts as the file's time at opening, and each save resets it to the time after writing.
     */
    var lastModified = file.lastModified()

    init {
        this.file = file
        load(file)
    }

    override fun attached(container: Container) {
        super.attached(container)
        showLineNumbers = true
    }

    override fun save() {
        // The local copy of the mutable property lets the null check smart-cast for the calls
        // below.
        val file = file
        if (file != null) {
            save(file)
            this.lastModified = file.lastModified()
        }
        timedMessage("Saved", 5000.0)
    }
}
