/*
 * Relays file-system events from one JDK WatchService to weakly held listeners on the Glok thread.
 * watchFolder and watchFile register a folder's key on first use and record listeners in
 * watchedFolderMap. A daemon thread takes ready keys, maps each back to its folder and posts every
 * event through Platform.runLater. Create and delete events go to the folder listeners and then,
 * like modify events, to the listeners of the file with that name. The unwatch calls prune
 * listeners and cancel a folder's key once nothing listens to it, while close clears a flag the
 * loop checks after its current take returns.
 */
package uk.co.ixrerix.featureful

import java.io.File
import java.lang.ref.WeakReference
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchKey
import java.util.concurrent.ConcurrentHashMap
import uk.co.ixrerix.glok.application.Platform

object FileWatcherService {

    private val watchService = FileSystems.getDefault().newWatchService()

    // Read by the watcher thread while the Glok thread watches and unwatches.
    private val watchedFolderMap = ConcurrentHashMap<File, WatchedFolder>()

    /**
     * Checked at the top of each pass and again before a key is handled, so a key taken after
     * close is dropped.
     */
    private var open = true

    /**
     * Limits the failure message to the first failed take; later failures yield null and the loop
     * carries on.
     */
    private var errorReported = false

    init {
        startThread()
    }

    private fun startThread(): Thread {
        val result = Thread {
            while (open) {
                Thread.sleep(1000L)
                val key = try {
                    watchService.take()
                } catch (e: Exception) {
                    if (!errorReported) {
                        HelperFunctions.printError("Watcher.take failed : $e")
                        errorReported = true
                    }
                    null
                }

                if (open && key != null) {
                    // The key's watchable is the Path registered in createWatchedFolder, so
                    // converting it back gives the File used to look up the folder.
                    val folder = (key.watchable() as Path).toFile()
                    // A folder with no entry in the map was unwatched, and its key cancelled; watching
                    // it again registers a new key.
                    watchedFolderMap[folder]?.let { watchedFolder ->

                        for (event in key.pollEvents()) {
                            (event.context() as? Path)?.let { File(folder, it.toString()) }?.let { file ->

                                Platform.runLater {
                                    // Listener lists are touched only on the Glok thread, because
                                    // the watch and unwatch calls also go through onGlokThread; an
                                    // event without a Path context is skipped above.
                                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                                        onCreated(watchedFolder, file)
                                    } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                                        onDeleted(watchedFolder, file)
                                    } else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                                        onModified(watchedFolder, file)
                                    }
                                }

                            }

                        }
                        // Puts the key back in the ready state so that further events for this
                        // folder are queued; a key whose folder is no longer in the map is not
                        // reset.
                        key.reset()
                    }
                }
            }
        }
        result.name = FileWatcherService::class.java.simpleName
        // So that the JVM won't wait for this thread to finish in order to exit.
        result.isDaemon = true
        result.start()
        return result
    }

    private fun onCreated(watchedFolder: WatchedFolder, file: File) {
        watchedFolder.folderListeners.forEach { weakRef ->
            weakRef.get()?.created(file)
        }
        // File listeners also see a creation or a deletion as a modification, so a watched name
        // that is deleted and then recreated still reaches them.
        onModified(watchedFolder, file)
    }

    private fun onDeleted(watchedFolder: WatchedFolder, file: File) {
        watchedFolder.folderListeners.forEach { weakRef ->
            weakRef.get()?.deleted(file)
        }
        onModified(watchedFolder, file)
    }

    private fun onModified(watched: WatchedFolder, file: File) {
        // Files are matched only by name within the event's folder.
        watched.watchedFiles[file.name]?.let { watchedFile ->
            watchedFile.fileListeners.forEach { weakRef ->
                weakRef.get()?.modified(file)
            }
        }
    }

    /**
     * Runs at once on the Glok thread, otherwise later through runLater, so a call from another
     * thread sees no exception from the checks below.
     */
    fun watchFolder(folder: File, listener: FolderWatcher) = onGlokThread {
        if (!folder.isDirectory) {
            HelperFunctions.printError("Not a directory : $folder")
            throw IllegalArgumentException("Not a directory : $folder")
        }

        val watchedFolder = watchedFolderMap[folder] ?: createWatchedFolder(folder)

        // The duplicate check compares by identity; cleared weak references stay in the list until
        // an unwatch call removes them.
        if (watchedFolder.folderListeners.any { it.get() === listener }) {
            HelperFunctions.printError("Already listening to : $folder")
            throw IllegalStateException("Already listening to : $folder")
        }

        watchedFolder.folderListeners.add(WeakReference(listener))
    }

    fun watchFile(file: File, listener: FileWatcher) = onGlokThread {
        if (!file.isFile) {
            HelperFunctions.printError("Not a file : $file")
            throw IllegalArgumentException("Not a file : $file")
        }

        val folder = file.parentFile
        val watchedFolder = watchedFolderMap[folder] ?: createWatchedFolder(folder)

        // The entry for a file name is created the first time that name is watched.
        val watchedFile = watchedFolder.watchedFiles[file.name] ?: WatchedFile().also { watchedFolder.watchedFiles[file.name] = it }
        if (watchedFile.fileListeners.any { it.get() === listener }) {
            HelperFunctions.printError("Already listening to : $file")
            throw IllegalStateException("Already listening to : $file")
        }
        watchedFile.fileListeners.add(WeakReference(listener))
    }

    /**
     * Stops listening to changes to a file.
     */
    fun unwatchFile(file: File, listener: FileWatcher) = onGlokThread {
        val folder = file.parentFile
        watchedFolderMap[folder]?.let { watchedFolder ->

            watchedFolder.watchedFiles[file.name]?.let { watchedFile ->
                watchedFile.fileListeners.removeIf { (it.get() == null) || (it.get() === listener) }

                if (watchedFile.fileListeners.isEmpty()) {
                    watchedFolder.watchedFiles.remove(file.name)
                }
            }

            // Events already queued for a folder whose key is cancelled find no map entry and are
            // skipped by the thread.
            if (watchedFolder.folderListeners.isEmpty() && watchedFolder.watchedFiles.isEmpty()) {
                watchedFolderMap.remove(folder)?.key?.cancel()
            }
        }

    }

    /**
     * Stops listening to changes to a folder.
     */
    fun unwatchFolder(folder: File, listener: FolderWatcher) = onGlokThread {
        watchedFolderMap[folder]?.let { watchedFolder ->

            watchedFolder.folderListeners.removeIf { (it.get() == null) || (it.get() === listener) }

            if (watchedFolder.folderListeners.isEmpty() && watchedFolder.watchedFiles.isEmpty()) {
                watchedFolderMap.remove(folder)?.key?.cancel()
            }
        }
    }

    private fun createWatchedFolder(file: File): WatchedFolder {
        val key = Paths.get(file.path).register(
                watchService,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE,
                StandardWatchEventKinds.ENTRY_MODIFY
        )
        return WatchedFolder(key).also {
            // Keyed by the File as given, so the same folder written two ways gets two entries.
            watchedFolderMap[file] = it
        }
    }

    internal fun close() {
        open = false
    }

    /**
     * A folder registered with the watch service. Listeners are held weakly.
     */
    private class WatchedFolder(val key: WatchKey) {
        /**
         * Plain lists, because only the Glok thread reads or changes them.
         */
        val folderListeners = mutableListOf<WeakReference<FolderWatcher>>()

        /**
         * Keyed by the file's name within the folder.
         */
        val watchedFiles = mutableMapOf<String, WatchedFile>()
    }

    /**
     * Holds the weakly referenced listeners for one file name.
     */
    private class WatchedFile {
        val fileListeners = mutableListOf<WeakReference<FileWatcher>>()
    }

}
