package app.simcontacts

import app.model.ContactEntry

/**
 * The objects carry no data and compare by identity. The data classes compare by content.
 */
sealed class SyncResult {
    object Start : SyncResult()
    object Timeout : SyncResult()
    object Progress : SyncResult()
    object Empty : SyncResult()
    object BackupInProgress : SyncResult()
    object Unknown : SyncResult()
    object DeleteInProgress : SyncResult()
    object Loading : SyncResult()
    object Idle : SyncResult()
    object Ready : SyncResult()
    object Processing : SyncResult()
    /**
     * The list is a var, so reassigning it changes equals and hashCode.
     */
    data class PhoneListSuccess(var list: ArrayList<ContactEntry>) : SyncResult()
    data class PhoneBackupSuccess(val fileName: String) : SyncResult()
    data class PhoneDeleteSuccess(val list: ArrayList<Int>) : SyncResult()
    data class SimListSuccess(var list: ArrayList<ContactEntry>) : SyncResult()
    data class SimBackupSuccess(val fileName: String) : SyncResult()
    data class SimDeleteSuccess(val list: ArrayList<Int>) : SyncResult()
}
