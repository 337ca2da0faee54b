/*
 * Round-trips one record of each data type through its helper's writer and reader, then compares
 * the fields that come back. The records are SMS, call log, calendar event and contact. Helpers
 * are built directly on the Robolectric application, and files go to its per-test cache folder,
 * apart from the vCard, which the exporter places itself. A further test pins the default time
 * zone so the hour in a generated backup file name can be checked.
 */
package app.contacts

import com.gartetix.resetAppAfterTest
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import app.model.BackupOrg
import app.model.CalendarData
import app.model.CalendarEvent
import app.model.CallLogEntry
import app.model.ContactEmail
import app.model.ContactEntry
import app.model.ContactPhone
import app.model.MessageEntry
import com.gartetix.MyApplication
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/** Each data type's backup file written by its helper and read back by the same helper. */
@RunWith(RobolectricTestRunner::class)
class BackupFilesTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private fun file(name: String) = File(app.cacheDir, name)

    // In a zone where it is now 15:xx the name's hour reads 15, not 03, so afternoon files sort after morning ones
    @Test
    fun backupFileNamesCarryThe24HourTime() {
        // Kept so the finally block can restore the zone for later tests in the same process.
        val zone = TimeZone.getDefault()
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Picks a whole-hour GMT offset from -12 to +11 under which local time is 15:xx; at 20
        // UTC, (15 - 20 + 36) % 24 - 12 = 31 % 24 - 12 = -5, and 20 - 5 = 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)))
        try {
            // Characters 11 to 13 of the name must read 15, which a 12-hour format would write as
            // 03.
            assertEquals("15", AppUtils.getCalendarFileName().substring(11, 13))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun smsListWrittenToXmlReadsBack() {
        val helper = MsgHelper(app)
        val out = file("sms.xml")
        // The body holds <, >, & and quotes, so an equal read-back shows the writer escapes what
        // XML reserves.
        val sms = MessageEntry(address = "+15550100", body = "Meet at <5> & bring \"tea\"", date = "1700000000000",
            type = "1", read = "1", serviceCenter = "+15550000", name = "Ann")
        assertEquals(AppUtils.BackupResult.BACKUP_OK, helper.writeSmsBackup(arrayListOf(sms), Uri.fromFile(out)))
        assertEquals(listOf(sms.copy(id = null, threadId = null)), helper.parseSmsPullXml(out.parent!!, out.path)
            .map { it.copy(id = null, threadId = null) })
    }

    @Test
    fun callLogWrittenToXmlReadsBack() {
        val helper = CallHistoryHelper(app)
        val out = file("calls.xml")
        val call = CallLogEntry(date = "1700000000000", time = "14 Nov 2023", duration = "65", number = "+15550101",
            type = "2", name = "Bob")
        assertEquals(AppUtils.BackupResult.BACKUP_OK, helper.writeCallLogBackup(arrayListOf(call), Uri.fromFile(out)))
        val back = helper.readCallLogsFromXml(out.parent!!, out.path)
        assertEquals(1, back.size)
        // Only these five fields are compared; the formatted time field is left out.
        assertEquals(listOf(call.number, call.date, call.type, call.name, call.duration),
            back[0].let { listOf(it.number, it.date, it.type, it.name, it.duration) })
    }

    @Test
    fun calendarEventsWrittenWithTheirCalendarReadBack() {
        val helper = CalendarHelper(app)
        val out = file("calendar.xml")
        val calendar = CalendarData("3", "me@example.com", "com.google", "Work", "Work", "me@example.com",
            "-16776961", "700", "UTC", "1")
        // calendarId "3" matches the first value given to CalendarData, tying the event to the
        // calendar written with it.
        val event = CalendarEvent(id = "11", calendarId = "3", title = "Review", description = "Q4",
            dtstart = "1700000000000", dtend = "1700003600000", eventTimezone = "UTC", allDay = "0")
        assertEquals(AppUtils.BackupResult.BACKUP_OK,
            helper.writeBackup(Uri.fromFile(out), arrayListOf(calendar), arrayListOf(event)))
        val back = helper.readCalendarsFromXml(out.parent!!, out.path)
        assertEquals(1, back.size)
        // The reader returns events, so these are event fields read back from the file.
        assertEquals(listOf("3", "Review", "Q4", "1700000000000", "1700003600000"),
            back[0].let { listOf(it.calendarId, it.title, it.description, it.dtstart, it.dtend) })
    }

    @Test
    fun contactsExportedToVcardImportBack() {
        val contact = ContactEntry(0, "", "Carol", "", "Smith", "", "", "",
            arrayListOf(ContactPhone("+15550102", 2, "", "+15550102")), arrayListOf(ContactEmail("carol@example.com", 1, "")),
            arrayListOf(), arrayListOf(), "", 0, 0, "", null, "friend", BackupOrg("Acme", "CTO"), arrayListOf(), arrayListOf())
        // exportContacts picks the folder itself, so the test then looks for the file in
        // defaultDirectory.
        val result = VcfExporter(app).exportContacts(app, arrayListOf(contact), "contacts.vcf")
        assertEquals(VcfExporter.ExportResult.EXPORT_OK, result)
        // single fails unless exactly one file there starts with "contacts".
        val written = File(VcfExporter(app).defaultDirectory).listFiles()!!.single { it.name.startsWith("contacts") }
        val back = VcfImporter(app).readContacts(written.parent!!, written.path).single()
        // Checks name parts, first phone and email, organization and note after the vCard round
        // trip.
        assertEquals(listOf("Carol", "Smith", "+15550102", "carol@example.com", "Acme", "CTO", "friend"),
            listOf(back.firstName, back.surname, back.phones.single().number, back.emails.single().address,
                back.organization.company, back.organization.title, back.note))
    }
}
