/*
 * A row and column within a file, compared by value.
 */
package uk.co.ixrerix.featureful

import java.io.File

data class FilePosition(val file: File, val row: Int, val column: Int)
