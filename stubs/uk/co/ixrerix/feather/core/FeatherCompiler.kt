// Stand-in for the Feather scripting language: compiles scripts by handing them to the Kotlin compiler
// (kotlin-compiler-embeddable), so scripts are written in the Kotlin-compatible part of the language.
package uk.co.ixrerix.feather.core

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSourceLocation
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.common.messages.OutputMessageUtil
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import org.jetbrains.kotlin.config.Services
import org.jetbrains.kotlin.metadata.ProtoBuf
import org.jetbrains.kotlin.metadata.deserialization.Flags
import org.jetbrains.kotlin.metadata.jvm.deserialization.JvmProtoBufUtil

class FeatherCompiler(val configuration: FeatherConfiguration) {

    /**
     * All [scripts] are compiled together, so one may use another's classes.
     * The first error throws a [FeatherException] naming the script, row and column.
     */
    fun compile(scripts: List<FeatherScript>): CompilationResults {
        if (scripts.isEmpty()) return CompilationResults(configuration, emptyList(), emptySet())

        val tempFolder = Files.createTempDirectory("feather").toFile()
        try {
            val imports = impliedImports()
            val sourceFiles = scripts.mapIndexed { index, script ->
                val name = File(script.name).nameWithoutExtension.replace(Regex("[^A-Za-z0-9_]"), "_")
                val sourceFile = File(tempFolder, "src/$index/$name.kt")
                sourceFile.parentFile.mkdirs()
                sourceFile.writeText(withImports(script.readText(), imports))
                sourceFile.canonicalFile
            }
            val outputFolder = File(tempFolder, "out")

            var firstError: Pair<String, CompilerMessageSourceLocation?>? = null
            val outputs = mutableMapOf<File, MutableList<File>>() // source file to its class files
            val collector = object : MessageCollector {
                var errors = false
                override fun clear() {}
                override fun hasErrors() = errors
                override fun report(severity: CompilerMessageSeverity, message: String, location: CompilerMessageSourceLocation?) {
                    if (severity.isError) {
                        errors = true
                        if (firstError == null) firstError = message to location
                    } else if (severity == CompilerMessageSeverity.OUTPUT) {
                        val output = OutputMessageUtil.parseOutputMessage(message) ?: return
                        val outputFile = output.outputFile ?: return
                        output.sourceFiles.forEach { source ->
                            outputs.getOrPut(source.canonicalFile) { mutableListOf() }.add(outputFile)
                        }
                    }
                }
            }

            val compiler = K2JVMCompiler()
            val arguments = compiler.createArguments().apply {
                freeArgs = sourceFiles.map { it.path }
                destination = outputFolder.path
                classpath = classPath().joinToString(File.pathSeparator)
                noStdlib = true
                noReflect = true
                jvmTarget = "17"
                moduleName = "feather-scripts"
                suppressWarnings = true
                reportOutputFiles = true
            }
            val exitCode = compiler.exec(collector, Services.EMPTY, arguments)

            firstError?.let { (message, location) ->
                val index = location?.let { sourceFiles.indexOf(File(it.path).canonicalFile) } ?: -1
                if (location == null || index < 0) throw Exception("Compilation failed : $message")
                // The implied imports sit at the start of row 1.
                val column = if (location.line == 1 && !startsWithPackage(scripts[index].readText())) {
                    maxOf(1, location.column - imports.length)
                } else {
                    location.column
                }
                throw FeatherException(message, FeatherPosition(scripts[index], location.line, column))
            }
            if (exitCode != ExitCode.OK) throw Exception("Compilation failed : $exitCode")

            val scriptResults = sourceFiles.map { sourceFile ->
                val bytecode = LinkedHashMap<String, ByteArray>()
                outputs[sourceFile]?.filter { it.extension == "class" }?.forEach { classFile ->
                    val className = classFile.relativeTo(outputFolder).path.removeSuffix(".class")
                        .replace(File.separatorChar, '.')
                    bytecode[className] = classFile.readBytes()
                }
                ScriptResult(bytecode.keys.toList(), bytecode)
            }
            return CompilationResults(configuration, scriptResults, emptySet())
        } finally {
            tempFolder.deleteRecursively()
        }
    }

    private fun startsWithPackage(text: String) = text.lineSequence().first().trimStart().startsWith("package ")

    /**
     * The imports go on row 1, so that rows keep their numbers: before the script's first line,
     * or after it when that line is the package statement.
     */
    private fun withImports(text: String, imports: String): String {
        if (!startsWithPackage(text)) return imports + text
        val end = text.indexOf('\n').let { if (it < 0) text.length else it }
        return text.substring(0, end).trimEnd('\r') + "; " + imports + text.substring(end)
    }

    /**
     * One line of imports, each ended by a semicolon.
     */
    private fun impliedImports(): String {
        val imports = mutableListOf<String>()
        configuration.impliedImportClasses.forEach { (simpleName, className) ->
            imports.add("${className.replace('$', '.')} as $simpleName")
        }
        configuration.impliedImportPackages.forEach { imports.add("$it.*") }
        configuration.impliedImportStaticClasses.forEach { className ->
            memberNames(className).forEach { imports.add("${className.replace('$', '.')}.`$it`") }
        }
        return imports.joinToString("") { "import $it; " }
    }

    /**
     * The public members of a class or object (Kotlin can't import all of an object at once):
     * a Kotlin class's functions and properties from its metadata, else the public static members.
     */
    private fun memberNames(className: String): List<String> {
        val klass = Class.forName(className, false, configuration.classLoader)
        val metadata = klass.getAnnotation(Metadata::class.java)
        if (metadata == null || metadata.kind != 1) {
            val publicStatic = java.lang.reflect.Modifier.STATIC or java.lang.reflect.Modifier.PUBLIC
            return (klass.methods.filter { (it.modifiers and publicStatic) == publicStatic }.map { it.name } +
                klass.fields.filter { (it.modifiers and publicStatic) == publicStatic }.map { it.name }).distinct()
        }
        val (names, proto) = JvmProtoBufUtil.readClassDataFrom(metadata.data1, metadata.data2)
        val public = { flags: Int -> Flags.VISIBILITY.get(flags) == ProtoBuf.Visibility.PUBLIC }
        return (proto.functionList.filter { public(it.flags) }.map { names.getString(it.name) } +
            proto.propertyList.filter { public(it.flags) }.map { names.getString(it.name) }).distinct()
    }

    /**
     * The running program's class path: the URLs of the configuration's class loader and its parents,
     * then java.class.path.
     */
    private fun classPath(): List<String> {
        val paths = LinkedHashSet<String>()
        var loader: ClassLoader? = configuration.classLoader
        while (loader != null) {
            if (loader is URLClassLoader) {
                loader.urLs.filter { it.protocol == "file" }.forEach { paths.add(File(it.toURI()).path) }
            }
            loader = loader.parent
        }
        System.getProperty("java.class.path").split(File.pathSeparator).filter { it.isNotBlank() }.forEach { paths.add(it) }
        return paths.filter { File(it).exists() }
    }
}
