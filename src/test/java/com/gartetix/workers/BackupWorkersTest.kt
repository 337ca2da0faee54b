/*
 * Runs each backup worker (contacts, SMS, call log, calendar) through a WorkManager installed for
 * the test, with content providers registered in Robolectric and permissions granted per test. run
 * enqueues a one-time request, starts it and polls until it is finished. runToFinishedBackup adds
 * a daily schedule, then checks the result notification, where its tap leads, the re-enqueued
 * unique work, and returns the single file the worker wrote. Each Type bundles a worker class with
 * its schedule preference key, unique work name and notification id, so the same checks serve all
 * four workers. One @After resets the app and another drops the WorkManager delegate.
 */
package com.gartetix.workers

import com.gartetix.resetAppAfterTest
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.Telephony
import androidx.preference.PreferenceManager
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import app.contacts.AppConstants.NotificationIds.NotificationIdValues
import app.contacts.CalendarHelper
import app.contacts.CallHistoryHelper
import app.contacts.ContactRepository
import app.contacts.MsgHelper
import app.contacts.VcfImporter
import app.model.BackupOrg
import app.model.ContactEntry
import app.model.ContactPhone
import com.gartetix.ui.splash.SplashActivity
import hostproviders.CalendarProvider
import hostproviders.CallLogProvider
import hostproviders.ContactsProvider
import hostproviders.IccProvider
import hostproviders.SmsProvider
import com.android.cts.allbackup.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupWorkersTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * Clears the delegate that installTestWorkManager set, so no later test reaches this test's
     * WorkManager.
     */
    @After
    fun dropTestWorkManager() = WorkManagerImpl.setDelegate(null)

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set up in a field initializer, so each test instance installs its own in-memory WorkManager
     * as the delegate before the test method runs.
     */
    private val workManager = installTestWorkManager(app)
    /**
     * Robolectric's shadow of the notification manager; it returns the notifications the workers
     * posted, by id.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** One backup type: its worker, its schedule list, its unique work and its result notification. */
    private class Type(val worker: Class<out ListenableWorker>, val scheduleKey: Int, val work: String, val resultId: Int)

    /**
     * The work strings are the unique work names checked by nextRun, and the ids are the
     * notification ids read by text.
     */
    private val contacts = Type(ContactBackupWorker::class.java, R.string.key_number_schedule_contact_backup, "TagContactBackupWorker", NotificationIdValues.contactsResult)
    private val sms = Type(SMSBackupWorker::class.java, R.string.key_number_schedule_sms_backup, "TagSMSBackupWorker", NotificationIdValues.smsResult)
    private val callLog = Type(CallLogBackupWorker::class.java, R.string.key_number_schedule_call_log_backup, "TagCallLogBackupWorker", NotificationIdValues.callLogResult)
    private val calendar = Type(CalendarBackupWorker::class.java, R.string.key_number_schedule_calendar_backup, "TagCalendarBackupWorker", NotificationIdValues.calendarResult)

    /**
     * Runs for each test instance, before any worker checks storage access.
     */
    init {
        // Environment.isExternalStorageManager looks at the primary volume of the user's external dirs
        ShadowEnvironment.addExternalDir("emulated/0")
    }

    private fun grant(vararg permissions: String) =
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, *permissions)

    private fun scheduleDaily(type: Type) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(type.scheduleKey), "1").commit()

    /** Enqueues the worker, has WorkManager start it and waits until it has finished. */
    private fun run(worker: Class<out ListenableWorker>): WorkInfo {
        val request = OneTimeWorkRequest.Builder(worker).build()
        workManager.enqueue(request)
        // The request is started right after it is enqueued. The loop then idles the main looper
        // and sleeps 50 ms up to 100 times, about 5 s in all, because the worker can finish on
        // another thread.
        workManager.startWork(request.stringId)
        var tries = 0
        while (!workManager.getWorkInfoById(request.id).get().state.isFinished && tries++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Read again after the loop; if the try limit was reached, the state may still be
        // unfinished and the caller's assertion fails.
        return workManager.getWorkInfoById(request.id).get()
    }

    private fun text(notificationId: Int) =
        notifications.getNotification(notificationId)!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * single() fails the test unless exactly one work item exists under the unique name.
     */
    private fun nextRun(type: Type) = workManager.getWorkInfosForUniqueWork(type.work).get().single().state

    /**
     * Runs the type's worker with a daily schedule kept; checks the finished notification (a tap opens
     * the app) and the next run, and gives the one backup file written in the type's folder.
     */
    private fun runToFinishedBackup(type: Type, folder: String): File {
        // The schedule is stored before the run, so the worker finds it and enqueues its next run.
        scheduleDaily(type)
        assertEquals(WorkInfo.State.SUCCEEDED, run(type.worker).state)
        assertEquals(app.getString(R.string.backup_finished), text(type.resultId))
        // The shadow's savedIntent is the intent wrapped by the notification's PendingIntent.
        val tap = shadowOf(notifications.getNotification(type.resultId)!!.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals(WorkInfo.State.ENQUEUED, nextRun(type))
        // single() also checks that the worker wrote exactly one file in the folder.
        return File(Environment.getExternalStorageDirectory(), "AllBackup/$folder").listFiles()!!.single()
    }

    @Test
    fun withoutPermissionEachWorkerPostsNeedsPermissionAndSchedulesTheNextRun() {
        // grant is never called in this test, so each worker runs with no permission at all,
        // storage included.
        listOf(contacts, sms, callLog, calendar).forEach { type ->
            scheduleDaily(type)
            assertEquals(WorkInfo.State.FAILED, run(type.worker).state)
            assertEquals(app.getString(R.string.need_permission_msg), text(type.resultId))
            assertEquals(WorkInfo.State.ENQUEUED, nextRun(type))
        }
    }

    @Test
    fun withNoRecordTheWorkerPostsNoRecordFound() {
        // The provider is registered but empty, so the SMS worker finds nothing to back up and
        // ends FAILED.
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        grant(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS)
        assertEquals(WorkInfo.State.FAILED, run(sms.worker).state)
        assertEquals(app.getString(R.string.no_record_found), text(sms.resultId))
    }

    @Test
    fun smsWorkerBacksUpTheMessages() {
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        grant(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS)
        // One inbox message; the file parsed back must hold exactly its body.
        app.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
            put("address", "+15550100"); put("body", "hello"); put("date", 1700000000000)
        })
        val file = runToFinishedBackup(sms, "Message")
        assertEquals(listOf("hello"), MsgHelper(app).parseSmsPullXml(file.parent!!, file.path).map { it.body })
    }

    @Test
    fun callLogWorkerBacksUpTheCalls() {
        Robolectric.setupContentProvider(CallLogProvider::class.java, "call_log")
        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS)
        // One outgoing call of 65 seconds; only its number is checked after reading the XML back.
        app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put(CallLog.Calls.NUMBER, "+15550101"); put(CallLog.Calls.DATE, 1700000000000)
            put(CallLog.Calls.DURATION, 65); put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE)
        })
        val file = runToFinishedBackup(callLog, "CallLog")
        assertEquals(listOf("+15550101"), CallHistoryHelper(app).readCallLogsFromXml(file.parent!!, file.path).map { it.number })
    }

    @Test
    fun calendarWorkerBacksUpTheEventsShowingProgressInPercent() {
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // parseId takes the new calendar's id from the returned row URI; the events below refer to
        // it through CALENDAR_ID.
        val calendarId = ContentUris.parseId(app.contentResolver.insert(Calendars.CONTENT_URI, ContentValues().apply {
            put(Calendars.ACCOUNT_NAME, "me@example.com"); put(Calendars.ACCOUNT_TYPE, "LOCAL"); put(Calendars.NAME, "Work")
            put(Calendars.CALENDAR_DISPLAY_NAME, "Work"); put(Calendars.CALENDAR_TIME_ZONE, "UTC")
        })!!)
        listOf("Review", "Retro").forEachIndexed { i, title ->
            app.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
                put(Events.CALENDAR_ID, calendarId); put(Events.TITLE, title); put(Events.EVENT_TIMEZONE, "UTC")
                // Each event lasts one hour (DTEND is DTSTART plus 3 600 000 ms), and the second
                // starts 86 400 000 ms after the first.
                put(Events.DTSTART, 1700000000000 + i * 86400000L); put(Events.DTEND, 1700003600000 + i * 86400000L)
            })
        }
        val file = runToFinishedBackup(calendar, "Calendar")
        assertEquals(setOf("Review", "Retro"), CalendarHelper(app).readCalendarsFromXml(file.parent!!, file.path).map { it.title }.toSet())
        // The progress notification was last updated after the first of the two events; at 100% it keeps that text
        assertEquals("50%", text(NotificationIdValues.calendarProgress))
    }

    /** A calendar store whose calendars table cannot be read; it holds one event. */
    class UnreadableCalendarsProvider : ContentProvider() {
        /**
         * onCreate returns true, so the provider counts as ready when it is registered.
         */
        override fun onCreate() = true
        /**
         * A query whose last path segment is "calendars" throws; any other query returns one row
         * holding only _ID = 1.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            if (uri.lastPathSegment == "calendars") throw IllegalStateException("calendar store unavailable")
            else MatrixCursor(arrayOf(Events._ID)).apply { addRow(arrayOf(1)) }
        /**
         * Writes do nothing: insert returns null, and delete and update report 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun calendarWorkerReportsAFailedReadAsBackupFailedAndSchedulesTheNextRun() {
        // Registered under the calendar authority in place of the usual calendar provider for this
        // test.
        Robolectric.setupContentProvider(UnreadableCalendarsProvider::class.java, CalendarContract.AUTHORITY)
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        scheduleDaily(calendar)
        // The exception thrown by the query ends the worker as FAILED with the backup_failed text,
        // and its next run is still enqueued.
        assertEquals(WorkInfo.State.FAILED, run(calendar.worker).state)
        assertEquals(app.getString(R.string.backup_failed), text(calendar.resultId))
        assertEquals(WorkInfo.State.ENQUEUED, nextRun(calendar))
    }

    @Test
    fun contactWorkerBacksUpTheContacts() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        // Both the contacts and icc authorities are registered before the contact is inserted and
        // the worker runs.
        Robolectric.setupContentProvider(IccProvider::class.java, "icc")
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE)
        // Inserts one contact with a single phone entry and otherwise empty fields; only its first
        // name is read back from the vcf.
        ContactRepository(app).insertContact(ContactEntry(0, "", "Carol", "", "Smith", "", "", "",
            arrayListOf(ContactPhone("+15550102", 2, "", "+15550102")), arrayListOf(), arrayListOf(), arrayListOf(), "", 0, 0,
            "", null, "", BackupOrg("", ""), arrayListOf(), arrayListOf()))
        val file = runToFinishedBackup(contacts, "Contacts")
        // VcfImporter parses the written file back, so this checks both writing and reading of the
        // contact.
        assertEquals(listOf("Carol"), VcfImporter(app).readContacts(file.parent!!, file.path).map { it.firstName })
    }
}
