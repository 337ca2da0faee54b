/*
 * Base activity for the storage screens: it applies the saved language before resources load,
 * applies the saved night mode in onCreate, and runs permission requests that report back through
 * callbacks. Every request stores its callback in the single pendingCallback slot, then either
 * answers at once or hands off to the system, and onRequestPermissionsResult or onActivityResult
 * later invokes whatever callback is stored. Each request clears that slot first, so the chained
 * helpers start each next step from inside the previous step's callback.
 */
package app.storage

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
import android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import app.backup.util.getPermissionName
import app.backup.util.isAndroidROrAbove
import app.backup.util.isPermissionGranted
import app.backup.util.showPermissionDialog
import app.backup.util.showSingleButtonDialog
import app.contacts.AppPreferences
import app.contacts.AppUtils
import app.contacts.LocaleWrapper
import app.contacts.ThemePreferences
import com.android.cts.allbackup.R
import java.util.Locale

abstract class StorageBaseActivity : AppCompatActivity() {
    // Receives 1 when granted, 0 when denied and -1 when denied with no rationale left to show
    private var pendingCallback: ((Int) -> Unit)? = null
    private var awaitingPermission = false
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    private val permissionRequestCode = 100

    protected fun showInvalidFileDialog() {
        showSingleButtonDialog(
            getString(R.string.invalid_file),
            getString(R.string.file_name_invalid),
            getString(R.string.ok)
        ) {
        }
    }

    /**
     * The stored language "0" selects the device default locale, and any other value is used as a
     * language code, so "fr" gives Locale("fr"). The wrapped context has to be attached here,
     * before any resources are read, for strings to load in that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            val locale = if (AppPreferences(newBase).appLang == "0") {
                Locale.getDefault()
            } else {
                Locale(AppPreferences(newBase).appLang)
            }
            super.attachBaseContext(LocaleWrapper.wrap(newBase, locale))
        } else {
            super.attachBaseContext(newBase)
        }
    }


    /**
     * Runs type 8, then type 7. The callback gets 1 only when both are granted; on a denial at
     * either step it is never called, so -1 and 0 never reach it.
     */
    fun requestCalendarPermissions(callback: (Int) -> Unit) {
        requestPermission(8) { readResult ->
            if (readResult == 1) {
                requestPermission(7) { audioResult ->
                    if (audioResult == 1) {
                        callback(1)
                    }
                }
            }
        }
    }


    /**
     * Stored values 0, 1 and 2 select light, dark and follow-system. Any other value leaves the
     * current default night mode in place.
     */
    fun applyNightMode() {
        when (ThemePreferences(this).isDarkTheme) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                delegate.applyDayNight()
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                delegate.applyDayNight()
            }
            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                delegate.applyDayNight()
            }
        }
    }


    /**
     * Same chain as requestCalendarPermissions, for types 11 then 10.
     */
    fun requestCallLogPermissions(callback: (Int) -> Unit) {
        requestPermission(11) { readResult ->
            if (readResult == 1) {
                requestPermission(10) { writeResult ->
                    if (writeResult == 1) {
                        callback(1)
                    }
                }
            }
        }
    }


    /**
     * Makes three requests in turn, types 6, 5 and 14, each started only after the previous one
     * reports 1. The callback receives only 1, after the third grant.
     */
    fun requestContactsPermissions(callback: (Int) -> Unit) {
        requestPermission(6) { readResult ->
            if (readResult == 1) {
                requestPermission(5) { writeResult ->
                    if (writeResult == 1) {
                        requestPermission(14) { writeResult ->
                            if (writeResult == 1) {
                                callback(1)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If the permission is already granted, the callback runs synchronously with 1 and nothing is
     * stored. Otherwise it waits in pendingCallback until onRequestPermissionsResult answers
     * request code 100.
     */
    fun requestPermission(
        permissionType: Int,
        callback: (Int) -> Unit
    ) {
        // Clearing the slot first keeps a callback from an earlier, unanswered request from
        // receiving this request's result.
        pendingCallback = null
        when (isPermissionGranted(permissionType)) {
            true -> {
                callback(1)
            }
            false -> {
                awaitingPermission = true
                pendingCallback = callback
                ActivityCompat.requestPermissions(this, arrayOf(getPermissionName(permissionType)), permissionRequestCode)
            }
        }
    }

    /**
     * On Android 11 and above, permissionType is ignored and the outcome depends only on all-files
     * access, which onActivityResult answers under request code 15. Below that, the runtime
     * permission for permissionType is checked or requested.
     */
    fun requestFileAccess(permissionType: Int, callback: (Int) -> Unit) {
        pendingCallback = null
        val context = applicationContext
        when {
            isAndroidROrAbove -> {
                // For Android 11 and above
                if (!Environment.isExternalStorageManager()) {
                    pendingCallback = callback
                    // The per-app settings screen is tried first. If launching it throws, the
                    // general all-files screen is tried, and if no activity handles that one
                    // either, the callback gets 0 at once.
                    try {
                        val intent = Intent(ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                            data = Uri.parse(String.format("package:%s", context?.packageName))
                        }
                        startActivityForResult(intent, 15)
                    } catch (e: Exception) {
                        try {
                            startActivityForResult(
                                Intent(ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 15
                            )
                        } catch (e: ActivityNotFoundException) {
                            callback(0)
                        }
                    }
                } else {
                    callback(1)
                }
            }

            isPermissionGranted(permissionType) -> {
                callback(1)
            }

            else -> {
                awaitingPermission = true
                pendingCallback = callback
                ActivityCompat.requestPermissions(this, arrayOf(getPermissionName(permissionType)), permissionRequestCode)
            }
        }
    }


    /**
     * Requests type 1 through the runtime path, then type 2 through requestFileAccess. The
     * callback gets 1 only after both succeed.
     */
    fun requestFileAccessWithFallback(callback: (Int) -> Unit) {
        requestPermission(1) { firstStep ->
            if (firstStep == 1) {
                requestFileAccess(2) { secondStep ->
                    if (secondStep == 1) {
                        callback(1)
                    }
                }
            }
        }
    }


    fun notifyIfAlive() {
        if (!isFinishing) {
            AppUtils.dismissAlertDialog()
        }
    }

    fun isExternalStorageUri(uri: Uri): Boolean =
        "com.android.externalstorage.documents" == uri.authority

    /**
     * The authority check runs first, so getTreeDocumentId, which throws for uris that are not
     * tree uris, is reached only for external storage uris. A tree id such as "primary:Docs"
     * counts as primary.
     */
    fun isPrimaryStorageTree(uri: Uri): Boolean =
        isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).startsWith(
            "primary"
        )

    /**
     * Any external storage uri outside the primary tree counts as secondary here; a single-document
     * uri is judged by its document id.
     */
    fun isSecondaryStorageUri(uri: Uri): Boolean =
        isExternalStorageUri(uri) && if (DocumentsContract.isTreeUri(uri)) isPrimaryStorageTree(uri).not()
        else !DocumentsContract.getDocumentId(uri).startsWith("primary")

    fun startActivityReorder(intent: Intent) {
        intent.apply {
            // Added to any flags the caller had already set on intent.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        startActivity(intent)
    }

    fun startActivityForResultReorder(intent: Intent, requestCode: Int) {
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        startActivityForResult(intent, requestCode)
    }

    fun restartTask(intent: Intent) {
        intent.apply {
            // Assigning flags replaces any the caller set, unlike the addFlags calls above.
            // Together these flags start the target as the root of a fresh task, and finish then
            // removes this activity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    /**
     * Opens the next screen in place of this one, which finishes.
     */
    fun navigateTo(intent: Intent) {
        startActivity(intent)
        finish()
    }

    fun launchActivity(intent: Intent) = startActivity(intent)

    /**
     * The contacts chain of requestContactsPermissions, under the name the screens call it by.
     */
    fun checkAccess(callback: (Int) -> Unit) = requestContactsPermissions(callback)

    fun showMessage(result: Int){
        AppUtils.showIndeterminateProgressDialog(this, result)
    }

    fun showStatusMessage(progress: Int?, duration: Int?, action: Int?) {
        AppUtils.updateDeterminateProgress(this,progress,duration,action)
    }

    /**
     * Only request code 15 is handled. The stored callback gets 1 only if all-files access is now
     * granted; if the user returns without granting it, nothing is invoked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 15 && isAndroidROrAbove && Environment.isExternalStorageManager()) {
            awaitingPermission = false
            pendingCallback?.invoke(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyNightMode()
    }

    /**
     * Only results for code 100 are handled, and only the first grant result is read. An empty
     * result array invokes nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        awaitingPermission = false
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) {
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    pendingCallback?.invoke(1)
                }

                PackageManager.PERMISSION_DENIED -> {
                    // A denial with no rationale left to show gives -1 before the permission
                    // dialog opens, while a denial that still allows asking again gives 0.
                    if (this.shouldShowRequestPermissionRationale(permissions[0]).not()) {
                        //Show permission denied dialog
                        pendingCallback?.invoke(-1)
                        showPermissionDialog()
                    } else {
                        // Permission denied without asking never again
                        pendingCallback?.invoke(0)
                    }
                }
            }
        }
    }


}
