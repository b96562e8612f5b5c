/*
 * Callbacks for files created or deleted directly inside a watched folder.
 */
package uk.co.ixrerix.featureful

import java.io.File

interface FolderWatcher {

    fun deleted(file: File)

    fun created(file: File)

}
