package app.backup.workers

import android.app.Application
import android.net.Uri
import app.contacts.AppUtils
import app.contacts.CallHistoryHelper
import app.contacts.CalendarHelper
import app.contacts.ContactRepository
import app.contacts.FlowProvider
import app.contacts.ProgressListener
import app.contacts.LogHelper
import app.contacts.MsgHelper
import app.contacts.PermissionChecker
import app.contacts.VcfExporter
import app.contacts.VcfImporter
import app.storage.BaseViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * ViewModel responsible for handling backup operations for various data types.
 *
 * This extends the [BaseViewModel] and centralizes the logic for extracting
 * and writing backup data such as calendar events, call logs, contacts, and messages.
 */
class BackupViewModel(private val dispatchers: FlowProvider, application: Application) :
    BaseViewModel(application) {

    /**
     * Lazy delegate for [ContactRepository].
     * Used to fetch and export contact data.
     */
    private val contactRepository: ContactRepository by getKoin().inject()

    /**
     * Lazy delegate for [MsgHelper].
     * Used to fetch and backup SMS/MMS messages.
     */
    private val messageRepository: MsgHelper by getKoin().inject()

    /**
     * Lazy delegate for [CallHistoryHelper].
     * Used to handle backup and retrieval of call log data.
     */
    private val callLogRepository: CallHistoryHelper by getKoin().inject()

    /**
     * Lazy delegate for [CalendarHelper].
     * Handles calendar event backup and metadata management.
     */
    private val calendarRepository: CalendarHelper by getKoin().inject()

    /**
     * Lazy delegate for [VcfExporter].
     * Exports contacts in VCF format for backup.
     */
    private val contactExporter: VcfExporter by getKoin().inject()

    /**
     * Lazy delegate for [VcfImporter].
     * Not used by the backup operations below.
     */
    private val otherRepository: VcfImporter by getKoin().inject()

    /**
     * Backs up calendar data if storage and calendar permissions are granted.
     *
     * @param listener Callback to receive progress updates.
     * @return A [BackupResult] indicating success or failure.
     */
    suspend fun backupCalendarData(listener: ProgressListener): BackupResult {
        // All reading and writing runs on dispatchers.trailingFlow, and the async blocks below
        // inherit it. This means callers need not switch context themselves.
        return withContext(dispatchers.trailingFlow) {
            // Both storage and calendar access are required. Missing either returns
            // BACKUP_PERMISSION_FAIL before any data is counted or read.
            if (!PermissionChecker.hasStoragePermission(getApplication<Application>())
                || !PermissionChecker.hasCalendarPermission(getApplication<Application>())
            ) {
                return@withContext BackupResult.CalendarFailure(
                    failedAt = null,
                    state = AppUtils.BackupResult.BACKUP_PERMISSION_FAIL
                )
            }

            // Counting first means no output URI is requested when there are no events. Zero
            // returns NO_RECORD with no location.
            val countCal = calendarRepository.countEvents()
            if (countCal == 0) {
                return@withContext BackupResult.CalendarFailure(
                    failedAt = null,
                    state = AppUtils.BackupResult.NO_RECORD
                )
            }

            val currentFileName = AppUtils.getCalendarFileName()
            val uri: Uri? = calendarRepository.getFileUri(currentFileName)

            try {
                // No destination could be obtained, so the failure reports failedAt as null and
                // nothing is read.
                if (uri == null) {
                    BackupResult.CalendarFailure(
                        failedAt = null,
                        state = AppUtils.BackupResult.BACKUP_FAIL
                    )
                } else {
                    // Calendars and events are read at the same time, as children of an inner
                    // scope, so a failed read is rethrown here and not to the caller. Both are
                    // awaited before writeBackup, so the file is written only once both lists are
                    // in hand.
                    val (listCal, listEvent) = coroutineScope {
                        val listCalDeferred = async {
                            calendarRepository.queryCalendars()
                        }

                        val listEventDeferred = async {
                            calendarRepository.readCalendarEvents(listener)
                        }

                        listCalDeferred.await() to listEventDeferred.await()
                    }

                    // The repository's write result is passed through unchanged as the success
                    // payload.
                    val backupResult = calendarRepository.writeBackup(uri, listCal, listEvent)
                    BackupResult.CalendarSuccess(fileName = currentFileName, result = backupResult)
                }
            } catch (ex: Throwable) {
                // A failure in either read is rethrown by await and lands here. uri is declared
                // outside the try so the failure can report the intended destination, or null if
                // none was obtained.
                LogHelper.logThrowable("WorkerViewModel", ex)
                BackupResult.CalendarFailure(
                    failedAt = uri,
                    state = AppUtils.BackupResult.BACKUP_FAIL
                )
            }
        }
    }

    /**
     * Backs up call log data if permissions are granted.
     *
     * @param listener Callback to receive progress updates.
     * @return A [BackupResult] indicating success or failure.
     */
    suspend fun backupCallLogData(listener: ProgressListener): BackupResult {
        return withContext(dispatchers.trailingFlow) {
            // Storage and call log access are both required. Missing either stops the backup
            // before the count.
            if (!PermissionChecker.hasStoragePermission(getApplication<Application>())
                || !PermissionChecker.hasCallLogPermission(getApplication<Application>())
            ) {
                return@withContext BackupResult.CallLogFailure(
                    failedAt = null,
                    state = AppUtils.BackupResult.BACKUP_PERMISSION_FAIL
                )
            }

            val numLogs = callLogRepository.getCallLogCount()
            // Zero call logs returns NO_RECORD before an output URI is requested.
            if (numLogs == 0) {
                return@withContext BackupResult.CallLogFailure(
                    failedAt = null,
                    state = AppUtils.BackupResult.NO_RECORD
                )
            }

            val currentFileName = AppUtils.getCallLogFileName()
            val uri: Uri? = callLogRepository.getFilePath(currentFileName)

            try {
                if (uri == null) {
                    BackupResult.CallLogFailure(
                        failedAt = null,
                        state = AppUtils.BackupResult.BACKUP_FAIL
                    )
                } else {
                    val deferred = async {
                        callLogRepository.getCallHistoryList(listener)
                    }

                    val callLogList = deferred.await()
                    // A non-zero count does not guarantee that the read returns rows, so a null or
                    // empty list still gives NO_RECORD. Unlike the earlier NO_RECORD, this one
                    // carries the URI that was already obtained.
                    val result = if (callLogList == null || callLogList.isEmpty()) {
                        BackupResult.CallLogFailure(
                            failedAt = uri,
                            state = AppUtils.BackupResult.NO_RECORD
                        )
                    } else {
                        val backupResult = callLogRepository.writeCallLogBackup(callLogList, uri)
                        BackupResult.CallLogSuccess(
                            fileName = currentFileName,
                            result = backupResult
                        )
                    }
                    result
                }
            } catch (ex: Throwable) {
                LogHelper.logThrowable("WorkerViewModel", ex)
                BackupResult.CallLogFailure(failedAt = uri, state = AppUtils.BackupResult.BACKUP_FAIL)
            }
        }
    }

    /**
     * Backs up contact data if permissions are granted.
     *
     * @return A [BackupResult] indicating success or failure.
     */
    suspend fun backupContactData(): BackupResult {
        return withContext(dispatchers.trailingFlow) {
            // Storage and contacts access are both required. Missing either stops the backup
            // before the count.
            if (!PermissionChecker.hasStoragePermission(getApplication<Application>())
                || !PermissionChecker.hasContactsPermission(getApplication<Application>())
            ) {
                return@withContext BackupResult.ContactFailure(
                    state = AppUtils.BackupResult.BACKUP_PERMISSION_FAIL
                )
            }

            val numMContact = contactRepository.countContacts()
            if (numMContact == 0) {
                return@withContext BackupResult.ContactFailure(
                    state = AppUtils.BackupResult.NO_RECORD
                )
            }

            // Contacts have no output URI step because the exporter is given only the file name.
            // For that reason no contact failure carries a failedAt location.
            val currentFileName = AppUtils.getContactsFileName()

            try {
                val deferred = async {
                    contactRepository.getContacts(
                        simOnly = false,
                        replaceCountryPrefixWithPlus = true
                    )
                }

                val contacts = deferred.await()
                val result = if (contacts == null || contacts.isEmpty()) {
                    BackupResult.ContactFailure(
                        state = AppUtils.BackupResult.NO_RECORD
                    )
                } else {
                    val appContext = getApplication<Application>()
                    val bool = contactExporter.exportContacts(
                        context = appContext,
                        contacts = contacts,
                        fileName = currentFileName
                    )

                    // Only EXPORT_OK counts as success. Every other export result maps to
                    // BACKUP_FAIL.
                    if (bool == VcfExporter.ExportResult.EXPORT_OK) {
                        BackupResult.ContactSuccess(
                            fileName = currentFileName,
                            state = AppUtils.BackupResult.BACKUP_OK
                        )
                    } else {
                        BackupResult.ContactFailure(state = AppUtils.BackupResult.BACKUP_FAIL)
                    }
                }
                result
            } catch (ex: Throwable) {
                // Any exception from loading or exporting is logged under the same tag as the
                // other backups and maps to BACKUP_FAIL.
                LogHelper.logThrowable("WorkerViewModel", ex)
                BackupResult.ContactFailure(state = AppUtils.BackupResult.BACKUP_FAIL)
            }
        }
    }

    /**
     * Backs up SMS message data if permissions are granted.
     *
     * @param listener Callback to receive progress updates.
     * @return A [BackupResult] indicating success or failure.
     */
    suspend fun backupMessageData(listener: ProgressListener): BackupResult {
        return withContext(dispatchers.trailingFlow) {
            // Storage and SMS access are both required. Missing either stops the backup before the
            // count.
            if (!PermissionChecker.hasStoragePermission(getApplication<Application>())
                || !PermissionChecker.hasSmsPermission(getApplication<Application>())
            ) {
                return@withContext BackupResult.MessageFailure(
                    failedAt = null,
                    state = AppUtils.BackupResult.BACKUP_PERMISSION_FAIL
                )
            }

            val numSms = messageRepository.getSmsCount()
            // Zero messages returns NO_RECORD before an output URI is prepared.
            if (numSms == 0) {
                return@withContext BackupResult.MessageFailure(
                    failedAt = null,
                    state = AppUtils.BackupResult.NO_RECORD
                )
            }

            val currentFileName = AppUtils.getMessagesFileName()
            val uri = messageRepository.getOutputFilePath(currentFileName)

            try {
                if (uri == null) {
                    BackupResult.MessageFailure(
                        failedAt = null,
                        state = AppUtils.BackupResult.BACKUP_FAIL
                    )
                } else {
                    val deferred = async {
                        messageRepository.getSmsList(listener)
                    }

                    val smsList = deferred.await()
                    // As with call logs, an empty read after a non-zero count gives NO_RECORD, and
                    // it reports the URI that was already prepared.
                    if (smsList == null || smsList.isEmpty()) {
                        BackupResult.MessageFailure(
                            failedAt = uri,
                            state = AppUtils.BackupResult.NO_RECORD
                        )
                    } else {
                        val state = messageRepository.writeSmsBackup(smsList, uri)
                        BackupResult.MessageSuccess(
                            fileName = currentFileName,
                            result = state
                        )
                    }
                }
            } catch (ex: Throwable) {
                LogHelper.logThrowable("WorkerViewModel", ex)
                BackupResult.MessageFailure(failedAt = uri, state = AppUtils.BackupResult.BACKUP_FAIL)
            }
        }
    }
}
