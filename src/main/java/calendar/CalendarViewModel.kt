/*
 * Runs calendar loading, backup and event deletion as coroutines in viewModelScope and reports
 * each stage through a single LiveData of CalendarResult values. Each public method returns its
 * launched Job. Each one first publishes a loading or in-progress state, then a success or failure
 * state. Exceptions from the repository or the content resolver are caught with runCatching,
 * logged and turned into a failure state instead of being rethrown. Loading publishes the calendar
 * list before the event list is read, so observers see two success states in turn.
 */
package calendar

import android.app.Application
import android.content.ContentUris
import android.provider.CalendarContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.storage.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.CalendarData
import app.model.CalendarEvent
import app.contacts.AppUtils
import app.contacts.CalendarHelper
import app.contacts.EventDateComparator
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.contacts.ProgressListener
import resolve.ContentSourceLoader

/**
 * ViewModel for listing, backing up and deleting calendar events.
 * Resolves [CalendarHelper] lazily through Koin and exposes [CalendarResult] states.
 */
class CalendarViewModel(
    private val dispatchers: FlowProvider,
    application: Application,
) : BaseViewModel(application) {

    private val koinScope = getKoin()
    /**
     * Resolved from Koin on first access, which happens in loadCalendarList or
     * backupSelectedEvents. deleteSelectedEvents goes straight to the content resolver and never
     * touches it.
     */
    private val repository: CalendarHelper by lazy {
        koinScope.get(CalendarHelper::class, null, null)
    }
    /**
     * One state object is shared by all three operations, so jobs running at the same time
     * overwrite each other's states and the last write wins. It starts as Idle.
     */
    private val state = MutableLiveData<CalendarResult>(CalendarResult.Idle)

    fun loadCalendarList(): Job {
        return viewModelScope.launch(dispatchers.trailingFlow) {
            this@CalendarViewModel.state.value = CalendarResult.Loading

            // If querying calendars fails, events are never read and only CalendarListFailure is
            // published.
            val calendarsResult = runCatching { repository.queryCalendars() }
            val query = calendarsResult.exceptionOrNull()
            if (query != null) {
                LogHelper.logThrowable("CalendarViewModel", query)
                this@CalendarViewModel.state.postValue(CalendarResult.CalendarListFailure)
            } else {
                val calendars = calendarsResult.getOrThrow()
                withContext(dispatchers.trailingFlow) {
                    this@CalendarViewModel.state.value = CalendarResult.CalendarListSuccess(calendarList = calendars)
                }
                // The progress listener is empty, so progress reports from the read are discarded.
                val eventsResult = runCatching { repository.readCalendarEvents(object : ProgressListener { override suspend fun onProgress(progress: Int, total: Int) {} }) }
                val readEvents = eventsResult.exceptionOrNull()
                if (readEvents == null) {
                    val events = eventsResult.getOrThrow()
                    // Sorts the list in place by EventDateComparator and moves null entries to the
                    // end.
                    events.sortWith(nullsLast(EventDateComparator()))
                    withContext(dispatchers.trailingFlow) {
                        this@CalendarViewModel.state.value =
                            CalendarResult.CalendarEventListSuccess(calendarEventList = events)
                    }
                    // Returning here skips the event failure path below.
                    return@launch
                }
                LogHelper.logThrowable("CalendarViewModel", readEvents)
                // CalendarListSuccess has already been published by this point, so observers see
                // it followed by CalendarEventListFailure.
                this@CalendarViewModel.state.postValue(CalendarResult.CalendarEventListFailure)
            }
        }
    }

    fun backupSelectedEvents(
        fileNm: String,
        calendarList: ArrayList<CalendarData>,
        eventList: ArrayList<CalendarEvent>,
    ): Job {
        return viewModelScope.launch(dispatchers.trailingFlow) {
            this@CalendarViewModel.state.postValue(CalendarResult.BackupInProgress)

            // With no file URI, nothing is written and CalendarBackupFailure is posted.
            val fileUri = repository.getFileUri(fileName = fileNm)
            if (fileUri != null) {
                val result = runCatching { repository.writeBackup(fileUri, calendarList, eventList) }
                val backupError = result.exceptionOrNull()
                if (backupError != null) {
                    LogHelper.logThrowable("CalendarViewModel", backupError)
                    this@CalendarViewModel.state.postValue(CalendarResult.CalendarBackupFailure)
                } else {
                    val backupResult = result.getOrNull()
                    // Any result other than BACKUP_OK or BACKUP_OUT_OF_SPACE, including null,
                    // falls through to CalendarBackupFailure.
                    if (backupResult == AppUtils.BackupResult.BACKUP_OK) {
                        // The success state carries the file's display name, resolved from the
                        // URI, rather than fileNm.
                        this@CalendarViewModel.state.postValue(CalendarResult.CalendarBackupSuccess(ContentSourceLoader.displayName(getApplication(), fileUri)))
                    } else if (backupResult == AppUtils.BackupResult.BACKUP_OUT_OF_SPACE) {
                        this@CalendarViewModel.state.postValue(CalendarResult.CalendarBackupOutOfSpace)
                    } else {
                        this@CalendarViewModel.state.postValue(CalendarResult.CalendarBackupFailure)
                    }
                }
            } else {
                this@CalendarViewModel.state.postValue(CalendarResult.CalendarBackupFailure)
            }
        }
    }

    fun deleteSelectedEvents(selectedEvents: ArrayList<CalendarEvent>): Job {
        return viewModelScope.launch(dispatchers.trailingFlow) {
            this@CalendarViewModel.state.postValue(CalendarResult.DeleteInProgress)

            // If any delete throws, earlier deletes stay applied but their counts are dropped and
            // only CalendarDeleteFailure is posted.
            val result = runCatching {
                val deleted = ArrayList<Int>()
                for (event in selectedEvents) {
                    // Events with a null id are skipped silently and contribute nothing to the
                    // result.
                    val eventId = event.id ?: continue
                    val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId.toLong())
                    // Deletes by the event's content URI with no selection, so at most that one
                    // event row matches.
                    val rows = getApplication<Application>().contentResolver.delete(uri, null, null)
                    // The list collects row counts, not event ids, and leaves out zero counts. For
                    // example, three selected events where one matches no row give a list of two
                    // entries.
                    if (rows > 0) deleted.add(rows)
                }
                deleted
            }
            val deleteError = result.exceptionOrNull()
            if (deleteError != null) {
                LogHelper.logThrowable("CalendarViewModel", deleteError)
                this@CalendarViewModel.state.postValue(CalendarResult.CalendarDeleteFailure)
            } else {
                // Despite its name, this holds the per-event deleted row counts built above.
                val deletedIds = result.getOrThrow()
                this@CalendarViewModel.state.postValue(CalendarResult.CalendarDeleteSuccess(deletedIds))
            }
        }
    }

    /**
     * Exposes the mutable state as read-only LiveData, so only this class can change it.
     */
    fun getState(): LiveData<CalendarResult> = state
}
