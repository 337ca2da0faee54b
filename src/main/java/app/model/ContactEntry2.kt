package app.model

/**
 * One row of the delete-files browser. type is "back", "Folder" or "File"; isSelected is the
 * row's check box and date the last modification, null for folders.
 */
data class ContactEntry2(
    var title: String,
    var type: String,
    var path: String,
    var subtitle: String,
    var isSelected: Boolean,
    var date: Long?
)
