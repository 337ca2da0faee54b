package app.backup.events

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.w_2
import app.contacts.CalendarHelper
import app.contacts.CallHistoryHelper
import app.contacts.ContactRepository
import app.contacts.FlowProvider
import app.contacts.MsgHelper
import app.contacts.ProgressListener
import app.contacts.TaskResult.BackupResult
import app.contacts.TaskResult.BackupResult.BACKUP_FILE_FAIL
import app.contacts.TaskResult.RestoreResult.RESTORE_CANCELLED
import app.contacts.VcfExporter
import app.contacts.VcfImporter
import app.storage.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.inject

class InnerHomeViewModel(
    dispatchers: FlowProvider,
    application: Application,
) : BaseViewModel(application) {
    private val mCoroutineDispatchers: FlowProvider = dispatchers

    /**
     * This starts at BackupIdle. Every start, count, fail and cancel call for all data kinds posts
     * into this one holder, so a count result replaces a start or fail state.
     */
    private val mInnerHmBackupEvent = w_2<BackupEvent>(BackupEvent.BackupIdle)

    // Parent job of the running backup or restore; replaced after a cancel
    private var mJob: Job? = null

    private val mCalendarHelper : CalendarHelper by inject()
    private val mCallLogHelper :  CallHistoryHelper by inject()
    private val mMsgHelper :  MsgHelper by inject()
    private val mContactHelper :  ContactRepository by inject()
    private val mVcfHelper  : VcfExporter by inject()
    private val mVcfImportHelper : VcfImporter by inject()

    /**
     * Job() starts active, and nothing here completes it. It stays active after its children
     * finish, until a cancel call.
     */
    private fun createJob() {
        mJob = Job()
    }
    fun restoreCalendarData(filePath: String, progress: ProgressListener) : Job {
        // The state post and job bookkeeping run on the trailing dispatcher. The collector runs on
        // the leading one together with mJob.
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            // The job is created lazily inside the coroutine on the trailing dispatcher. The !!
            // below relies on this line running first.
            if (mJob == null) createJob()
            mInnerHmBackupEvent.l(BackupEvent.CalendarRestoreStart)
            // Adding mJob makes the collector a child of the shared job rather than of this
            // launch, so a cancel call can stop it. All backups and restores share this one job,
            // so any cancel call stops whatever is running, whatever its data kind.
            withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                RestoreCalendarCollector(filePath, this@InnerHomeViewModel,progress)
            }
        }
    }
    fun restoreCallLogData(filePath: String, progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.l(BackupEvent.CallLogRestoreStart)
            withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                RestoreCallLogCoroutine(filePath,this@InnerHomeViewModel,progress)
            }
        }
    }
    fun restoreContactData(filePath: String, targetContactSource: String,progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.l(BackupEvent.ContactRestoreStart)
            withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                RestoreContactCoroutine(filePath, this@InnerHomeViewModel,targetContactSource,progress)
            }
        }
    }
    fun restoreMSGData(filePath: String, progress: ProgressListener) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.l(BackupEvent.MSGRestoreStart)
            withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                RestoreMessagesCoroutine(filePath, this@InnerHomeViewModel,progress)

            }
        }
    }

    /**
     * The holder is exposed as LiveData so observers can read state but cannot post it.
     */
    val getState : LiveData<BackupEvent>
        get() = mInnerHmBackupEvent

    fun totalCalendarEvents() : Job {
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            mInnerHmBackupEvent.l(
                BackupEvent.TotalCounts(
                mCalendarHelper.countEvents())
            )
        }
    }

    fun totalCallLogs() : Job {
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            mInnerHmBackupEvent.l(
                BackupEvent.TotalCounts(
                mCallLogHelper.getCallLogCount()
            ))
        }
    }

    fun totalContacts() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            // The total is the sum of both queries. For example, 40 contacts and 55 raw contacts
            // give 95.
            mInnerHmBackupEvent.l(
                BackupEvent.TotalCounts(
                    mContactHelper.countContacts() + mContactHelper.countRawContacts()
                ))
        }
    }

    fun totalMessages() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            mInnerHmBackupEvent.l(
                BackupEvent.TotalCounts(
                mMsgHelper.getSmsCount()
            ))
        }
    }
    fun backupCalendarData(fileName: String, progress: ProgressListener) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            val uri = mCalendarHelper.getFileUri(fileName)
            mInnerHmBackupEvent.l(BackupEvent.CalendarStartBackup(uri))
            // The start event is posted even when no URI could be made. A null URI is then
            // followed by a fail event with BACKUP_FILE_FAIL, and no collector runs.
            if(uri != null) {

                withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                    BackupCalendarCollector(
                        this@InnerHomeViewModel,
                        uri,
                        fileName, progress
                    )
                }
            }else{
                // The null URI is passed on unchanged, so the fail event carries no file.
                mInnerHmBackupEvent.l(BackupEvent.CalendarBackupFail(uri,BACKUP_FILE_FAIL))
            }
        }
    }
    fun backupCallLogData(fileName: String,progress: ProgressListener) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            val uri = mCallLogHelper.getOutputUri(fileName)
            mInnerHmBackupEvent.l(BackupEvent.CallLogStartBackup(uri))
            if(uri != null) {
                withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                    BackupCallLogCollector(this@InnerHomeViewModel, uri, fileName, progress)
                }
            }else{
                mInnerHmBackupEvent.l(BackupEvent.CallLogBackupFail(uri,BACKUP_FILE_FAIL))
            }
        }
    }
    fun backupContactData(fileName: String) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.l(BackupEvent.ContactStartBackup)
            withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                BackupContactCollector(this@InnerHomeViewModel, fileName)
            }
        }
    }
    fun backupMSGData(fileName: String, progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob == null) createJob()
            val uri = mMsgHelper.prepareOutputUri(fileName)
            mInnerHmBackupEvent.l(BackupEvent.MSGStartBackup(uri))
            if(uri != null){
                withContext(mCoroutineDispatchers.getLeadingFlow() + mJob!!) {
                    BackupMessageCollector(this@InnerHomeViewModel, uri, fileName, progress)
                }
            }else{
                mInnerHmBackupEvent.l(BackupEvent.MSGBackupFail(uri,BACKUP_FILE_FAIL))
            }
        }
    }

    fun cancelCalendarBackup(fileUri: Uri?) : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            // This holds from the first start call until a cancel, whether or not work is still
            // running. If no start call has run, nothing is cancelled or posted.
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                // A cancelled job cannot parent new work, since withContext on it would throw at
                // once. A fresh job is therefore installed before the next start call.
                createJob()
                // The fail event uses BACKUP_CANCELLED, so a cancel is reported separately from a
                // file failure.
                mInnerHmBackupEvent.l(BackupEvent.CalendarBackupFail(fileUri, BackupResult.BACKUP_CANCELLED))
            }
        }
    }
    fun cancelCalendarRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.l(BackupEvent.CalendarRestoreFail(RESTORE_CANCELLED))
            }
        }
    }
    fun cancelCallLogBackup(fileUri: Uri?) : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.l(BackupEvent.CallLogBackupFail(fileUri, BackupResult.BACKUP_CANCELLED))
            }
        }
    }

    fun cancelCallLogRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.l(BackupEvent.CallLogRestoreFail(RESTORE_CANCELLED))
            }
        }
    }
    fun cancelContactRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.l(BackupEvent.ContactRestoreFail(RESTORE_CANCELLED))
            }
        }
    }

    fun cancelMSGBackup(fileUri: Uri?) : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.l(BackupEvent.MSGBackupFail(fileUri,BackupResult.BACKUP_CANCELLED))
            }
        }
    }

    fun cancelMSGRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.getTrailingFlow()) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.l(BackupEvent.MSGRestoreFail(RESTORE_CANCELLED))
            }
        }
    }
}
