/*
 * Compiles two Feather scripts once for the whole class and checks the CompilationResults: classes
 * load from its class loader, main functions are found, and createJar writes plain, fat and thin
 * jars. Jars with a Main-Class are run in a child JVM from the current java.home, and their
 * console output is compared. Both tests share one temporary folder and the results built in
 * compile().
 */
package uk.co.ixrerix.feather.core

import java.io.File
import java.nio.file.Files
import java.util.jar.Attributes
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import uk.co.ixrerix.featureful.Scripts

class CompilationResultsTest {

    companion object {
        private val folder: File = Files.createTempDirectory("compilation").toFile()
        /**
         * Set by compile() before any test runs; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var results: CompilationResults

        /** The Kotlin runtime the compiled classes need, as the "Feather runtime" jar. */
        private val stdlib = File(KotlinVersion::class.java.protectionDomain.codeSource.location.toURI())

        @BeforeAll
        @JvmStatic
        fun compile() {
            val script = File(folder, "Hello.feather")
            // The class with an instance main must not count as an entry point, while the
            // top-level main is expected below under the class name HelloKt.
            script.writeText(
                """
                class Greeter { fun greet() = "hi" }
                class Instance { fun main(args: Array<String>) {} }
                fun main(args: Array<String>) { System.out.println("top") }
                """.trimIndent()
            )
            val tool = File(folder, "Tool.feather")
            // Tool prints its argument count, so a jar run can be checked against the arguments
            // passed.
            tool.writeText("""object Tool { @JvmStatic fun main(args: Array<String>) { System.out.println("tool " + args.size) } }""")
            // As Scripts compiles the component scripts.
            results = FeatherCompiler(Scripts.configuration()).compile(listOf(FileFeatherScript(tool), FileFeatherScript(script)))
        }

        /**
         * Merges stderr into stdout so a failed launch shows in the returned text, and reads all
         * output before waitFor so the child cannot block on a full pipe.
         */
        private fun runJar(jar: File, vararg args: String): String {
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "-jar", jar.path, *args).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText().trim()
            process.waitFor()
            return output
        }
    }

    @Test
    fun `compiled classes load, static main functions are found, and a jar with a Main-Class runs`() {
        val greeter = results.classLoader.loadClass("Greeter")
        assertEquals("hi", greeter.getMethod("greet").invoke(greeter.getConstructor().newInstance()))

        // Every script's main functions; the instance main of Instance is none.
        assertEquals(setOf("HelloKt", "Tool"), results.findMainFunctions().map { it.declaringClass.name }.toSet())

        val jar = File(folder, "tool.jar")
        results.createJar(jar, "Tool", false, stdlib)
        // Two arguments are passed, so Tool's main must print tool 2.
        assertEquals("tool 2", runJar(jar, "a", "b"))
    }

    @Test
    fun `a plain jar holds each class at its path, a fat jar runs alone, Class-Path lists libraries once with spaces escaped`() {
        val plain = File(folder, "plain.jar")
        // The trailing lambda writes an extra entry into the jar being built, which must appear
        // next to the classes.
        results.createJar(plain) { putNextEntry(JarEntry("extra.txt")); write("x".toByteArray()); closeEntry() }
        JarFile(plain).use { jar ->
            val entries = jar.entries().toList().map { it.name }.filter { it.endsWith(".class") || it == "extra.txt" }
            // Each class name maps to a path with dots turned into slashes, e.g. a.b.C becomes
            // a/b/C.class; the filter above drops other entries such as the manifest.
            assertEquals((results.allClassNames.map { it.replace('.', '/') + ".class" } + "extra.txt").toSet(), entries.toSet())
            assertEquals("Feather 2", jar.manifest.mainAttributes.getValue("Created-By"))
            // Without a main class, no Main-Class attribute is written.
            assertNull(jar.manifest.mainAttributes.getValue(Attributes.Name.MAIN_CLASS))
        }

        val fat = File(folder, "fat.jar")
        // A fat jar carries the runtime's classes itself, so it needs no Class-Path, and
        // kotlin/Unit.class must be inside.
        results.createJar(fat, "HelloKt", true, stdlib)
        JarFile(fat).use { jar ->
            assertNull(jar.manifest.mainAttributes.getValue(Attributes.Name.CLASS_PATH))
            assertEquals("HelloKt", jar.manifest.mainAttributes.getValue(Attributes.Name.MAIN_CLASS))
            assertTrue(jar.getEntry("kotlin/Unit.class") != null)
        }
        // Run with only the jar and no arguments, it must still print top.
        assertEquals("top", runJar(fat))

        // Libraries sharing a folder with the runtime and a resource with each other: the first of each is kept.
        val libraries = listOf("first", "second").map { text ->
            File(folder, "$text.jar").apply {
                // Each library has an empty kotlin/ folder entry that clashes with the runtime's,
                // and a shared.txt holding its own name, so the kept copy can be told apart.
                JarOutputStream(outputStream()).use { jar ->
                    for ((name, content) in listOf("kotlin/" to "", "shared.txt" to text)) {
                        jar.putNextEntry(JarEntry(name))
                        jar.write(content.toByteArray())
                        jar.closeEntry()
                    }
                }
            }
        }
        val fatWithShared = File(folder, "fat-shared.jar")
        // Reuses the compiled scripts with these two libraries; toSet keeps the list order, so
        // first comes before second.
        CompilationResults(results.configuration, results.scriptResults, libraries.toSet()).createJar(fatWithShared, "HelloKt", true, stdlib)
        JarFile(fatWithShared).use { jar ->
            assertEquals("first", jar.getInputStream(jar.getEntry("shared.txt")).reader().readText())
        }
        // The duplicate entries must not stop the jar from running.
        assertEquals("top", runJar(fatWithShared))

        // The test never creates this file; only its path goes into the manifest, where the space
        // must be written as %20.
        val library = File("/opt/my libs/a.jar")
        // stdlib is both a library here and the runtime argument below, yet the expected
        // Class-Path names it only once.
        val withLibraries = CompilationResults(results.configuration, results.scriptResults, setOf(library, stdlib))
        val thin = File(folder, "thin.jar")
        withLibraries.createJar(thin, "Tool", false, stdlib)
        JarFile(thin).use { jar ->
            assertEquals("/opt/my%20libs/a.jar ${stdlib.path}", jar.manifest.mainAttributes.getValue(Attributes.Name.CLASS_PATH))
        }
    }
}
