// Stand-in for the Glok GUI toolkit (headless): parses "--name" style command line arguments.
package uk.co.ixrerix.glok.application

/**
 * `--name value` (or `--name=value`) for [options], a bare `--name` for [flags], and repeatable
 * `--name value` for [multiOptions]; the other arguments (and all after a lone `--`) are the remainder.
 */
class DoubleDashArguments(
    val options: Map<String, String>,
    val multiOptions: Map<String, List<String>>,
    private val flags: Set<String>,
    private val remainder: List<String>
) {
    fun flag(name: String) = name in flags
    fun remainder() = remainder
}

fun doubleDashArguments(
    options: List<String>, flags: List<String>, multiOptions: List<String>, arguments: List<String>
): DoubleDashArguments {
    val optionValues = mutableMapOf<String, String>()
    val flagsSet = mutableSetOf<String>()
    val multi = mutableMapOf<String, MutableList<String>>()
    val rest = mutableListOf<String>()
    var i = 0
    while (i < arguments.size) {
        val arg = arguments[i++]
        if (arg == "--") {
            rest.addAll(arguments.subList(i, arguments.size))
            break
        }
        if (!arg.startsWith("--")) {
            rest.add(arg)
            continue
        }
        val name = arg.substring(2).substringBefore("=")
        fun nextValue(): String = if ("=" in arg) arg.substringAfter("=")
            else arguments.getOrNull(i++) ?: throw IllegalArgumentException("Missing value for --$name")
        when (name) {
            in flags -> flagsSet.add(name)
            in options -> optionValues[name] = nextValue()
            in multiOptions -> multi.getOrPut(name) { mutableListOf() }.add(nextValue())
            else -> throw IllegalArgumentException("Unknown argument --$name")
        }
    }
    return DoubleDashArguments(optionValues, multi, flagsSet, rest)
}
