/*
 * Helpers on Context for backups: toasts, file and content-provider access, storage target lists,
 * permission lookups, and WorkManager scheduling of calendar, call-log, contact and SMS backup
 * workers. Each schedule function builds a one-time request whose delay runs from now until a
 * configured time of day, stores the chosen interval in the input data, and enqueues it as unique
 * work. The unique work name matches the tag, so each cancel function removes the work its
 * matching schedule function set up. Getters such as getBackupTargets and createCacheImageFile run
 * their body on every read, so each access builds a new list or creates a new file.
 */
package app.backup.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.contacts.AppConstants
import app.contacts.ContactRepository
import com.gartetix.databases.ContactsDatabase
import com.gartetix.workers.CalendarBackupWorker
import com.gartetix.workers.CallLogBackupWorker
import com.gartetix.workers.ContactBackupWorker
import com.gartetix.workers.SMSBackupWorker
import com.android.cts.allbackup.R
import dao.ContactsDao
import app.model.BackupOrg
import app.model.ContactEntry
import app.model.FileDirItem
import app.model.StorageItem
import java.io.File
import java.io.OutputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Uses the same tag that scheduleCallLogBackup adds, so both pending and running call-log backup
 * work is cancelled.
 */
inline fun Context.cancelCallLogBackup() {
    WorkManager.getInstance(this).cancelAllWorkByTag("TagCallLogBackupWorker")

}

inline fun Context.cancelContactBackup() {
    WorkManager.getInstance(this).cancelAllWorkByTag("TagContactBackupWorker")

}

inline fun Context.cancelSmsBackup() {
    WorkManager.getInstance(this).cancelAllWorkByTag("TagSMSBackupWorker")
}


/**
 * Off the main thread the toast is posted to the main looper, so callers on any thread can use
 * this; any exception from building or showing it is swallowed.
 */
fun Context.showToast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    try {
        if (isOnMainThread) {
            Toast.makeText(applicationContext, msg, length).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                showToastNow(msg, length)
            }
        }
    } catch (ignored: Exception) {
    }
}

private fun Context.showToastNow(msg: String, length: Int) {
    Toast.makeText(applicationContext, msg, length).show()
}

fun Context.getDimensionPixelSize2(id: Int): Int = resources.getDimensionPixelSize(id)

/**
 * Takes the repository's storage items and appends the private item last; getStorageItems must
 * return a mutable list for add to work, and toList gives the caller its own copy.
 */
inline val Context.getBackupTargets: List<StorageItem>
    get() = ContactRepository(this).getStorageItems().apply {
        add(createPrivateStorageItem)
    }.toList()

/**
 * Each read creates the my_cache folder if needed and a new empty JPEG named with the current
 * millisecond, so store the result rather than reading the property twice.
 */
inline val Context.createCacheImageFile: File
    get() {
        val file = File(cacheDir, "my_cache")
        if (!file.exists()) file.mkdirs()
        val photoFile =
            File(file, "Photo_" + System.currentTimeMillis() + ".jpg").also { it.createNewFile() }
        return photoFile
    }


/**
 * FileProvider throws IllegalArgumentException if the file is not under a path configured for this
 * authority.
 */
inline fun Context.getFileUri(file: File): Uri {
    return FileProvider.getUriForFile(
        this,
        "com.gartetix.provider",
        file
    )
}

fun Context.getContactsDao(): ContactsDao = ContactsDatabase.getDatabase(applicationContext).getContactDao()
/**
 * Builds a blank entry whose storage field is "smt_private", the same name
 * createPrivateStorageItem uses.
 */
inline val Context.createEmptyBackupInfo
    get() = ContactEntry(
        0, "", "", "", "", "", "", "",
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        "smt_private",
        0,
        0,
        "",
        null,
        "",
        BackupOrg("", ""),
        arrayListOf(),
        arrayListOf(),
    )


/**
 * Parent folders are created before opening; if the stream cannot be opened the caller gets null
 * instead of an exception.
 */
fun Context.openOutputStream(fileDirItem: FileDirItem): OutputStream? {
    val file = File(fileDirItem.path)
    if (!file.parentFile.exists()) file.parentFile.mkdirs()
    return try {
        file.outputStream()
    } catch (e: Exception) {
        null
    }
}

/**
 * Returns 0 when the query throws, returns no cursor or has no rows; the finally block closes the
 * cursor on every path.
 */
fun Context.getMaxPhotoDimension(): Int {
    var maxDimension = 0
    var cursor: Cursor? = null
    val projection = arrayOf(ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM)
    try {
        cursor = contentResolver.query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            maxDimension = cursor.getIntValue(ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM)
        }
    } catch (ignored: Exception) {
    } finally {
        cursor?.close()
    }

    return maxDimension
}


/**
 * The private item uses "smt_private" as both name and id, with a localized display name from
 * resources.
 */
inline val Context.createPrivateStorageItem
    get() = StorageItem(
        "smt_private",
        "smt_private",
        getString(R.string.phone_storage_hidden) as String
    )

/**
 * Copies the backup targets, drops each item whose name removeStates contains, and returns the
 * remaining display names in their original order.
 */
val Context.getVisibleStorageNames: ArrayList<String>
    get() {
        val backupItem = ArrayList(getBackupTargets)
        val removeStates = ""
        val array = ArrayList<StorageItem>().apply {
            backupItem.filterNotTo(this) {
                removeStates.contains(it.name)
            }
        }
        return array.mapTo(ArrayList()) {
            it.displayName
        }
    }

/**
 * permId goes through getPermissionName, so only ids 1 to 14 map to a real permission.
 */
fun Context.isPermissionGranted(permId: Int) =
    ContextCompat.checkSelfPermission(this, getPermissionName(permId)) == PackageManager
        .PERMISSION_GRANTED

fun Context.isLollipopOrNewer() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

inline fun isMarshmallowOrNewer() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

/**
 * The callback runs once per row, starting at the first; use closes the cursor even if the
 * callback throws. Errors are swallowed unless showErrors is true, which shows them as an error
 * toast.
 */
inline fun Context.queryCursor(
    uri: Uri,
    projection: Array<String>,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    showErrors: Boolean = false,
    callback: (cursor: Cursor) -> Unit,
) {
    try {
        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    callback(cursor)
                } while (cursor.moveToNext())
            }
        }
    } catch (e: Exception) {
        if (showErrors) {
            showErrorToast(e)
        }
    }
}

inline fun Context.getColorValue(id: Int) = ContextCompat.getColor(this, id)

/**
 * The exception's toString text is put into the an_error_occurred format string by
 * showErrorMessage.
 */
fun Context.showErrorToast(exception: Exception, length: Int = Toast.LENGTH_LONG) {
    showErrorMessage(exception.toString(), length)
}

fun Context.showErrorMessage(msg: String, length: Int) {
    showToast(String.format(getString(R.string.an_error_occurred), msg), length)
}

/**
 * value picks the interval (1 hours, 2 days, 3 months). Only when the configured time has passed
 * today is it moved forward once by that interval. Example: with value 1, a configured 09:00:00
 * checked at 08:00 stays today and the delay is one hour.
 */
fun Context.scheduleCalendarBackup(value: Int, manual: Boolean) {
    var timeInMillis = 0L

    // calendar is "now"; calendar1 starts as now, and only its hour, minute and second are
    // replaced, so its milliseconds match and cancel out in the delay.
    val calendar: Calendar = Calendar.getInstance()
    val calendar1: Calendar = Calendar.getInstance()

    val apiLevels = AppConstants.ApiLevels



    calendar1[Calendar.HOUR_OF_DAY] = apiLevels.level2
    calendar1[Calendar.MINUTE] = apiLevels.level4
    calendar1[Calendar.SECOND] = apiLevels.level6

    // If the configured time has already passed, move it forward by the selected interval
    when (value) {
        1 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.HOUR_OF_DAY, apiLevels.level3)
        }

        2 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.DAY_OF_YEAR, apiLevels.level1)
        }

        3 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.MONTH, apiLevels.level5)
        }
    }

    // The delay is the gap from now to the target time; for a value outside 1 to 3 the target is
    // not moved.
    timeInMillis = calendar1.timeInMillis - calendar.timeInMillis

    val inputDate = Data.Builder()

    // The chosen interval is passed to the worker under this key.
    inputDate.putInt("SelectedKeyCalendar", value)

    val calendarWorkRequest = OneTimeWorkRequest.Builder(
        CalendarBackupWorker::class.java
    ).setInitialDelay(timeInMillis, TimeUnit.MILLISECONDS)
        .setInputData(inputDate
            .build()).addTag("TagCalendarBackupWorker").build()
    // REPLACE cancels any pending request with this unique name, so rescheduling leaves only one
    // calendar backup queued.
    WorkManager.getInstance(this)
        .enqueueUniqueWork("TagCalendarBackupWorker", ExistingWorkPolicy.REPLACE, calendarWorkRequest)
}
 /**
  * Works like scheduleCalendarBackup but uses the level7 to level12 fields for its time and
  * intervals and runs CallLogBackupWorker.
  */
 fun Context.scheduleCallLogBackup(value: Int, manual: Boolean) {
     var timeInMillis = 0L

     val calendar: Calendar = Calendar.getInstance()
     val calendar1: Calendar = Calendar.getInstance()

     val apiLevels = AppConstants.ApiLevels



     calendar1[Calendar.HOUR_OF_DAY] = apiLevels.level8
     calendar1[Calendar.MINUTE] = apiLevels.level10
     calendar1[Calendar.SECOND] = apiLevels.level12

     when (value) {
         1 -> if (calendar1.before(calendar)) {
             calendar1.add(Calendar.HOUR_OF_DAY, apiLevels.level9)
         }

         2 -> if (calendar1.before(calendar)) {
             calendar1.add(Calendar.DAY_OF_YEAR, apiLevels.level7)
         }

         3 -> if (calendar1.before(calendar)) {
             calendar1.add(Calendar.MONTH, apiLevels.level11)
         }
     }

     timeInMillis = calendar1.timeInMillis - calendar.timeInMillis

     val inputDate = Data.Builder()

     // The worker reads the interval under SelectedKeyCallLog.
     inputDate.putInt("SelectedKeyCallLog", value)

     val callLogWorkRequest = OneTimeWorkRequest.Builder(
         CallLogBackupWorker::class.java
     ).setInitialDelay(timeInMillis, TimeUnit.MILLISECONDS)
         .setInputData(inputDate
             .build()).addTag("TagCallLogBackupWorker").build()
     // The unique name and tag match cancelCallLogBackup, so the new request replaces any pending
     // one and can be cancelled by that tag.
     WorkManager.getInstance(this)
         .enqueueUniqueWork("TagCallLogBackupWorker", ExistingWorkPolicy.REPLACE, callLogWorkRequest)
 }


/**
 * Works like scheduleCalendarBackup but uses the level13 to level18 fields and runs
 * ContactBackupWorker.
 */
fun Context.scheduleContactBackup(value: Int, manual: Boolean) {
    var timeInMillis = 0L

    val calendar: Calendar = Calendar.getInstance()
    val calendar1: Calendar = Calendar.getInstance()

    val apiLevels = AppConstants.ApiLevels

    calendar1[Calendar.HOUR_OF_DAY] = apiLevels.level14
    calendar1[Calendar.MINUTE] = apiLevels.level16
    calendar1[Calendar.SECOND] = apiLevels.level18

    when (value) {
        1 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.HOUR_OF_DAY, apiLevels.level15)
        }

        2 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.DAY_OF_YEAR, apiLevels.level13)
        }

        3 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.MONTH, apiLevels.level17)
        }
    }

    timeInMillis = calendar1.timeInMillis - calendar.timeInMillis

    val inputDate = Data.Builder()

    inputDate.putInt("SelectedKeyContact", value)

    val contactWorkRequest = OneTimeWorkRequest.Builder(
        ContactBackupWorker::class.java
    ).setInitialDelay(timeInMillis, TimeUnit.MILLISECONDS)
        .setInputData(inputDate
            .build()).addTag("TagContactBackupWorker").build()
    // Replacing by the same unique name keeps at most one queued contact backup;
    // cancelContactBackup removes it by tag.
    WorkManager.getInstance(this)
        .enqueueUniqueWork("TagContactBackupWorker", ExistingWorkPolicy.REPLACE, contactWorkRequest)

}

/**
 * Works like scheduleCalendarBackup but uses the level19 to level24 fields and runs
 * SMSBackupWorker.
 */
fun Context.scheduleSmsBackup(value: Int, manual: Boolean) {
    var timeInMillis = 0L

    val calendar: Calendar = Calendar.getInstance()
    val calendar1: Calendar = Calendar.getInstance()

    val apiLevels = AppConstants.ApiLevels

    calendar1[Calendar.HOUR_OF_DAY] = apiLevels.level20
    calendar1[Calendar.MINUTE] = apiLevels.level22
    calendar1[Calendar.SECOND] = apiLevels.level24

    when (value) {
        1 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.HOUR_OF_DAY, apiLevels.level21)
        }

        2 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.DAY_OF_YEAR, apiLevels.level19)
        }

        3 -> if (calendar1.before(calendar)) {
            calendar1.add(Calendar.MONTH, apiLevels.level23)
        }
    }

    timeInMillis = calendar1.timeInMillis - calendar.timeInMillis

    val inputDate = Data.Builder()

    inputDate.putInt("SelectedKeySMS", value)

    val smsWorkRequest = OneTimeWorkRequest.Builder(
        SMSBackupWorker::class.java
    ).setInitialDelay(timeInMillis, TimeUnit.MILLISECONDS)
        .setInputData(inputDate
            .build()).addTag("TagSMSBackupWorker").build()
    // Replacing by the same unique name keeps at most one queued SMS backup; cancelSmsBackup
    // removes it by tag.
    WorkManager.getInstance(this)
        .enqueueUniqueWork("TagSMSBackupWorker", ExistingWorkPolicy.REPLACE, smsWorkRequest)
}


/**
 * Cancels all work tagged by scheduleCalendarBackup, pending or running.
 */
inline fun Context.cancelCalendarBackup() {
    WorkManager.getInstance(this).cancelAllWorkByTag("TagCalendarBackupWorker")

}

/**
 * Maps the app's numeric permission ids to Android permission strings; ids not listed fall through
 * to the else branch.
 */
fun Context.getPermissionName(permId: Int) = when (permId) {
    1 -> Manifest.permission.READ_EXTERNAL_STORAGE
    2 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
    3 -> Manifest.permission.CAMERA
    4 -> Manifest.permission.RECORD_AUDIO
    5 -> Manifest.permission.READ_CONTACTS
    6 -> Manifest.permission.WRITE_CONTACTS
    7 -> Manifest.permission.READ_CALENDAR
    8 -> Manifest.permission.WRITE_CALENDAR
    9 -> Manifest.permission.CALL_PHONE
    10 -> Manifest.permission.READ_CALL_LOG
    11 -> Manifest.permission.WRITE_CALL_LOG
    12 -> Manifest.permission.GET_ACCOUNTS
    13 -> Manifest.permission.READ_SMS
    14 -> Manifest.permission.READ_PHONE_STATE
    else -> ""
}
