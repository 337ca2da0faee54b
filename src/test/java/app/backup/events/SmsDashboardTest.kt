/*
 * Drives the SMS dashboard as a user would, against a Robolectric SmsProvider registered for the
 * sms authority. Before each test the provider is set up and the data permissions are granted.
 * Each test seeds messages through the content resolver and works the dashboard through the shared
 * steps. It then compares the provider's messages, the written file, the viewer's rows, the toast
 * or the queued jobs. Messages are compared with id and threadId cleared and sorted by date, so
 * messages put back under other ids still compare equal.
 */
package app.backup.events

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import app.contacts.AppConstants
import app.contacts.MsgHelper
import app.model.MessageEntry
import com.android.cts.allbackup.R
import com.gartetix.services.FileUploadService
import hostproviders.SmsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The SMS dashboard: back up all, restore a file, cancel, count, and view a backup's messages. */
@RunWith(RobolectricTestRunner::class)
class SmsDashboardTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Before
    fun providerAndPermissions() {
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        grantDataPermissions()
    }

    /**
     * The box in the path, such as inbox or sent, decides which box the row goes into; the other
     * columns are the ones the app's readers and the old file layout both carry.
     */
    private fun addSms(box: String, address: String, body: String, date: Long) = app.contentResolver.insert(
        Uri.parse("content://sms/$box"), ContentValues().apply {
            put("address", address); put("body", body); put("date", date); put("read", 1); put("service_center", "+15550000")
        })

    /**
     * Two inbox messages and one sent message with rising dates, so sorting by date gives the same
     * order on both sides of a comparison.
     */
    private fun addThree() {
        addSms("inbox", "+15550101", "Hi there", 1700000000000)
        addSms("sent", "+15550102", "On my way", 1700000100000)
        addSms("inbox", "+15550103", "See you", 1700000200000)
    }

    /** The messages as the app reads them from the provider, without the provider's ids. */
    private fun messages() = offMain { MsgHelper(app).getSmsList(null)!! }
        .map { it.copy(id = null, threadId = null) }.sortedBy { it.date }

    /**
     * Rewritten on each read of the property: one message in the older layout, with one element
     * per field, that the restore and the viewer must still accept.
     */
    private val oldFormatFile get() = File(app.cacheDir, "old_sms.xml").apply {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\"?><allsms><sms><address>+15550101</address><body>Hi there</body>" +
            "<date>1700000000000</date><type>1</type><read>1</read><service_center>+15550000</service_center></sms></allsms>")
    }

    @Test
    fun backupCardWritesEveryMessageToOneFile() {
        addThree()
        val file = openDashboard(AppConstants.twoValue).backUpAll("all_sms")
        // The file is parsed by the same helper that wrote it, so this checks the round trip, not
        // a fixed file format.
        assertEquals(messages(), MsgHelper(app).parseSmsPullXml(file.parent!!, file.path)
            .map { it.copy(id = null, threadId = null) }.sortedBy { it.date })
    }

    @Test
    fun restoringTheBackupPutsEveryMessageBackInItsBox() {
        addThree()
        val before = messages()
        val dashboard = openDashboard(AppConstants.twoValue)
        val file = dashboard.backUpAll("all_sms")
        // Emptying the provider first means the final comparison can only pass if the file's
        // messages went back, each with its original type.
        app.contentResolver.delete(Uri.parse("content://sms"), null, null)
        dashboard.pickForRestore(file)
        waitForToast(R.string.restore_complete)
        assertEquals(before, messages())
    }

    @Test
    fun anOldFormatFileRestores() {
        openDashboard(AppConstants.twoValue).pickForRestore(oldFormatFile)
        waitForToast(R.string.restore_complete)
        // The expected entry has no ids and an empty last field, since the old file gives no value
        // for it.
        assertEquals(listOf(MessageEntry(null, null, "+15550101", "1700000000000", "1", "1", "Hi there", "+15550000", "")),
            messages())
    }

    @Test
    fun cancellingARunningBackupWritesNoMessages() {
        // Thirty messages keep the backup running while cancelWhenProgressShows steps the main
        // thread up to the progress dialog.
        repeat(30) { addSms("inbox", "+15550101", "Message $it", 1700000000000 + it) }
        val dashboard = openDashboard(AppConstants.twoValue)
        dashboard.startBackup("cancelled_sms")
        cancelWhenProgressShows()
        waitForToast(R.string.backup_cancelled)
        // After a cancel, no success screen may have been started.
        assertNull(shadowOf(dashboard).nextStartedActivity)
        // File.length returns 0 both for a missing file and for an empty one, so this passes
        // whether the cancelled backup left no file or an empty one.
        assertEquals(0L, File(Environment.getExternalStorageDirectory(), "AllBackup/Message/cancelled_sms.xml").length())
    }

    @Test
    fun listCardShowsTheNumberOfMessages() {
        addThree()
        val dashboard = openDashboard(AppConstants.twoValue)
        // The count loads off the main thread, so the test polls until the card shows the
        // formatted total for 3.
        waitUntil { dashboard.shownTotal() == totalText(3) }
    }

    @Test
    fun viewingTheBackupListsItsMessages() {
        addThree()
        val file = openDashboard(AppConstants.twoValue).backUpAll("all_sms")
        // The viewer loads its rows asynchronously, hence the wait for all three.
        val view = viewBackup(AppConstants.smsType, file)
        waitUntil { view.rowCount() == 3 }
    }

    @Test
    fun anOldFormatBackupIsListed() {
        val view = viewBackup(AppConstants.smsType, oldFormatFile)
        waitUntil { view.rowCount() == 1 }
    }

    @Test
    fun anUnreadableFileIsReportedAndSentForUpload() {
        // The text breaks off inside an attribute, so parsing fails; the dashboard must show the
        // invalid-file toast and queue exactly one job, for FileUploadService.
        val file = File(app.cacheDir, "broken_sms.xml").apply { writeText("<allsms count=\"1\"><sms address=\"+1555") }
        openDashboard(AppConstants.twoValue).pickForRestore(file)
        waitForToast(R.string.invalid_file)
        assertEquals(listOf(FileUploadService::class.java.name), queuedServices())
    }
}
