/*
 * Describes the states of loading one backup list for display: idle, loading, error, or a success
 * carrying the parsed entries of one kind (call logs, contacts, calendar events or messages).
 */
package ui.backup

import app.model.CallLogEntry
import app.model.CalendarEvent
import app.model.ContactEntry
import app.model.MessageEntry

sealed class BackupListState {

    object Idle : BackupListState()
    object Loading : BackupListState()
    object Error : BackupListState()

    data class CallLogListSuccess(val list: ArrayList<CallLogEntry>) : BackupListState()
    data class ContactListSuccess(val list: ArrayList<ContactEntry>) : BackupListState()
    data class CalendarListSuccess(val list: ArrayList<CalendarEvent>) : BackupListState()
    data class MsgListSuccess(val list: ArrayList<MessageEntry>) : BackupListState()

}
