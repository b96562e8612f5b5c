/*
 * Describes a regular-expression dialect that can check an expression, rewrite a search for the
 * given options and build a Pattern, which may be null. register adds the dialect to the shared
 * Registry.
 */
package uk.co.ixrerix.featureful.property

import java.util.regex.Pattern
import uk.co.ixrerix.featureful.Registry

interface RegexFlavour {
    val flavour: String
    fun isValid(regex: String): Boolean
    fun withOptions(search: String, useRegex: Boolean, matchWords: Boolean): String
    fun pattern(search: String, useRegex: Boolean, caseSensitive: Boolean, matchWords: Boolean): Pattern?

    fun register() {
        Registry.registerRegexFlavour(this)
    }
}
