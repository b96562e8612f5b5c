/*
 * Rename variant of the copy-or-rename dialog: the file operation is File.renameTo, and after a
 * successful run the optional onRenamed callback receives the original and new files.
 */
package uk.co.ixrerix.featureful.dialogs

import java.io.File
import uk.co.ixrerix.feather.runtime.Function

class RenameFileDialog(
        file: File,
        val onRenamed: Function<Void, File, File, Void, Void, Void, Void, Void, Void, Void>?)
    : CopyOrRenameFileDialog("Rename", file) {

    init {
        title = if (file.isDirectory) "Rename Folder" else "Rename File"
        content = buildContent()
    }

    override fun fileOperation(sourceFile: File, destFile: File) {
        // renameTo signals failure only by returning false, so that result is turned into an
        // exception.
        if (!sourceFile.renameTo(destFile)) throw java.io.IOException()
    }

    override fun run(): Boolean {
        if (super.run()) {
            try {
                onRenamed?.invoke(originalFile, newFile)
            } catch (e: Exception) {
                // Failures of the callback are ignored; the rename itself succeeded.
            }
            return true
        }
        return false
    }
}
