package uk.co.ixrerix.featureful.property

import java.util.regex.Pattern

import kotlin.text.Regex

/**
 * The base class of the [RegexFlavour]s which use Java's regular expressions.
 */
open class AbstractJavaRegexFlavour : RegexFlavour {

    /**
     * Identifies this family of flavours as Java's regular expression syntax.
     */
    override val flavour: String
        get() = "java"

    override fun isValid(regex: String): Boolean {
        // Any compile failure, such as a syntax error, is reported as invalid instead of being
        // thrown.
        try {
            Pattern.compile(regex)
            return true
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    /**
     * Compiles the pattern in multi-line mode, adding [Pattern.CASE_INSENSITIVE] when [caseSensitive] is false.
     */
    override fun pattern(search: String, useRegex: Boolean, caseSensitive: Boolean, matchWords: Boolean): Pattern? =
        Pattern.compile(
            withOptions(search, useRegex, matchWords),
            Pattern.MULTILINE + if (caseSensitive) 0 else Pattern.CASE_INSENSITIVE
        )

    override fun withOptions(search: String, useRegex: Boolean, matchWords: Boolean): String {
        var patternString = when {
            // Regex mode strips line breaks so a multi-line search becomes one pattern; plain text
            // is quoted so metacharacters match literally.
            useRegex -> search.replace(Regex("""\R"""), "") // Remove newlines
            else -> Pattern.quote(search)
        }

        if (matchWords) {
            // The non-capturing group keeps alternations inside the boundaries: "a|b" becomes
            // \b(?:a|b)\b, not \ba|b\b.
            patternString = "\\b(?:$patternString)\\b"
        }
        return patternString
    }

    override fun register() {
        super.register()
    }
}
