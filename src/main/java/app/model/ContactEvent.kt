package app.model

/**
 * type is a ContactsContract Event type (birthday, anniversary, ...).
 */
data class ContactEvent(
    val date: String,
    val type: Int
)
