/*
 * Turns a CommandWorker's output into grid items: each line goes through createListItem and
 * non-null results are appended to the behaviour's items. Start, finish and error states are
 * reported through behaviour.message.
 */
package uk.co.ixrerix.featureful.behaviour.grid

import uk.co.ixrerix.featureful.behaviour.CommandWorker

abstract class GridCommandWorker(
    prefix: String, suffix: String,
    val behaviour: GridBehaviour
) : CommandWorker(prefix, suffix) {

    abstract fun createListItem(line: String): GridItem?

    override fun onStarted() {
        behaviour.message("Processing data. Please wait")
    }

    override fun processLine(line: String) {
        val item = createListItem(line)
        if (item != null) {
            behaviour.items.add(item)
        }
    }

    /**
     * A normal finish clears the message.
     */
    override fun onFinished(exceededMaxLines: Boolean) {
        behaviour.message(if (exceededMaxLines) "Max lines exceeded. Output is truncated" else "")
    }

    override fun onError(e: Exception) {
        behaviour.message("Failed : $e")
    }

}
