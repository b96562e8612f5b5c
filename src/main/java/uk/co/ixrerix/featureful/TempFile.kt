package uk.co.ixrerix.featureful

import java.io.File

/**
 * A new, empty temporary file, deleted when the program exits.
 */
class TempFile(prefix: String, suffix: String) {

    val file: File = File.createTempFile(prefix, suffix).apply { deleteOnExit() }

}
