package app.model

/**
 * One row of the calendars table, as written to the backup's Calendar tags.
 */
data class CalendarData(
    val id: String,
    val accountName: String,
    val accountType: String,
    val name: String,
    val displayName: String,
    val ownerAccount: String,
    val color: String,
    val accessLevel: String,
    val timezone: String,
    val syncEvents: String
)
