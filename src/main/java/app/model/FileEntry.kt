package app.model

/**
 * One row of the file and folder browser. type is "back", "Folder" or "File"; number is the
 * detail text (child count or size) and timestamp the last modification, null for folders.
 * Rows sort with "back" first, then folders, then files, each group newest first.
 */
data class FileEntry(
    var name: String,
    var type: String,
    var path: String,
    var number: String,
    var timestamp: Long?
) : Comparable<FileEntry> {
    override fun compareTo(other: FileEntry): Int =
        compareValuesBy(this, other, { entryTypeRank(it.type) }, { it.timestamp?.unaryMinus() })
}

/** The sort rank of a browser row's type: "back" 0, "Folder" 1, anything else 2. */
internal fun entryTypeRank(type: String): Int = when {
    type.equals("back", true) -> 0
    type.equals("Folder", true) -> 1
    else -> 2
}
