package apkset

/**
 * One APK of a set: its file name and the path it is read from.
 */
class ApkEntry(private val fileName: String, filePath: String) {
    var filePath: String = filePath
        private set

    fun name(): String = fileName

    /**
     * Reads the APK from path from now on; a null path keeps the current one.
     */
    fun updatePath(path: String?) {
        filePath = path ?: filePath
    }
}
