/*
 * Checks CalendarsActivity over CalendarProvider registered under the calendar authority. It
 * covers the event list sorted by start with its date and time labels, the same labels under a
 * Spanish default locale, backing up selected events to an XML file, and deleting selected events.
 * The @Before hook switches the default zone to UTC, grants storage and calendar access, and
 * inserts two calendars and three events, keeping each event's id by title in ids. Rows are
 * produced by creating and binding view holders directly, and a long press starts the selection.
 */
package com.gartetix.ui.calendar

import com.gartetix.grantStorage
import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.Manifest
import android.content.ContentValues
import android.os.Environment
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CalendarAdapter
import com.android.cts.allbackup.R
import com.gartetix.ui.drive.BackupSuccessActivity
import com.google.android.material.textfield.TextInputEditText
import hostproviders.CalendarProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.w3c.dom.Element

/** The calendar screen over the calendar provider stand-in: list, back up and delete events. */
@RunWith(RobolectricTestRunner::class)
class CalendarsActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication()
    private val hostZone = TimeZone.getDefault()
    /**
     * Event id by title, filled by event(), so tests can compare ids without knowing how the
     * provider numbers them.
     */
    private val ids = mutableMapOf<String, String>()

    @Before
    fun twoCalendarsWithEvents() {
        // With UTC as the default, the times shown on the rows read the same as the UTC times
        // inserted below.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Environment.isExternalStorageManager looks at the primary volume of the user's external dirs
        grantStorage()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // The provider is registered before the inserts below, which reach it through the content
        // resolver.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        val work = calendar("Work")
        val home = calendar("Home")
        event("Review", work, "2024-03-06 08:00", "2024-03-06 11:30", "0")
        event("Dentist", home, "2024-03-05 09:30", "2024-03-05 10:15", "0")
        // Holiday is all day, from midnight on 5 March to midnight on 6 March, so it starts
        // earliest; its organizer is the only one that differs.
        event("Holiday", home, "2024-03-05 00:00", "2024-03-06 00:00", "1", "en.usa#holiday@group.v.calendar.google.com")
    }

    @After
    fun restoreZone() = TimeZone.setDefault(hostZone)

    /**
     * Returns the new calendar's id, taken as the last path segment of the inserted URI.
     */
    private fun calendar(name: String) = app.contentResolver.insert(Calendars.CONTENT_URI, ContentValues().apply {
        put(Calendars.ACCOUNT_NAME, "me@example.com"); put(Calendars.ACCOUNT_TYPE, "LOCAL"); put(Calendars.NAME, name)
        put(Calendars.CALENDAR_DISPLAY_NAME, name); put(Calendars.OWNER_ACCOUNT, "me@example.com")
        put(Calendars.CALENDAR_COLOR, "-16776961"); put(Calendars.CALENDAR_ACCESS_LEVEL, "700")
        put(Calendars.CALENDAR_TIME_ZONE, "UTC"); put(Calendars.SYNC_EVENTS, "1")
    })!!.lastPathSegment!!

    private fun event(title: String, calendarId: String, start: String, end: String, allDay: String, organizer: String = "me@example.com") {
        // Times are parsed as UTC whatever the default zone is, and are stored as epoch millis in
        // DTSTART and DTEND.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        ids[title] = app.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId); put(Events.TITLE, title); put(Events.EVENT_TIMEZONE, "UTC")
            put(Events.DTSTART, utc.parse(start)!!.time); put(Events.DTEND, utc.parse(end)!!.time); put(Events.ALL_DAY, allDay)
            put(Events.ORGANIZER, organizer)
        })!!.lastPathSegment!!
    }

    private fun openList(count: Int = 3): Pair<CalendarsActivity, CalendarAdapter> {
        val activity = Robolectric.buildActivity(CalendarsActivity::class.java, CalendarsActivity.createIntent(app)).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.rvCalendar)!!.adapter as CalendarAdapter
        // The rows load after setup, so the wait is for the expected count: 3 by default, 4 when a
        // test adds an event.
        waitUntil { adapter.itemCount == count }
        return activity to adapter
    }

    /**
     * A fresh holder is created and bound instead of finding a laid-out one, so any position can
     * be read without a layout pass.
     */
    private fun row(activity: CalendarsActivity, adapter: CalendarAdapter, position: Int) =
        adapter.createViewHolder(activity.findViewById<RecyclerView>(R.id.rvCalendar)!!, 0).also { adapter.bindViewHolder(it, position) }

    // Long-presses the first row (starting the action mode), taps the others, then picks the action
    private fun selectAndRun(activity: CalendarsActivity, adapter: CalendarAdapter, positions: List<Int>, action: Int) {
        row(activity, adapter, positions[0]).itemView.performLongClick()
        positions.drop(1).forEach { row(activity, adapter, it).itemView.performClick() }
        // Idling lets the action mode build its menu before the item is looked for in the decor
        // view.
        shadowOf(Looper.getMainLooper()).idle()
        findActionItem(activity.window.decorView, action)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches the view tree depth first for the action menu item with this menu id, returning
     * null if there is none.
     */
    private fun findActionItem(view: View, id: Int): View? = when {
        view is ActionMenuItemView && view.itemData.itemId == id -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findActionItem(view.getChildAt(it), id) }
        else -> null
    }

    @Test
    fun listShowsEventsSortedByStartWithTheirRanges() {
        val (activity, adapter) = openList()
        val rows = (0 until 3).map { row(activity, adapter, it).binding }
        assertEquals(listOf("Holiday", "Dentist", "Review"), rows.map { it.summaryText.text.toString() })
        // Start dates use one pattern for all-day and timed events, while the end text is either
        // "All day" or a 12-hour range.
        assertEquals(listOf("Tue, 05 Mar, 2024", "Tue, 05 Mar, 2024", "Wed, 06 Mar, 2024"), rows.map { it.startDateText.text.toString() })
        assertEquals(listOf("All day", "09:30 AM - 10:15 AM", "08:00 AM - 11:30 AM"), rows.map { it.endDateText.text.toString() })
        // createdFromResId shows which drawable each row was given: only Holiday has the holiday
        // icon.
        assertEquals(listOf(R.drawable.ic_holiday, R.drawable.ic_calendar_event, R.drawable.ic_calendar_event),
            rows.map { shadowOf(it.eventIcon.drawable).createdFromResId })
    }

    @Test
    fun inSpanishTheListIsSortedByStartWithTheSameLabelsAsInEnglish() {
        val hostLocale = Locale.getDefault()
        // The host locale is restored in finally, so a failed assertion does not leave Spanish in
        // place for later tests.
        Locale.setDefault(Locale.forLanguageTag("es-ES"))
        try {
            // Concert runs from 18:00 to 20:30 on 5 March, so it sorts between Dentist and Review
            // and reads 06:00 PM - 08:30 PM.
            event("Concert", calendar("Choir"), "2024-03-05 18:00", "2024-03-05 20:30", "0")
            val (activity, adapter) = openList(4)
            val rows = (0 until 4).map { row(activity, adapter, it).binding }
            assertEquals(listOf("Holiday", "Dentist", "Concert", "Review"), rows.map { it.summaryText.text.toString() })
            assertEquals(listOf("Tue, 05 Mar, 2024", "Tue, 05 Mar, 2024", "Tue, 05 Mar, 2024", "Wed, 06 Mar, 2024"),
                rows.map { it.startDateText.text.toString() })
            assertEquals(listOf("All day", "09:30 AM - 10:15 AM", "06:00 PM - 08:30 PM", "08:00 AM - 11:30 AM"),
                rows.map { it.endDateText.text.toString() })
        } finally {
            Locale.setDefault(hostLocale)
        }
    }

    @Test
    fun backingUpTwoSelectedEventsWritesBothCalendarsAndThoseEvents() {
        val (activity, adapter) = openList()
        // In the sorted list, positions 1 and 2 are Dentist and Review, one from each calendar.
        selectAndRun(activity, adapter, listOf(1, 2), R.id.action_backup)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextInputEditText>(R.id.fileNameInput)!!.setText("twoEvents")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peek leaves the intent queued, so the next line can still take it with
        // nextStartedActivity.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(BackupSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val file = File(Environment.getExternalStorageDirectory(), "AllBackup/Calendar/twoEvents.xml")
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
        fun idsOf(tag: String) = doc.getElementsByTagName(tag).let { nodes ->
            (0 until nodes.length).map { (nodes.item(it) as Element).getAttribute("_id") }.toSet()
        }
        // The root count of 4 equals the two Calendar elements plus the two Events elements
        // checked below.
        assertEquals("4", doc.documentElement.getAttribute("count"))
        // The ids "1" and "2" rely on the provider numbering the two calendars from 1 in insert
        // order.
        assertEquals(setOf("1", "2"), idsOf("Calendar"))
        assertEquals(setOf(ids["Dentist"], ids["Review"]), idsOf("Events"))
    }

    @Test
    fun deletingTwoSelectedEventsRemovesThem() {
        val (activity, adapter) = openList()
        // Positions 0 and 2 are Holiday and Review, which leaves Dentist.
        selectAndRun(activity, adapter, listOf(0, 2), R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The wait is for both the toast and the list dropping to one row before either is
        // checked.
        waitUntil { ShadowToast.getTextOfLatestToast() != null && adapter.itemCount == 1 }
        assertEquals("Events deleted: 2", ShadowToast.getTextOfLatestToast())
        assertEquals("Dentist", adapter.getItem(0).title)
        val left = app.contentResolver.query(Events.CONTENT_URI, arrayOf(Events._ID), null, null, null)!!
        // Reads each remaining _ID until moveToNext returns false; only Dentist's id may be left
        // in the provider.
        assertEquals(listOf(ids["Dentist"]), generateSequence { if (left.moveToNext()) left.getString(0) else null }.toList())
        left.close()
    }
}
