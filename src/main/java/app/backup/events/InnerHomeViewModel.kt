/*
 * Runs backups and restores of calendar events, call logs, contacts and messages off the main
 * thread and reports every step as a BackupEvent on one LiveData stream. Each backup or restore
 * lazily creates a shared parent Job and runs its work inside withContext on leadingFlow plus that
 * Job, so any cancel method stops whatever is running under it. Nested collector classes hold one
 * operation's inputs and do the querying and writing through the injected helpers. Total-count
 * requests post on the same stream, so observers see counts and progress events interleaved.
 */
package app.backup.events

import android.app.Application
import android.net.Uri
import app.contacts.AppUtils
import app.contacts.ProgressListener
import app.contacts.VcfExporter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import app.contacts.CalendarHelper
import app.contacts.CallHistoryHelper
import app.contacts.ContactRepository
import app.contacts.FlowProvider
import app.contacts.MsgHelper
import app.contacts.AppUtils.BackupResult
import app.contacts.AppUtils.BackupResult.BACKUP_FILE_FAIL
import app.contacts.AppUtils.RestoreResult.RESTORE_CANCELLED
import app.contacts.VcfImporter
import app.storage.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.inject
import resolve.ContentSourceLoader

/**
 * The UI calls the backup, restore, count and cancel methods; each launches on viewModelScope with
 * trailingFlow and returns that Job, while results arrive only through state.
 */
class InnerHomeViewModel(
    dispatchers: FlowProvider,
    application: Application,
) : BaseViewModel(application) {
    /**
     * Supplies leadingFlow for the heavy work and trailingFlow for the outer launch; the
     * collectors also read it through the viewModel reference.
     */
    private val mCoroutineDispatchers: FlowProvider = dispatchers

    /**
     * Starts as BackupIdle. Updates use postValue from background threads, so several values
     * posted before the main thread runs are merged and observers see only the latest.
     */
    private val mInnerHmBackupEvent = MutableLiveData<BackupEvent>(BackupEvent.BackupIdle)

    // Parent job of the running backup or restore; replaced after a cancel
    private var mJob: Job? = null

    /**
     * Each helper is resolved lazily through Koin's inject on first use, not when the view model
     * is built.
     */
    private val mCalendarHelper : CalendarHelper by inject()
    private val mCallLogHelper :  CallHistoryHelper by inject()
    private val mMsgHelper :  MsgHelper by inject()
    private val mContactHelper :  ContactRepository by inject()
    private val mVcfHelper  : VcfExporter by inject()
    private val mVcfImportHelper : VcfImporter by inject()

    /**
     * Swapping in a fresh Job matters after a cancel: a child started under an already cancelled
     * Job is cancelled at once.
     */
    private fun createJob() {
        mJob = Job()
    }
    /**
     * Posts CalendarRestoreStart, then RestoreCalendarCollector reports NO_RECORD or the read
     * result.
     */
    fun restoreCalendarData(filePath: String, progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.postValue(BackupEvent.CalendarRestoreStart)
            // Adding mJob to the context makes the block a child of the shared Job instead of
            // viewModelScope's, so the cancel methods reach it.
            withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                RestoreCalendarCollector(filePath, this@InnerHomeViewModel,progress).invoke(this)
            }
        }
    }
    /**
     * Delegates to restoreCallLogCoroutine, and every event it hands to the callback is posted to
     * state unchanged.
     */
    fun restoreCallLogData(filePath: String, progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.postValue(BackupEvent.CallLogRestoreStart)
            withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                restoreCallLogCoroutine(this, mCoroutineDispatchers.leadingFlow, mCallLogHelper, filePath, progress) { mInnerHmBackupEvent.postValue(it) }
            }
        }
    }
    /**
     * targetContactSource is passed through to restoreContactCoroutine along with the VcfImporter;
     * events come back through the same posting callback.
     */
    fun restoreContactData(filePath: String, targetContactSource: String,progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.postValue(BackupEvent.ContactRestoreStart)
            withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                restoreContactCoroutine(this, mCoroutineDispatchers.leadingFlow, mVcfImportHelper, filePath, targetContactSource, progress) { mInnerHmBackupEvent.postValue(it) }
            }
        }
    }
    /**
     * Same pattern as the call log restore, using MsgHelper and restoreMessagesCoroutine.
     */
    fun restoreMSGData(filePath: String, progress: ProgressListener) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.postValue(BackupEvent.MSGRestoreStart)
            withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                restoreMessagesCoroutine(this, mCoroutineDispatchers.leadingFlow, mMsgHelper, filePath, progress) { mInnerHmBackupEvent.postValue(it) }

            }
        }
    }

    /**
     * Read-only view of the event stream, so only this class and its nested collectors can post.
     */
    val state : LiveData<BackupEvent>
        get() = mInnerHmBackupEvent

    /**
     * Count requests do not touch mJob, so the cancel methods do not stop them.
     */
    fun totalCalendarEvents() : Job {
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            mInnerHmBackupEvent.postValue(
                BackupEvent.TotalCounts(
                mCalendarHelper.countEvents())
            )
        }
    }

    fun totalCallLogs() : Job {
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            mInnerHmBackupEvent.postValue(
                BackupEvent.TotalCounts(
                mCallLogHelper.getCallLogCount()
            ))
        }
    }

    /**
     * Adds two counts, for example 120 contacts and 150 raw contacts post TotalCounts(270).
     */
    fun totalContacts() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            mInnerHmBackupEvent.postValue(
                BackupEvent.TotalCounts(
                    mContactHelper.countContacts() + mContactHelper.countRawContacts()
                ))
        }
    }

    fun totalMessages() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            mInnerHmBackupEvent.postValue(
                BackupEvent.TotalCounts(
                mMsgHelper.getSmsCount()
            ))
        }
    }
    /**
     * Posts CalendarStartBackup with the resolved Uri even when it is null, then either runs the
     * collector or posts CalendarBackupFail with BACKUP_FILE_FAIL.
     */
    fun backupCalendarData(fileName: String, progress: ProgressListener) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            val uri = mCalendarHelper.getFileUri(fileName)
            mInnerHmBackupEvent.postValue(BackupEvent.CalendarStartBackup(uri))
            if(uri != null) {

                withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                    // The Uri goes in an ObjectRef that the collector reads through element; the
                    // display name from ContentSourceLoader is what the complete event reports as
                    // the file name.
                    BackupCalendarDataCollector(
                        this@InnerHomeViewModel,
                        Ref.ObjectRef<Uri>().apply { element = uri },
                        ContentSourceLoader.displayName(getApplication(), uri), progress
                    ).invoke(this)
                }
            }else{
                mInnerHmBackupEvent.postValue(BackupEvent.CalendarBackupFail(uri,BACKUP_FILE_FAIL))
            }
        }
    }
    /**
     * Same flow as the calendar backup, with the output Uri from getFilePath.
     */
    fun backupCallLogData(fileName: String,progress: ProgressListener) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            val uri = mCallLogHelper.getFilePath(fileName)
            mInnerHmBackupEvent.postValue(BackupEvent.CallLogStartBackup(uri))
            if(uri != null) {
                withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                    BackupCallLogCollector(this@InnerHomeViewModel, Ref.ObjectRef<Uri>().apply { element = uri }, ContentSourceLoader.displayName(getApplication(), uri), progress).invoke(this)
                }
            }else{
                mInnerHmBackupEvent.postValue(BackupEvent.CallLogBackupFail(uri,BACKUP_FILE_FAIL))
            }
        }
    }
    /**
     * No Uri or progress listener here: VcfExporter is given the raw fileName and handles the
     * output itself.
     */
    fun backupContactData(fileName: String) : Job {

        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            mInnerHmBackupEvent.postValue(BackupEvent.ContactStartBackup)
            withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                BackupContactCollector(this@InnerHomeViewModel, fileName).invoke(this)
            }
        }
    }
    /**
     * Same flow as the calendar backup, with the output Uri from getOutputFilePath.
     */
    fun backupMSGData(fileName: String, progress: ProgressListener) : Job {
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob == null) createJob()
            val uri = mMsgHelper.getOutputFilePath(fileName)
            mInnerHmBackupEvent.postValue(BackupEvent.MSGStartBackup(uri))
            if(uri != null){
                withContext(mCoroutineDispatchers.leadingFlow + mJob!!) {
                    BackupMessageCollector(this@InnerHomeViewModel, Ref.ObjectRef<Uri>().apply { element = uri }, ContentSourceLoader.displayName(getApplication(), uri), progress).invoke(this)
                }
            }else{
                mInnerHmBackupEvent.postValue(BackupEvent.MSGBackupFail(uri,BACKUP_FILE_FAIL))
            }
        }
    }

    /**
     * The Uri passed in goes only into the fail event. Since all operations share mJob, this
     * cancels whichever backup or restore is running under it, whatever its kind.
     */
    fun cancelCalendarBackup(fileUri: Uri?) : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            // A Job made by Job() stays active until cancelled, so this holds whenever createJob
            // has run since the last cancel, and the cancelled event is posted then.
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                // Replaced right after cancelling so the next backup or restore does not start
                // under a dead parent.
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.CalendarBackupFail(fileUri, BackupResult.BACKUP_CANCELLED))
            }
        }
    }
    /**
     * Same cancel steps, reporting RESTORE_CANCELLED for the calendar restore.
     */
    fun cancelCalendarRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.CalendarRestoreFail(RESTORE_CANCELLED))
            }
        }
    }
    /**
     * Same cancel steps, reporting a cancelled call log backup with the given Uri.
     */
    fun cancelCallLogBackup(fileUri: Uri?) : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.CallLogBackupFail(fileUri, BackupResult.BACKUP_CANCELLED))
            }
        }
    }

    /**
     * Same cancel steps, reporting RESTORE_CANCELLED for the call log restore.
     */
    fun cancelCallLogRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.CallLogRestoreFail(RESTORE_CANCELLED))
            }
        }
    }
    /**
     * Same cancel steps for the contact restore; there is no matching cancel method for the
     * contact backup.
     */
    fun cancelContactRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.ContactRestoreFail(RESTORE_CANCELLED))
            }
        }
    }

    /**
     * Same cancel steps, reporting a cancelled message backup with the given Uri.
     */
    fun cancelMSGBackup(fileUri: Uri?) : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.MSGBackupFail(fileUri,BackupResult.BACKUP_CANCELLED))
            }
        }
    }

    /**
     * Same cancel steps, reporting RESTORE_CANCELLED for the message restore.
     */
    fun cancelMSGRestore() : Job{
        return viewModelScope.launch(mCoroutineDispatchers.trailingFlow) {
            if (mJob != null && mJob!!.isActive) {
                mJob!!.cancel()
                createJob()
                mInnerHmBackupEvent.postValue(BackupEvent.MSGRestoreFail(RESTORE_CANCELLED))
            }
        }
    }


    /**
     * As a nested class it can still read the view model's private fields through the viewModel
     * reference; all collectors depend on this.
     */
    class RestoreCalendarCollector(
        private val path: String?,
        private val viewModel: InnerHomeViewModel,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            // Skip empty paths early and report the appropriate error state.
            if (path.isNullOrEmpty()) {
                // A null or empty path posts CalendarRestoreFail with NO_RECORD, and return skips
                // the read entirely.
                viewModel.mInnerHmBackupEvent.postValue(BackupEvent.CalendarRestoreFail(AppUtils.RestoreResult.NO_RECORD))
                return
            }
            // async is awaited at once, so the read runs sequentially; being started from the
            // given scope, it stays a child of mJob and is cancelled with it.
            val result = scope.async(viewModel.mCoroutineDispatchers.leadingFlow) {
                viewModel.mCalendarHelper.readCalData(path, listener)
            }.await()
            viewModel.mInnerHmBackupEvent.postValue(BackupEvent.CalendarRestoreComplete(result))
        }
    }

    /**
     * Fetches calendar metadata and events, then writes both to the chosen Uri.
     */
    class BackupCalendarDataCollector(
        private val viewModel: InnerHomeViewModel,
        private val uriRef: Ref.ObjectRef<Uri>,
        private val fileName: String,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            // Both queries are started before either is awaited, so they run at the same time on
            // Dispatchers.IO rather than on leadingFlow.
            val calendarData = scope.async(Dispatchers.IO) {
                viewModel.mCalendarHelper.queryCalendars()
            }
            val calendarEvents = scope.async(Dispatchers.IO) {
                viewModel.mCalendarHelper.readCalendarEvents(listener)
            }
            // writeBackup waits for both results; if either query throws, await rethrows and no
            // complete event is posted.
            val result = viewModel.mCalendarHelper.writeBackup(
                uriRef.element,
                calendarData.await(),
                calendarEvents.await(),
            )
            viewModel.mInnerHmBackupEvent.postValue(BackupEvent.CalendarBackupComplete(fileName, result))
        }
    }

    /**
     * Lists contacts and exports them to a VCF file through VcfExporter.
     */
    class BackupContactCollector(
        private val viewModel: InnerHomeViewModel,
        private val fileName: String,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            // Gather contacts off the main thread before exporting.
            val tempListDeferred = scope.async(Dispatchers.IO) {
                viewModel.mContactHelper.getContacts(
                    simOnly = false,
                    replaceCountryPrefixWithPlus = true,
                )
            }
            val list = tempListDeferred.await()
            // A null or empty contact list ends with NO_RECORD and no export.
            if (list.isNullOrEmpty()) {
                viewModel.mInnerHmBackupEvent.postValue(BackupEvent.ContactBackupFail(AppUtils.BackupResult.NO_RECORD))
            } else {
                // The export runs in the caller's context, leadingFlow under mJob, not on IO like
                // the query.
                val result = viewModel.mVcfHelper.exportContacts(
                    viewModel.getApplication(),
                    list,
                    fileName,
                )
                // EXPORT_OK reports the exporter's exportFileName rather than the requested
                // fileName, EXPORT_CANCELLED maps to BACKUP_CANCELLED, and any other result maps
                // to BACKUP_FILE_FAIL.
                when (result) {
                    VcfExporter.ExportResult.EXPORT_OK -> viewModel.mInnerHmBackupEvent.postValue(
                        BackupEvent.ContactBackupComplete(
                            viewModel.mVcfHelper.exportFileName,
                            AppUtils.BackupResult.BACKUP_OK,
                        ),
                    )
                    VcfExporter.ExportResult.EXPORT_CANCELLED -> viewModel.mInnerHmBackupEvent.postValue(
                        BackupEvent.ContactBackupFail(AppUtils.BackupResult.BACKUP_CANCELLED),
                    )
                    else -> viewModel.mInnerHmBackupEvent.postValue(
                        BackupEvent.ContactBackupFail(AppUtils.BackupResult.BACKUP_FILE_FAIL),
                    )
                }
            }
        }
    }

    /**
     * Reads call history with progress reports, then writes it to the Uri held in uriRef.
     */
    class BackupCallLogCollector(
        private val viewModel: InnerHomeViewModel,
        private val uriRef: Ref.ObjectRef<Uri>,
        private val fileName: String,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            val tempListDeferred = scope.async(Dispatchers.IO) {
                viewModel.mCallLogHelper.getCallHistoryList(listener)
            }
            val list = tempListDeferred.await()
            // An empty or null list posts NO_RECORD with the target Uri, and nothing is written to
            // the file.
            if (list.isNullOrEmpty()) {
                viewModel.mInnerHmBackupEvent.postValue(BackupEvent.CallLogBackupFail(uriRef.element, AppUtils.BackupResult.NO_RECORD))
            } else {
                val result = viewModel.mCallLogHelper.writeCallLogBackup(list, uriRef.element)
                // The write result is forwarded as is; this class does not turn it into a separate
                // fail event.
                viewModel.mInnerHmBackupEvent.postValue(BackupEvent.CallLogBackupComplete(fileName, result))
            }
        }
    }

    /**
     * Same shape as the call log collector, for SMS: read with progress, then write to the Uri.
     */
    class BackupMessageCollector(
        private val viewModel: InnerHomeViewModel,
        private val uriRef: Ref.ObjectRef<Uri>,
        private val fileName: String,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            val tempListDeferred = scope.async(Dispatchers.IO) {
                viewModel.mMsgHelper.getSmsList(listener)
            }
            val list = tempListDeferred.await()
            // Empty or null SMS list posts MSGBackupFail with NO_RECORD; otherwise the write
            // result goes into MSGBackupComplete with the display name.
            if (list.isNullOrEmpty()) {
                viewModel.mInnerHmBackupEvent.postValue(BackupEvent.MSGBackupFail(uriRef.element, AppUtils.BackupResult.NO_RECORD))
            } else {
                val result = viewModel.mMsgHelper.writeSmsBackup(list, uriRef.element)
                viewModel.mInnerHmBackupEvent.postValue(BackupEvent.MSGBackupComplete(fileName, result))
            }
        }
    }
}
