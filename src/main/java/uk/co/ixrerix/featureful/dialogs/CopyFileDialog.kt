/*
 * Copies a file through the shared copy-or-rename dialog. It supplies File.copyTo as the
 * operation, and after a successful copy it passes the source and destination to an optional
 * callback.
 */
package uk.co.ixrerix.featureful.dialogs

import java.io.File

import uk.co.ixrerix.feather.runtime.Function

class CopyFileDialog(
    file: File,
    val onCopied: Function<Void, File, File, Void, Void, Void, Void, Void, Void, Void>?
) : CopyOrRenameFileDialog("Copy", file) {

    init {
        title = "Copy File"
        content = buildContent()
    }

    override fun fileOperation(sourceFile: File, destFile: File) {
        // copyTo without overwrite throws if the destination already exists, so the base run shows
        // an error instead.
        sourceFile.copyTo(destFile)
    }

    override fun run(): Boolean {
        if (super.run()) {
            try {
                onCopied?.invoke(originalFile, newFile)
            } catch (_: Exception) {
            }
            return true
        }
        return false
    }

}
