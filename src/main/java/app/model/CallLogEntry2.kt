package app.model

/**
 * One row of the file and folder browser. type is "back", "Folder" or "File"; number is the
 * detail text (child count or size) and timestamp the last modification, null for folders.
 */
data class CallLogEntry2(
    var name: String,
    var type: String,
    var path: String,
    var number: String,
    var timestamp: Long?
)
