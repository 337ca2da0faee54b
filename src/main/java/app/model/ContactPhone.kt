package app.model

/**
 * type is a ContactsContract Phone type; label is the custom label for type 0.
 */
data class ContactPhone(
    val number: String,
    val type: Int,
    val label: String,
    val normalizedNumber: String
)
