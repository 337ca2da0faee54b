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

class InnerHomeViewModel(
    application: Application,
) : BaseViewModel(application) {

    class RestoreCalendarCollector(
        private val path: String?,
        private val viewModel: InnerHomeViewModel,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            // Skip empty paths early and report the appropriate error state.
            if (path.isNullOrEmpty()) {
                viewModel.state.emit(BackupEvent.CalendarRestoreFail(AppUtils.RestoreResult.NO_RECORD))
                return
            }
            // Starting and awaiting at once gives no parallelism; it only moves the read onto the
            // view model's IO dispatcher.
            val result = scope.async(viewModel.dispatchers.ioDispatcher) {
                viewModel.calendarSource.readCalData(path, listener)
            }.await()
            viewModel.state.emit(BackupEvent.CalendarRestoreComplete(result))
        }
    }

    class BackupCalendarDataCollector(
        private val viewModel: InnerHomeViewModel,
        private val uriRef: Ref.ObjectRef<Uri>,
        private val fileName: String,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            // Both reads start before either is awaited, so calendar metadata and events load in
            // parallel on IO.
            val calendarData = scope.async(Dispatchers.IO) {
                viewModel.calendarSource.queryCalendars()
            }
            val calendarEvents = scope.async(Dispatchers.IO) {
                viewModel.calendarSource.readCalendarEvents(listener)
            }
            // This waits for both reads and runs on the caller's dispatcher. The Uri is read from
            // the Ref now, so the one current at invoke time is used.
            val result = viewModel.calendarSource.writeBackup(
                uriRef.element,
                calendarData.await(),
                calendarEvents.await(),
            )
            // Unlike the call-log and message collectors, this never checks for empty data, and
            // the writer's result is reported unchanged.
            viewModel.state.emit(BackupEvent.CalendarBackupComplete(fileName, result))
        }
    }

    class BackupContactCollector(
        private val viewModel: InnerHomeViewModel,
        private val fileName: String,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            // Gather contacts off the main thread before exporting.
            val tempListDeferred = scope.async(Dispatchers.IO) {
                viewModel.contactSource.getContacts(
                    isFtsSearch = false,
                    isContactExport = true,
                )
            }
            val list = tempListDeferred.await()
            // A null or empty list emits NO_RECORD and skips the exporter entirely.
            if (list.isNullOrEmpty()) {
                viewModel.state.emit(BackupEvent.ContactBackupFail(AppUtils.BackupResult.NO_RECORD))
            } else {
                val result = viewModel.backupStore.exportContacts(
                    viewModel.getApplication(),
                    list,
                    fileName,
                )
                // Any export result other than OK or CANCELLED, including ones added later, is
                // reported as BACKUP_FILE_FAIL.
                when (result) {
                    VcfExporter.ExportResult.EXPORT_OK -> viewModel.state.emit(
                        BackupEvent.ContactBackupComplete(
                            fileName,
                            AppUtils.BackupResult.BACKUP_OK,
                        ),
                    )
                    VcfExporter.ExportResult.EXPORT_CANCELLED -> viewModel.state.emit(
                        BackupEvent.ContactBackupFail(AppUtils.BackupResult.BACKUP_CANCELLED),
                    )
                    else -> viewModel.state.emit(
                        BackupEvent.ContactBackupFail(AppUtils.BackupResult.BACKUP_FILE_FAIL),
                    )
                }
            }
        }
    }

    /**
     * Reads call history on IO, then writes it to the Uri held in uriRef when invoke runs.
     */
    class BackupCallLogCollector(
        private val viewModel: InnerHomeViewModel,
        private val uriRef: Ref.ObjectRef<Uri>,
        private val fileName: String,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            val tempListDeferred = scope.async(Dispatchers.IO) {
                viewModel.callLogSource.getCallHistoryList(listener)
            }
            val list = tempListDeferred.await()
            if (list.isNullOrEmpty()) {
                // Unlike the complete event, the failure event carries the target Uri rather than
                // the file name.
                viewModel.state.emit(BackupEvent.CallLogBackupFail(uriRef.element, AppUtils.BackupResult.NO_RECORD))
            } else {
                val result = viewModel.callLogSource.writeCallLogBackup(list, uriRef.element)
                viewModel.state.emit(BackupEvent.CallLogBackupComplete(fileName, result))
            }
        }
    }

    class BackupMessageCollector(
        private val viewModel: InnerHomeViewModel,
        private val uriRef: Ref.ObjectRef<Uri>,
        private val fileName: String,
        private val listener: ProgressListener,
    ) {
        suspend fun invoke(scope: CoroutineScope) {
            val tempListDeferred = scope.async(Dispatchers.IO) {
                viewModel.messageSource.getSmsList(listener)
            }
            val list = tempListDeferred.await()
            if (list.isNullOrEmpty()) {
                // Null or empty messages emit NO_RECORD with the Uri, and nothing is written.
                viewModel.state.emit(BackupEvent.MSGBackupFail(uriRef.element, AppUtils.BackupResult.NO_RECORD))
            } else {
                val result = viewModel.messageSource.writeSmsBackup(list, uriRef.element)
                viewModel.state.emit(BackupEvent.MSGBackupComplete(fileName, result))
            }
        }
    }
}
