/*
 * Sealed set of calendar states: objects signal idle, loading, in-progress or specific failures
 * with no detail, while data classes carry the calendar list, the event list, Int values for
 * deleted events or the backup file name.
 */
package calendar

import java.util.ArrayList
import app.model.CalendarData
import app.model.CalendarEvent

sealed class CalendarResult {
    object BackupInProgress : CalendarResult()
    object Idle : CalendarResult()
    object Loading : CalendarResult()
    object CalendarDeleteFailure : CalendarResult()
    object CalendarEventListFailure : CalendarResult()
    object CalendarBackupFailure : CalendarResult()
    /**
     * A separate object keeps running out of space apart from other backup failures.
     */
    object CalendarBackupOutOfSpace : CalendarResult()
    object CalendarListFailure : CalendarResult()
    object DeleteInProgress: CalendarResult()
    data class CalendarListSuccess(val calendarList: ArrayList<CalendarData>) : CalendarResult()
    data class CalendarEventListSuccess(val calendarEventList: ArrayList<CalendarEvent>) : CalendarResult()
    data class CalendarDeleteSuccess(val deletedEvents: ArrayList<Int>) : CalendarResult()
    data class CalendarBackupSuccess(val fileName: String) : CalendarResult()
}
