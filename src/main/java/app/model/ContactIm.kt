package app.model

/**
 * type is a ContactsContract Im protocol; label is the custom protocol name for -1.
 */
data class ContactIm(
    val value: String,
    val type: Int,
    val label: String
)
