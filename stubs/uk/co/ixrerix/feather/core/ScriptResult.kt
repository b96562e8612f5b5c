// Stand-in for the Feather scripting language: the classes compiled from one script.
package uk.co.ixrerix.feather.core

/**
 * [classNames] are in the binary form ClassLoader.loadClass takes; [bytecode] is keyed by them.
 */
class ScriptResult(val classNames: List<String>, val bytecode: Map<String, ByteArray>)
