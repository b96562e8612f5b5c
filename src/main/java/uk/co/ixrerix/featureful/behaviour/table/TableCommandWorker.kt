package uk.co.ixrerix.featureful.behaviour.table

import uk.co.ixrerix.featureful.behaviour.CommandWorker

abstract class TableCommandWorker(prefix: String, suffix: String, val behaviour: TableBehaviour) : CommandWorker(prefix, suffix) {

    /**
     * Creates a TableRow from a line of the command's output.
     * For example, if outputting the file's permissions, owner, file-size and name separated by spaces, then
     * a line might be :
     *   "-rw-rw-r-- owner group 1234 temp.txt"
     *
     * The resulting TableRow might have 3 columns, the permissions are probably the icon (so are omitted).
     * The owner and group are merged into one column. Here's some code, which might be used...
     *
     *     val tokens = line.split(" ", limit = 5)
     *     return TableRow( "${tokens[2]} ${tokens[3]}", TableContext.file(tokens[4]) ).icon( tokens[0] )
     *
     * Using the above example, the results would be something like this table
     *
     *     | temp.txt | owner group | 1234 |
     *
     */
    abstract fun createTableRow(line: String): TableRow?


    override fun onStarted() {
        // This message stays until onFinished or onError replaces it.
        behaviour.message("Processing data. Please wait")
    }

    override fun processLine(line: String) {
        // Lines that give null, such as headers or blank lines, add no row. Rows are appended in
        // output order.
        createTableRow(line)?.let {
            behaviour.rows.add(it)
        }
    }


    override fun onFinished(exceededMaxLines: Boolean) {
        // A normal finish clears the message. It only stays when the output was cut short.
        behaviour.message(if (exceededMaxLines) "Max lines exceeded. Output is truncated" else "")
    }

    override fun onError(e: Exception) {
        behaviour.message("Failed : $e")
    }
}
