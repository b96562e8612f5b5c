/*
 * Base for regex flavours that accept only raw regular expressions: withOptions returns the search
 * unchanged when useRegex is set, throws IllegalArgumentException for literal search or word
 * matching, and pattern always yields null.
 */
package uk.co.ixrerix.featureful.property

import java.util.regex.Pattern

abstract class AbstractRegexFlavour : RegexFlavour {

    override fun withOptions(search: String, useRegex: Boolean, matchWords: Boolean): String {
        if (useRegex) {
            if (matchWords) {
                throw IllegalArgumentException("matchWords not supported")
            }
            return search
        } else {
            throw IllegalArgumentException("useRegex not supported")
        }
    }

    override fun pattern(search: String, useRegex: Boolean, caseSensitive: Boolean, matchWords: Boolean): Pattern? = null

    override fun register() {
        super.register()
    }
}
