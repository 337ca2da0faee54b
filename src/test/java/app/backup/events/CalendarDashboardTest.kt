/*
 * Robolectric tests that fill a provider registered under the calendar authority with calendars
 * and events. They drive the dashboard opened with AppConstants.fourValue through backup, restore,
 * counting and viewing a backup, then compare the result with what the app's own CalendarHelper
 * reads. Each test registers the provider and grants permissions before it runs, and resets the
 * app after it. Rows are added only through app.contentResolver, so the helpers here and the code
 * under test see the same data. Comparisons drop the provider ids and sort by title, since ids and
 * read order need not survive a delete and reinsert.
 */
package app.backup.events

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.content.ContentValues
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.CalendarHelper
import app.contacts.ProgressListener
import com.android.cts.allbackup.R
import hostproviders.CalendarProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

/** The calendar dashboard: back up all, restore a file, count, and view a backup's events. */
@RunWith(RobolectricTestRunner::class)
class CalendarDashboardTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Before
    fun providerAndPermissions() {
        // The provider must be registered before any insert, since addCalendar and addEvent
        // resolve the Calendars and Events URIs through it.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        grantDataPermissions()
    }

    /**
     * Returns the new calendar's id as text, taken from the last path segment of the URI the
     * insert returns. The two !! make a failed insert fail the test at this point rather than at a
     * later check.
     */
    private fun addCalendar(account: String, name: String) = app.contentResolver.insert(Calendars.CONTENT_URI,
        ContentValues().apply {
            put(Calendars.ACCOUNT_NAME, account); put(Calendars.ACCOUNT_TYPE, "com.google"); put(Calendars.NAME, name)
            put(Calendars.CALENDAR_DISPLAY_NAME, name); put(Calendars.OWNER_ACCOUNT, account)
            put(Calendars.CALENDAR_COLOR, -16776961); put(Calendars.CALENDAR_ACCESS_LEVEL, 700)
            put(Calendars.CALENDAR_TIME_ZONE, "UTC"); put(Calendars.SYNC_EVENTS, 1)
        })!!.lastPathSegment!!

    /**
     * Each event lasts exactly one hour. DTEND is start plus 3600000 ms, so a start of
     * 1700000000000 ends at 1700003600000, the same pair the old-format file writes.
     */
    private fun addEvent(calendarId: String, title: String, start: Long) = app.contentResolver.insert(Events.CONTENT_URI,
        ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId); put(Events.TITLE, title); put(Events.DESCRIPTION, "About $title")
            put(Events.DTSTART, start); put(Events.DTEND, start + 3600000); put(Events.EVENT_LOCATION, "Room 1")
            put(Events.EVENT_TIMEZONE, "UTC"); put(Events.ALL_DAY, 0); put(Events.STATUS, 1); put(Events.AVAILABILITY, 0)
        })

    /**
     * Adds three events across two calendars, two of them in the first. The titles are distinct,
     * so sorting by title gives a fixed order for every comparison.
     */
    private fun addTwoCalendarsWithEvents() {
        val work = addCalendar("me@example.com", "Work")
        val home = addCalendar("family@example.org", "Home")
        addEvent(work, "Review", 1700000000000)
        addEvent(home, "Dinner", 1700100000000)
        addEvent(work, "Standup", 1700200000000)
    }

    /** The events as the app reads them from the provider, without the provider's ids. */
    private fun events() = offMain {
        // The listener ignores progress; only the returned list is used.
        CalendarHelper(app).readCalendarEvents(object : ProgressListener { override suspend fun onProgress(progress: Int, total: Int) {} })
    }.map { it.copy(id = null) }.sortedBy { it.title }

    /**
     * The getter rewrites the file on every read. It holds two Calendar elements and one Events
     * element with calendar_id 1. Its times are formatted with the app's own locale date-time
     * format, so a restore parses them back to the same strings anOldFormatFileRestores builds.
     */
    private val oldFormatFile get() = File(app.cacheDir, "old_calendar.xml").apply {
        val format = AppUtils.createLocaleDateTimeFormat()
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\"?><allCalendars><Calendar><account_name>me@example.com</account_name>" +
            "<account_type>com.google</account_type><name>Work</name></Calendar><Calendar><account_name>family@example.org" +
            "</account_name><account_type>com.google</account_type><name>Home</name></Calendar><Events><calendar_id>1</calendar_id>" +
            "<title>Review</title><dtstart>${format.format(Date(1700000000000))}</dtstart>" +
            "<dtend>${format.format(Date(1700003600000))}</dtend><eventTimezone>UTC</eventTimezone></Events></allCalendars>")
    }

    @Test
    fun backupCardWritesEveryEventToOneFile() {
        addTwoCalendarsWithEvents()
        val file = openDashboard(AppConstants.fourValue).backUpAll("all_events")
        // The backup is read back by passing the file's folder and path. It must yield the
        // provider's events, with ids removed and sorted the same way.
        assertEquals(events(), CalendarHelper(app).readCalendarsFromXml(file.parent!!, file.path)
            .map { it.copy(id = null) }.sortedBy { it.title })
    }

    @Test
    fun restoringTheBackupPutsTheCalendarsThenEveryEventBack() {
        addTwoCalendarsWithEvents()
        // Gives Standup a DURATION on top of its DTEND.
        app.contentResolver.update(Events.CONTENT_URI, ContentValues().apply { put(Events.DURATION, "PT1H") },
            "${Events.TITLE} = ?", arrayOf("Standup"))
        // An event with both an end time and a duration comes back with its end time (the
        // provider takes one of them)
        val before = events().map { it.copy(duration = "") }
        val dashboard = openDashboard(AppConstants.fourValue)
        val file = dashboard.backUpAll("all_events")
        // Every event is deleted before the restore, so anything events() finds afterward came
        // from the file. The calendars themselves stay in place.
        app.contentResolver.delete(Events.CONTENT_URI, null, null)
        dashboard.pickForRestore(file)
        // The restore runs asynchronously. Waiting for the restore_complete toast makes the
        // comparison happen only after it ends.
        waitForToast(R.string.restore_complete)
        assertEquals(before, events())
        // Each calendar goes in as a sync adapter of its own account
        assertEquals(listOf(listOf("me@example.com"), listOf("family@example.org")),
            shadowOf(app.contentResolver).insertStatements.map { it.uri }.filter { it.query != null }
                .map { it.getQueryParameters(Calendars.ACCOUNT_NAME) })
    }

    @Test
    fun anOldFormatFileRestores() {
        // Nothing is seeded here, so the provider starts empty and every row comes from the
        // old-format file.
        openDashboard(AppConstants.fourValue).pickForRestore(oldFormatFile)
        waitForToast(R.string.restore_complete)
        val format = AppUtils.createLocaleDateTimeFormat()
        // Checks calendarId, title and both times. The expected times come from the same app
        // format, so the check holds in whatever locale the test runs.
        assertEquals(listOf(listOf("1", "Review", format.format(Date(1700000000000)), format.format(Date(1700003600000)))),
            events().map { listOf(it.calendarId, it.title, it.dtstart, it.dtend) })
        // Only recorded inserts whose URI has a query string are kept. Their ACCOUNT_NAME
        // parameters must name the two accounts in the order the file lists them.
        assertEquals(listOf(listOf("me@example.com"), listOf("family@example.org")),
            shadowOf(app.contentResolver).insertStatements.map { it.uri }.filter { it.query != null }
                .map { it.getQueryParameters(Calendars.ACCOUNT_NAME) })
    }

    @Test
    fun listCardShowsTheNumberOfEvents() {
        addTwoCalendarsWithEvents()
        val dashboard = openDashboard(AppConstants.fourValue)
        // The total loads asynchronously, so the test polls until the shown text equals
        // totalText(3) for the three seeded events.
        waitUntil { dashboard.shownTotal() == totalText(3) }
    }

    @Test
    fun viewingTheBackupListsItsEvents() {
        addTwoCalendarsWithEvents()
        val file = openDashboard(AppConstants.fourValue).backUpAll("all_events")
        // Opens the written backup as AppConstants.calendarType and polls until one row appears
        // per event.
        val view = viewBackup(AppConstants.calendarType, file)
        waitUntil { view.rowCount() == 3 }
    }

    @Test
    fun anOldFormatBackupIsListed() {
        // The old-format file holds one event, so exactly one row is expected.
        val view = viewBackup(AppConstants.calendarType, oldFormatFile)
        waitUntil { view.rowCount() == 1 }
    }
}
