package app.model

/**
 * type is a ContactsContract StructuredPostal type; label is the custom label for type 0.
 */
data class ContactAddress(
    val street: String,
    val type: Int,
    val label: String
)
