package app.model

/**
 * One SMS as read from the provider or from a backup file. Every field is the provider's text
 * value, so a backup row parsed from XML keeps "" for the attributes it does not carry.
 */
data class MessageEntry(
    var id: String? = "",
    var threadId: String? = "",
    var address: String? = "",
    var date: String? = "",
    var read: String? = "",
    var type: String? = "",
    var body: String? = "",
    var serviceCenter: String? = "",
    var name: String? = ""
)
