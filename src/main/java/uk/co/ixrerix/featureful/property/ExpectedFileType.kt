/*
 * Names the kinds of path a file setting accepts: file, folder or either.
 */
package uk.co.ixrerix.featureful.property

enum class ExpectedFileType {
    FILE, FOLDER, FILE_OR_FOLDER
}
