// Stand-in for the Glok GUI toolkit (headless): a named folder shown in a places dock.
package uk.co.ixrerix.glok.places

import java.io.File

data class Place(val file: File, val name: String)
