/*
 * Sends System.out and System.err output into the document of a TextBehaviour. Printed bytes go
 * through a PrintStream over a WriterOutputStream, which decodes them with the default charset and
 * hands the characters to an anonymous Writer. The Writer queues each chunk with
 * Platform.runLater, which appends it at the document end and, when scrollWithOutput is true,
 * moves the caret to the end and scrolls. The capture methods save the current stream before
 * swapping it, and the restore methods put the saved one back.
 */
package uk.co.ixrerix.featureful

import java.io.PrintStream
import java.io.Writer
import java.nio.charset.Charset
import org.apache.commons.io.output.WriterOutputStream
import uk.co.ixrerix.featureful.behaviour.text.TextBehaviour
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty

class PrintToTextBehaviour(val textBehaviour: TextBehaviour) {

    val scrollWithOutputProperty by booleanProperty(true)
    var scrollWithOutput by scrollWithOutputProperty

    private var oldOut: PrintStream? = null
    private var oldErr: PrintStream? = null

    private val writer = object : Writer() {

        override fun write(cbuf: CharArray, off: Int, len: Int) {
            // The chunk is copied into a String now because the lambda runs later, after the
            // caller may have reused cbuf.
            val text = cbuf.concatToString(off, off+len)
            Platform.runLater {
                textBehaviour.document.insert(textBehaviour.document.endPosition(), text)
                if (scrollWithOutput) {
                    textBehaviour.view?.textArea?.let { textArea ->
                        textArea.caretPosition = textArea.document.endPosition()
                        // Setting the anchor equal to the caret leaves no selection at the end of
                        // the document.
                        textArea.anchorPosition = textArea.caretPosition
                        textArea.scrollToCaret()
                    }
                }
            }
        }

        override fun flush() {
        }

        override fun close() {
        }

    }

    /**
     * setWriteImmediately(true) makes each write reach the document without waiting for a flush,
     * and flush is empty.
     */
    private val printStream: PrintStream = PrintStream(WriterOutputStream.builder()
        .setWriter(writer)
        .setCharset( Charset.defaultCharset() )
        .setWriteImmediately(true)
        .get())


    /**
     * A second call without a restore records printStream itself as oldOut, so restoreOut could no
     * longer bring back the original stream.
     */
    fun captureOut() {
        oldOut = System.out
        System.setOut(printStream)
    }

    fun captureErr() {
        oldErr = System.err
        System.setErr(printStream)
    }

    /**
     * This does nothing if captureOut was never called.
     */
    fun restoreOut() {
        oldOut?.let {
            System.setOut(it)
        }
    }

    fun restoreErr() {
        oldErr?.let {
            System.setErr(it)
        }
    }

}
