package app.model

/**
 * A file or folder on disk; size is the file length in bytes.
 */
data class FileDirItem(
    val path: String,
    val name: String,
    val isDirectory: Boolean,
    val children: Int,
    val size: Long
)
