package app.model

/**
 * One row of a single-choice list: value is handed back when the row is chosen.
 */
data class SelectionItem(
    val value: Int,
    val title: String
)
