package app.model

/**
 * type is a ContactsContract Email type; label is the custom label for type 0.
 */
data class ContactEmail(
    val address: String,
    val type: Int,
    val label: String
)
