/*
 * Closed set of states for listing, backing up and deleting contacts on the phone and on the SIM.
 * Because the class is sealed, a when over it can cover every case without an else branch.
 */
package app.simcontacts

import app.model.ContactEntry

sealed class SyncResult {
    object PhoneListFailure : SyncResult()
    object PhoneDeleteFailure : SyncResult()
    object SimListFailure : SyncResult()
    object PermissionDenied : SyncResult()
    object BackupInProgress : SyncResult()
    object SimBackupFailure : SyncResult()
    object DeleteInProgress : SyncResult()
    object Loading : SyncResult()
    object Idle : SyncResult()
    object SimDeleteFailure : SyncResult()
    object PhoneBackupFailure : SyncResult()
    /**
     * The list successes keep a mutable ArrayList in a var, so a holder can replace or edit the
     * list after the result is created.
     */
    data class PhoneListSuccess(var list: ArrayList<ContactEntry>) : SyncResult()
    data class PhoneBackupSuccess(val fileName: String) : SyncResult()
    data class PhoneDeleteSuccess(val list: ArrayList<Int>) : SyncResult()
    data class SimListSuccess(var list: ArrayList<ContactEntry>) : SyncResult()
    data class SimBackupSuccess(val fileName: String) : SyncResult()
    data class SimDeleteSuccess(val list: ArrayList<Int>) : SyncResult()
}
