/*
 * Answers whether the app holds the permission each backup data type needs, through
 * ContextCompat.checkSelfPermission. Calendar, call log and contacts are checked by their write
 * permissions, SMS only by read. For storage on Android R and later the check is all-files access
 * from Environment.isExternalStorageManager instead of WRITE_EXTERNAL_STORAGE.
 */
package app.contacts

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.READ_SMS
import android.Manifest.permission.WRITE_CALENDAR
import android.Manifest.permission.WRITE_CALL_LOG
import android.Manifest.permission.WRITE_CONTACTS
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import app.backup.util.isAndroidROrAbove
import androidx.core.content.ContextCompat

object PermissionChecker {
    /**
     * True only for PERMISSION_GRANTED; a denied permission returns false.
     */
    fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(
            context,
            permission,
        ) == PackageManager.PERMISSION_GRANTED

    fun hasCalendarPermission(context: Context) = hasPermission(context, WRITE_CALENDAR)

    fun hasCallLogPermission(context: Context) = hasPermission(context, WRITE_CALL_LOG)

    fun hasContactsPermission(context: Context) = hasPermission(context, WRITE_CONTACTS)

    fun hasPhoneStatePermission(context: Context) = hasPermission(context, READ_PHONE_STATE)

    fun hasSmsPermission(context: Context) = hasPermission(context, READ_SMS)

    fun hasStoragePermission(context: Context) =
        if (isAndroidROrAbove) {
            Environment.isExternalStorageManager()
        } else {
            hasPermission(context, WRITE_EXTERNAL_STORAGE)
        }
}
