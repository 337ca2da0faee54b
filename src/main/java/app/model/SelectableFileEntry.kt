package app.model

/**
 * One row of the delete-files browser. type is "back", "Folder" or "File"; isSelected is the
 * row's check box and date the last modification, null for folders.
 * Rows sort as the file browser's rows do: "back", folders, files, each group newest first.
 */
data class SelectableFileEntry(
    var title: String,
    var type: String,
    var path: String,
    var subtitle: String,
    var isSelected: Boolean,
    var date: Long?
) : Comparable<SelectableFileEntry> {
    override fun compareTo(other: SelectableFileEntry): Int =
        compareValuesBy(this, other, { entryTypeRank(it.type) }, { it.date?.unaryMinus() })
}
