/*
 * Drives the dashboard of one data type. The card picked on the home screen arrives as a bundle
 * extra, and setupViews maps it once to dataType; every card click, count load, backup, restore
 * and result handler then switches on that field. Work goes to InnerHomeViewModel, whose
 * BackupEvent state is observed in onCreate and turned by renderState into progress dialogs,
 * toasts or the success screen. Restoring, viewing and cloud sharing first let BrowseFileActivity
 * pick a file, and all three return through onActivityResult.
 */
package com.gartetix.ui.innerhome

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.backup.events.BackupEvent
import app.backup.events.InnerHomeViewModel
import app.backup.util.setupToolbarWithBack
import app.backup.util.shareFileToCloud
import app.backup.util.showBackupDialog
import app.backup.util.showContactSourcePicker
import app.backup.util.showToast
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.AppUtils
import app.contacts.ProgressListener
import app.storage.BindingActivity
import app.ui.binding.DashboardBinding
import com.android.cts.allbackup.R
import com.gartetix.ui.backups.ViewBackupsActivity
import com.gartetix.ui.browse.BrowseFileActivity
import com.gartetix.ui.browse.DeleteFileActivity
import com.gartetix.ui.calendar.CalendarsActivity
import com.gartetix.ui.callhistory.CallLogsActivity
import com.gartetix.ui.contact.ContactsActivity
import com.gartetix.ui.drive.BackupSuccessActivity
import com.gartetix.ui.message.MsgsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import java.io.File

/**
 * The dashboard of one data type (contacts, messages, call logs or calendar): back up all of it,
 * restore a backup file, open the list screen, view a backup's contents, share a backup file to a
 * cloud app and delete backup files.
 */
class InnerHomeActivity : BindingActivity<InnerHomeViewModel, DashboardBinding>(R.layout.activity_inner_home) {

    companion object {
        /**
         * These three codes must stay distinct, because all three cards open the same
         * BrowseFileActivity and only the request code tells onActivityResult which action to
         * take.
         */
        private const val RESTORE_REQUEST = 31
        private const val VIEW_BACKUP_REQUEST = 32
        private const val CLOUD_REQUEST = 33

        /**
         * type is the home card that was picked: oneValue contacts, twoValue messages, threeValue
         * call logs, fourValue calendar.
         */
        fun createIntent(context: Context, type: Int): Intent {
            // The type goes inside a nested Bundle under bundleKey, which is exactly where
            // setupViews reads it back with getBundleExtra.
            val intent = Intent(context, InnerHomeActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(AppConstants.flagKey, type)
            intent.putExtra(AppConstants.bundleKey, bundle)
            return intent
        }
    }

    override val viewModel: InnerHomeViewModel by viewModel()
    private val prefs: AppPreferences by inject()
    /**
     * The SharedPreferences registered in Koin under the qualifier "setting_pref"; backupFolder
     * reads the folder for each type from it.
     */
    private val settingPrefs: SharedPreferences by inject(named("setting_pref"))

    // One of AppConstants.contactsType, smsType, callLogType, calendarType
    private var dataType = 0
    /**
     * Holds the file of the most recently started message, call-log or calendar backup, so that
     * its cancel action can name the file.
     */
    private var backupFileUri: Uri? = null

    private val rootPath = Environment.getExternalStorageDirectory().path

    private val progressListener = object : ProgressListener {
        // For example, the calendar helper calling onProgress(30, 120) gives done 30 and all 120,
        // which shows 25%. Another helper reporting the same progress calls onProgress(120, 30)
        // and gets the same result. When all is 0 the percentage shows 0 instead of dividing by
        // zero, and integer division truncates, so 1 of 3 shows 33.
        override suspend fun onProgress(progress: Int, total: Int) {
            // The calendar helper reports (done, total), the other helpers (total, done).
            val done = if (dataType == AppConstants.calendarType) progress else total
            val all = if (dataType == AppConstants.calendarType) total else progress
            withContext(Dispatchers.Main) {
                showStatusMessage(if (all > 0) done * 100 / all else 0, done, all)
            }
        }
    }

    /**
     * setupViews must run first, because loadCount and every handler switch on dataType, which
     * keeps its initial 0 until then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        setupListeners()
        viewModel.state.observe(this, Observer { state ->
            renderState(state)
        })
        loadCount()
    }

    private fun setupViews() {
        // A missing bundle or an unknown flag gives noneValue. In that case openList, loadCount,
        // startBackup and startRestore match no branch and do nothing, while promptBackupName and
        // backupFolder fall through to their calendar else branches.
        dataType = when (intent.getBundleExtra(AppConstants.bundleKey)?.getInt(AppConstants.flagKey)) {
            AppConstants.oneValue -> AppConstants.contactsType
            AppConstants.twoValue -> AppConstants.smsType
            AppConstants.threeValue -> AppConstants.callLogType
            AppConstants.fourValue -> AppConstants.calendarType
            else -> AppConstants.noneValue
        }
        val title = when (dataType) {
            AppConstants.contactsType -> R.string.contacts
            AppConstants.smsType -> R.string.sms
            AppConstants.callLogType -> R.string.call_log
            AppConstants.calendarType -> R.string.calendar
            else -> R.string.dashboard
        }
        setupToolbarWithBack(
            findViewById<Toolbar>(R.id.toolbar)!!,
            findViewById<AppCompatTextView>(R.id.toolbar_title)!!,
            title
        )
    }

    private fun setupListeners() {
        binding.backupCard.setOnClickListener { promptBackupName() }
        // The restore, view and cloud cards open the same file browser and differ only in request
        // code. The delete card expects no result.
        binding.restoreCard.setOnClickListener {
            startActivityForResult(BrowseFileActivity.createIntent(this, dataType), RESTORE_REQUEST)
        }
        binding.listCard.setOnClickListener { openList() }
        binding.viewBackupCard.setOnClickListener {
            startActivityForResult(BrowseFileActivity.createIntent(this, dataType), VIEW_BACKUP_REQUEST)
        }
        binding.cloudCard.setOnClickListener {
            startActivityForResult(BrowseFileActivity.createIntent(this, dataType), CLOUD_REQUEST)
        }
        binding.deleteCard.setOnClickListener {
            startActivity(DeleteFileActivity.createIntent(this, dataType))
        }
    }

    private fun openList() {
        when (dataType) {
            AppConstants.contactsType -> startActivity(ContactsActivity.createIntent(this))
            AppConstants.smsType -> startActivity(MsgsActivity.createIntent(this))
            AppConstants.callLogType -> startActivity(CallLogsActivity.createIntent(this))
            AppConstants.calendarType -> startActivity(CalendarsActivity.createIntent(this))
        }
    }

    private fun loadCount() {
        when (dataType) {
            AppConstants.contactsType -> viewModel.totalContacts()
            AppConstants.smsType -> viewModel.totalMessages()
            AppConstants.callLogType -> viewModel.totalCallLogs()
            AppConstants.calendarType -> viewModel.totalCalendarEvents()
        }
    }

    /**
     * The type's backup folder from settings, else its AllBackup folder, as the list screens use.
     */
    private fun backupFolder(): String = when (dataType) {
        // Each type has its own settings key. With nothing saved, contacts use "<external storage
        // path>/AllBackup/Contacts". A null from getString becomes an empty string through the
        // trailing elvis.
        AppConstants.contactsType -> settingPrefs.getString(getString(R.string.con_key), "$rootPath/AllBackup/Contacts")
        AppConstants.smsType -> settingPrefs.getString(getString(R.string.msg_key), "$rootPath/AllBackup/Message")
        AppConstants.callLogType -> settingPrefs.getString(getString(R.string.cal_log_key), "$rootPath/AllBackup/CallLog")
        else -> settingPrefs.getString(getString(R.string.cal_key), "$rootPath/AllBackup/Calendar")
    } ?: ""

    private fun promptBackupName() {
        val defaultName = when (dataType) {
            AppConstants.contactsType -> AppUtils.getContactsFileName()
            AppConstants.smsType -> AppUtils.getMessagesFileName()
            AppConstants.callLogType -> AppUtils.getCallLogFileName()
            else -> AppUtils.getCalendarFileName()
        }
        showBackupDialog(
            defaultName,
            getString(R.string.set_name),
            backupFolder(),
            getString(R.string.save),
            getString(R.string.cancel),
            onPositiveClick = {
                var fileName = it
                // Drop a leading invalid character before validating the name
                if (fileName.substring(0, 1).matches(AppConstants.invalidCharPattern.toRegex())) {
                    // Only one leading character is removed. If the next character also matches
                    // invalidCharPattern, it stays and is left to the fileNamePattern check.
                    fileName = fileName.substring(1)
                }
                if (!fileName.matches(AppConstants.fileNamePattern.toRegex())) {
                    // An invalid name only shows the dialog, and nothing is backed up.
                    showInvalidFileDialog()
                } else {
                    startBackup(fileName)
                }
            })
    }

    private fun startBackup(fileName: String) {
        when (dataType) {
            // The contacts backup takes no progress listener, which fits the plain dialog that
            // ContactStartBackup shows.
            AppConstants.contactsType -> viewModel.backupContactData(fileName)
            AppConstants.smsType -> viewModel.backupMSGData(fileName, progressListener)
            AppConstants.callLogType -> viewModel.backupCallLogData(fileName, progressListener)
            AppConstants.calendarType -> viewModel.backupCalendarData(fileName, progressListener)
        }
    }

    private fun startRestore(filePath: String) {
        when (dataType) {
            // Contacts go into the account the user picks.
            AppConstants.contactsType -> showContactSourcePicker("") { source ->
                viewModel.restoreContactData(filePath, source, progressListener)
            }
            AppConstants.smsType -> viewModel.restoreMSGData(filePath, progressListener)
            AppConstants.callLogType -> viewModel.restoreCallLogData(filePath, progressListener)
            AppConstants.calendarType -> viewModel.restoreCalendarData(filePath, progressListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without data returns here, before any extra is read.
        if (resultCode != RESULT_OK || data == null) return
        // BrowseFileActivity returns the picked file and the folder it browsed from.
        val filePath = data.getStringExtra(AppConstants.browseFilePathKey) ?: return
        // When the browser did not send its folder, the parent of the picked file is used, and an
        // empty string if there is none.
        val folder = data.getStringExtra(AppConstants.currentDirKey) ?: File(filePath).parent ?: ""
        when (requestCode) {
            RESTORE_REQUEST -> startRestore(filePath)
            VIEW_BACKUP_REQUEST -> startActivity(
                ViewBackupsActivity.createIntent(this, dataType, folder, File(filePath).name, filePath)
            )
            CLOUD_REQUEST -> shareFileToCloud(filePath)
        }
    }

    private fun showBackupProgress(onCancel: () -> Unit) {
        AppUtils.showDeterminateProgressDialog(this, R.string.creating_backup_file, onCancel)
    }

    private fun showRestoreProgress(onCancel: () -> Unit) {
        AppUtils.showDeterminateProgressDialog(this, R.string.restoring_data, onCancel)
    }

    private fun renderState(state: BackupEvent) {
        when (state) {
            is BackupEvent.BackupIdle -> {
            }
            is BackupEvent.TotalCounts -> {
                // total_records is filled with state.counts to show the type's total.
                binding.listDetailsText.text = String.format(getString(R.string.total_records), state.counts)
            }

            // Contacts have no cancel for a running backup, so they get the plain progress dialog.
            is BackupEvent.ContactStartBackup -> showMessage(R.string.creating_backup_file)
            is BackupEvent.MSGStartBackup -> {
                // The field is set before the dialog opens. The cancel lambda reads the field when
                // it is tapped, not when it is created, so a later backup start would change which
                // file gets cancelled.
                backupFileUri = state.fileUri
                showBackupProgress { viewModel.cancelMSGBackup(backupFileUri) }
            }
            is BackupEvent.CallLogStartBackup -> {
                backupFileUri = state.fileUri
                showBackupProgress { viewModel.cancelCallLogBackup(backupFileUri) }
            }
            is BackupEvent.CalendarStartBackup -> {
                backupFileUri = state.fileUri
                showBackupProgress { viewModel.cancelCalendarBackup(backupFileUri) }
            }

            is BackupEvent.ContactBackupComplete -> onBackupResult(state.fileName, state.result)
            is BackupEvent.MSGBackupComplete -> onBackupResult(state.fileName, state.result)
            is BackupEvent.CallLogBackupComplete -> onBackupResult(state.fileName, state.result)
            is BackupEvent.CalendarBackupComplete -> onBackupResult(state.fileName, state.result)
            is BackupEvent.ContactBackupFail -> onBackupResult(null, state.result)
            is BackupEvent.MSGBackupFail -> onBackupResult(null, state.result)
            is BackupEvent.CallLogBackupFail -> onBackupResult(null, state.result)
            is BackupEvent.CalendarBackupFail -> onBackupResult(null, state.result)

            is BackupEvent.ContactRestoreStart -> showRestoreProgress { viewModel.cancelContactRestore() }
            is BackupEvent.MSGRestoreStart -> showRestoreProgress { viewModel.cancelMSGRestore() }
            is BackupEvent.CallLogRestoreStart -> showRestoreProgress { viewModel.cancelCallLogRestore() }
            is BackupEvent.CalendarRestoreStart -> showRestoreProgress { viewModel.cancelCalendarRestore() }

            is BackupEvent.ContactRestoreComplete -> onRestoreResult(state.result)
            is BackupEvent.MSGRestoreComplete -> onRestoreResult(state.result)
            is BackupEvent.CallLogRestoreComplete -> onRestoreResult(state.result)
            is BackupEvent.CalendarRestoreComplete -> onRestoreResult(state.result)
            is BackupEvent.ContactRestoreFail -> onRestoreResult(state.result)
            is BackupEvent.MSGRestoreFail -> onRestoreResult(state.result)
            is BackupEvent.CallLogRestoreFail -> onRestoreResult(state.result)
            is BackupEvent.CalendarRestoreFail -> onRestoreResult(state.result)
        }
    }

    /**
     * A written backup opens the success screen, as the list screens do; anything else is a toast.
     */
    private fun onBackupResult(fileName: String?, result: AppUtils.BackupResult) {
        // notifyIfAlive runs first for every backup result, successful or not.
        notifyIfAlive()
        when (result) {
            // A null fileName is passed on as an empty string. The folder comes from backupFolder,
            // the same place the dialog showed.
            AppUtils.BackupResult.BACKUP_OK -> startActivityReorder(
                BackupSuccessActivity.createIntent(this, dataType, fileName ?: "", backupFolder())
            )
            AppUtils.BackupResult.NO_RECORD -> showToast(getString(R.string.no_record_found))
            AppUtils.BackupResult.BACKUP_CANCELLED -> showToast(getString(R.string.backup_cancelled))
            AppUtils.BackupResult.BACKUP_OUT_OF_SPACE -> showToast(getString(R.string.out_of_space_error))
            else -> showToast(getString(R.string.backup_failed))
        }
    }

    /**
     * A completed restore is remembered for the rate dialog on the home screen.
     */
    private fun onRestoreResult(result: AppUtils.RestoreResult) {
        notifyIfAlive()
        when (result) {
            AppUtils.RestoreResult.RESTORE_OK -> {
                // The flag is set before the toast, and loadCount then refreshes the total, since
                // the restore changed the records.
                prefs.isRestoreComplete = true
                showToast(getString(R.string.restore_complete))
                loadCount()
            }
            AppUtils.RestoreResult.NO_RECORD -> showToast(getString(R.string.no_record_found))
            // Both INVALID_FILE and DATA_CORRUPT show the same invalid-file toast.
            AppUtils.RestoreResult.INVALID_FILE,
            AppUtils.RestoreResult.DATA_CORRUPT -> showToast(getString(R.string.invalid_file))
            AppUtils.RestoreResult.PERMISSION_FAIL -> showToast(getString(R.string.need_permission_msg))
            AppUtils.RestoreResult.RESTORE_CANCELLED -> showToast(getString(R.string.restore_cancelled))
            else -> showToast(getString(R.string.restore_failed))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
