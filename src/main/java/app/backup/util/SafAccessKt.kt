package app.backup.util

import android.content.Context
import app.contacts.AppPreferences
import app.contacts.FileUtils
import java.io.File

/**
 * A path on a secondary storage volume, such as an SD card, is written through the storage access
 * framework.
 */
fun Context.isSafRequired(path: String) = FileUtils.isOnStorageRoot(File(path), this)

/**
 * True while the tree uri stored in AppPreferences is still among the persisted grants with write
 * access.
 */
fun Context.hasSafPermission(): Boolean {
    val treeUri = AppPreferences(this).prefUri ?: return false
    return contentResolver.persistedUriPermissions.any {
        it.uri.toString() == treeUri && it.isWritePermission
    }
}
