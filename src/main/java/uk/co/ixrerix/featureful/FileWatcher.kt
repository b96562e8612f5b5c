/*
 * Receives a call for each file reported as modified.
 */
package uk.co.ixrerix.featureful

import java.io.File

interface FileWatcher {
    fun modified(file: File)
}
