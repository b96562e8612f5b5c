/*
 * Contract for a file-valued setting that also states which kind of path it expects.
 */
package uk.co.ixrerix.featureful.property

import java.io.File

interface FileProperty : Property {

    var value: File

    val expectedFileType: ExpectedFileType

    fun description(text: String): FileProperty

}
