package app.model

/**
 * A contacts account (source): name is the account name, type the account type and displayName
 * the text shown for it.
 */
data class StorageItem(
    var name: String,
    var type: String,
    var displayName: String
)
