// Stand-in for the Glok GUI toolkit (headless): Application, launch and the Glok thread's task loop.
package uk.co.ixrerix.glok.application

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.theme.Theme

abstract class Application {
    /** The command line arguments given to [launch]. */
    var rawArguments: List<String> = emptyList()
        internal set

    abstract fun start(primaryStage: Stage)
}

/**
 * Makes the application, gives it its arguments, calls start(primaryStage) and then runs the Glok
 * thread (this thread): [Platform.runLater] tasks in order, until the primary stage is closed (at once,
 * if start did not show it).
 */
fun launch(applicationClass: Class<out Application>, args: Array<out String> = emptyArray()) {
    Platform.glokThread = Thread.currentThread()
    val application = applicationClass.getDeclaredConstructor().newInstance()
    application.rawArguments = args.toList()
    val primaryStage = Stage()
    application.start(primaryStage)
    while (primaryStage.isShowing) {
        Platform.queue.poll(100, TimeUnit.MILLISECONDS)?.invoke()
    }
}

object Platform {
    internal val queue = LinkedBlockingQueue<() -> Unit>()

    /** Set by [launch], or by the first call of [runPendingTasks]. */
    @Volatile
    var glokThread: Thread? = null
        internal set

    fun isGlokThread() = Thread.currentThread() === glokThread

    /** Queues [task] to run on the Glok thread, after the tasks already queued. */
    fun runLater(task: () -> Unit) {
        queue.add(task)
    }

    /**
     * Input entry point (for a program driven without [launch]): runs the queued tasks, and the ones
     * they queue, in order, on this thread (which becomes the Glok thread). Returns how many ran.
     */
    fun runPendingTasks(): Int {
        if (glokThread == null) glokThread = Thread.currentThread()
        check(isGlokThread()) { "runPendingTasks must be called on the Glok thread" }
        var count = 0
        while (true) {
            val task = queue.poll() ?: return count
            task()
            count++
        }
    }
}

object GlokSettings {
    val defaultThemeProperty by property(Theme())
    var defaultTheme by defaultThemeProperty
}
