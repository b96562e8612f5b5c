// Stand-in for the Feather scripting language: a compile error and where it is.
package uk.co.ixrerix.feather.core

/**
 * [plainMessage] is the error alone; [message] also names its position.
 */
class FeatherException(val plainMessage: String, val position: FeatherPosition) : Exception("$position: $plainMessage")
