package uk.co.ixrerix.feather.core

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.nio.file.Paths
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.jar.Attributes
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import uk.co.ixrerix.feather.runtime.FeatherExtensions

/**
 * A structured way of viewing the compilation results.
 * [CompilationResults] can be saved as a single jar, and its classes can be loaded using a
 * Java [ClassLoader].
 */
class CompilationResults(
        val configuration: FeatherConfiguration,
        val scriptResults: List<ScriptResult>,
        val libraries: Set<File>) {

    /**
     * A list of all of the class names (binary format used to obtain the Java [Class]), for all scripts.
     */
    val allClassNames : List<String>

    /**
     * A map of all of the byte code for all of the scripts, keyed by class name.
     * You could use this if you wish to use a different [ClassLoader] than the one provided ([classLoader]).
     */
    val allBytecode : Map<String,ByteArray>

    /**
     * Scripts are merged in order. A class name found in two scripts appears twice in
     * allClassNames, but allBytecode keeps only the later script's bytecode.
     */
    init {
        val classNames = ArrayList<String>()
        val bytecode = LinkedHashMap<String,ByteArray>()
        for ( scriptResult in scriptResults ) {
            classNames.addAll(scriptResult.classNames)
            bytecode.putAll(scriptResult.bytecode)
        }
        allClassNames = classNames
        allBytecode = bytecode
    }

    /**
     * A [ClassLoader] which can load the classes using the compiled [allBytecode].
     * Used by [findMainFunctions].
     */
    val classLoader : ClassLoader = object: ClassLoader(this@CompilationResults.configuration.classLoader) {
        // Only reached after the parent (configuration.classLoader) fails to find the class, so a
        // class the parent can load is never defined from allBytecode.
        override fun findClass(name: String): Class<*>? {
            val bytecode = allBytecode[name]

            return if (bytecode == null) {
                null
            } else defineClass(name, bytecode, 0, bytecode.size)
        }
    }

    fun createJar(jarFile: File) {
        createJar(jarFile, null, null)
    }

    fun createJar(jarFile: File, appendToJar: (JarOutputStream.() -> Unit)? = null) {
        createJar(jarFile, null, appendToJar)
    }

    /**
     * Creates a Jar. You can optionally alter the manifest (e.g. specifying the Main-Class).
     * You can also optionally append more content to the jar stream (the jar stream is closed afterwards).
     */
    fun createJar(jarFile: File,
                  alterManifest: (Manifest.() -> Unit)? = null,
                  appendToJar: (JarOutputStream.() -> Unit)? = null) {

        // Every class entry gets this same timestamp.
        val now = Date().time

        val manifest = Manifest()
        manifest.mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0"
        manifest.mainAttributes[Attributes.Name("Created-By")] = "Feather 2"

        alterManifest?.invoke(manifest)

        // The constructor writes the manifest as the first entry, so alterManifest must already
        // have run.
        // Closed only after appendToJar, so callers can add entries but must not close the stream
        // themselves. use() closes it when writing fails too.
        JarOutputStream(FileOutputStream(jarFile), manifest).use { jarStream ->

            for ((key, value) in allBytecode) {
                // Write the class to a jar.
                val filename = key.replace(".", "/") + ".class"

                // For example, "a.b.C" becomes "a/b/C.class" and a nested "a.B$C" becomes
                // "a/B$C.class".
                val entry = JarEntry(filename)
                entry.time = now
                jarStream.putNextEntry(entry)
                jarStream.write(value)
                jarStream.closeEntry()
            }

            appendToJar?.invoke(jarStream)
        }
    }

    /**
     * Create a jar file which may be executed on its own.
     * Assuming that your classes either extend Java classes, or implement a Java interface, then
     * this jar may be used as a library in another jar or java project.
     *
     * [fatJar] : If true, then the created jar will not require an accompanying Feather jar.
     *            All of the Feather and script classes will be included in the jar.
     *            If false, then the manifest's Class-Path lists the libraries (including the Feather jar),
     *            which must be available at those paths.
     */
    fun createJar(jarFile: File, mainClassName: String?, fatJar: Boolean, runtimeJarFile: File? = null, verbose: Boolean = false) {

        if (verbose) {
            println("")
            println("Compiled classes : \n    " + allClassNames.joinToString("\n    "))
        }

        // Keeps library order for Class-Path and drops duplicates. The Feather runtime is added
        // last.
        val allLibraries = LinkedHashSet<File>()
        allLibraries.addAll(libraries)

        if (runtimeJarFile == null) {
            // Find the Feather location, and add it too.
            // This is wherever FeatherExtensions was loaded from, which may be a directory rather
            // than a jar.
            val featherLocation = FeatherExtensions::class.java.protectionDomain.codeSource.location
            allLibraries.add(Paths.get(featherLocation.toURI()).toFile())
        } else {
            allLibraries.add(runtimeJarFile)
        }

        createJar(
                jarFile,
                { mainAttributes[Attributes.Name.MAIN_CLASS] = mainClassName

                    if (!fatJar) {
                        // Class-Path is a space-separated list of URLs, so "C:\my libs\a.jar"
                        // becomes "C:/my%20libs/a.jar".
                        val classPath = allLibraries.map { it.path.replace(" ", "%20") }
                                .map { it.replace(File.separatorChar, '/') } // Sanitise for Windows
                                .joinToString(" ")

                        if (verbose) {
                            println("")
                            println("Manifest.CLASS_PATH : \n    " + allLibraries.joinToString("\n    "))
                        }
                        mainAttributes[Attributes.Name.CLASS_PATH] = classPath
                    }
                },
                {
                    // Every library entry is copied in, once: a name already copied from an earlier
                    // library, such as a shared folder, is skipped.
                    if (fatJar) {
                        val copiedNames = mutableSetOf<String>()
                        allLibraries.forEach {
                            if (verbose) {
                                println("Including jar : $it")
                            }
                            appendFatJar(it, this, copiedNames)
                        }
                    }
                }
        )
    }

    internal fun appendFatJar(jarFile: File, jarStream: JarOutputStream, copiedNames: MutableSet<String>) {

        val buffer = ByteArray(1024)
        ZipInputStream(FileInputStream(jarFile)).use { zipStream ->

            var zipEntry: ZipEntry? = zipStream.nextEntry
            while (zipEntry != null) {
                val name = zipEntry.name
                // Don't copy the manifest from any of the other jars, otherwise they'll overwrite the one we just wrote.
                if (!name.startsWith("META-INF") && copiedNames.add(name)) {
                    // Only the name is copied; the original time, size and compression are not kept.
                    jarStream.putNextEntry(JarEntry(name))
                    var len: Int
                    while (true) {
                        // Returns -1 at the end of the current entry, not the end of the whole jar.
                        len = zipStream.read(buffer, 0, buffer.size)
                        if (len == -1) {
                            break
                        }
                        jarStream.write(buffer, 0, len)
                    }
                    jarStream.closeEntry()
                    zipStream.closeEntry()
                }
                // nextEntry skips any unread data, so META-INF entries and names already copied
                // are passed over without being read.
                zipEntry = zipStream.nextEntry
            }
        }
    }

    /**
     * Search for any [main] functions in any of the scripts.
     * Use [createJar] instead of [findMainFunctions] when creating normal applications.
     * Use [findMainFunctions] when creating scripts - rather than larger programs.
     */
    fun findMainFunctions(): List<Method> {

        val results = ArrayList<Method>()
        val argsType = Array<String>::class.java

        for (className in allClassNames) {

            // This is outside the try, so a class that fails to load is not skipped.
            val klass = classLoader.loadClass(className)

            try {
                val mainMethod = klass.getMethod("main", argsType)
                // getMethod returns only public methods, including inherited ones. This check
                // excludes an instance main.
                if (Modifier.isStatic(mainMethod.modifiers) && Modifier.isPublic(mainMethod.modifiers)) {
                    results.add(mainMethod)
                }
            } catch (e: Throwable) {
                // Classes without a suitable main method are skipped.
            }

        }
        return results
    }
}
