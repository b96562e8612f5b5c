package uk.co.ixrerix.featureful

/**
 * A typed value, such as a folder, a file or a selection.
 */
class Context(
    val type: String,
    val value: Any
) {
    companion object {
        @JvmStatic
        val NONE = "None"
        @JvmStatic
        val FOLDER = "Folder"
        @JvmStatic
        val FILE = "File"
        @JvmStatic
        val TEXT_FILE = "TextFile"
        @JvmStatic
        val FEATHER_FILE = "FeatherFile"
        @JvmStatic
        val FILE_POSITION = "FilePosition"

        @JvmStatic
        val SELECTION = "Selection"

        // A shared context of type NONE, so that the same instance can be reused.
        val NONE_CONTEXT = Context(NONE, "")
        /**
         * A one-element list of the shared NONE_CONTEXT, so callers need not build a new list.
         */
        val JUST_NONE = listOf(NONE_CONTEXT)
    }

    /**
     * True when both the [type] and the [value] are equal.
     */
    fun similarTo(other: Context): Boolean {
        return type == other.type && value == other.value
    }

    /**
     * Same test as similarTo, so equal contexts are interchangeable as map or set keys.
     */
    override fun equals(other: Any?): Boolean = other is Context && type == other.type && value == other.value

    /**
     * Uses the same two fields as equals, keeping hashCode consistent with it.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String = "Context( $type, $value )"
}
