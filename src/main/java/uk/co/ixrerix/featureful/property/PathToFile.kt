/*
 * Converts a path string to a File and a File back to its path string for two-way text bindings.
 */
package uk.co.ixrerix.featureful.property

import java.io.File
import uk.co.ixrerix.glok.util.Converter

internal object PathToFile : Converter<String, File> {
    override fun backwards(value: File): String {
        return value.path
    }

    override fun forwards(value: String): File {
        return File(value)
    }

}
