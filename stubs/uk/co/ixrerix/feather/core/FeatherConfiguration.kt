// Stand-in for the Feather scripting language: the compiler's configuration (scripts are compiled as Kotlin).
package uk.co.ixrerix.feather.core

import java.io.File

class FeatherConfiguration {

    /**
     * Simple name to class name, imported into every script.
     */
    val impliedImportClasses = mutableMapOf<String, String>()

    /**
     * Packages whose classes every script sees without their package name.
     */
    val impliedImportPackages = mutableListOf<String>()

    /**
     * Classes (or objects) whose public members every script sees without the class name.
     */
    val impliedImportStaticClasses = mutableListOf<String>()

    val includePaths = mutableListOf<File>()

    val libraryPaths = mutableListOf<File>()

    /**
     * Scripts compile against the classes this loader sees, and CompilationResults loads through it.
     */
    var classLoader: ClassLoader = FeatherConfiguration::class.java.classLoader

    companion object {
        @JvmStatic
        fun permissive() = FeatherConfiguration()
    }
}
