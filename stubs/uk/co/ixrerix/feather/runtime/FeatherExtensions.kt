// Stand-in for the Feather scripting language: marks where the runtime classes are loaded from.
package uk.co.ixrerix.feather.runtime

object FeatherExtensions
