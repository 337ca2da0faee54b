/*
 * Robolectric tests for the dashboard opened with AppConstants.threeValue, backed by a provider
 * registered under the call log authority. They cover backup, restore, cancelling a running
 * restore, the shown count, viewing a backup, and a file that cannot be parsed. Calls are read
 * back through CallHistoryHelper, stripped of cid and sorted by date, so provider ids and read
 * order do not affect comparisons.
 */
package app.backup.events

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.content.ContentValues
import android.provider.CallLog
import app.contacts.AppConstants
import app.contacts.CallHistoryHelper
import com.android.cts.allbackup.R
import com.gartetix.services.FileUploadService
import hostproviders.CallLogProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The call log dashboard: back up all, restore a file, cancel, count, and view a backup's calls. */
@RunWith(RobolectricTestRunner::class)
class CallLogDashboardTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Before
    fun providerAndPermissions() {
        // The provider is registered first because addCall inserts through
        // CallLog.Calls.CONTENT_URI.
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        grantDataPermissions()
    }

    /**
     * Sets only number, date, duration and type; all other columns are left to the provider.
     */
    private fun addCall(number: String, date: Long, duration: Int, type: Int) = app.contentResolver.insert(
        CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put(CallLog.Calls.NUMBER, number); put(CallLog.Calls.DATE, date)
            put(CallLog.Calls.DURATION, duration); put(CallLog.Calls.TYPE, type)
        })

    /**
     * Adds three calls 100000 ms apart, each of a different type, so sorting by date gives a fixed
     * order.
     */
    private fun addThree() {
        addCall("+15550101", 1700000000000, 65, CallLog.Calls.INCOMING_TYPE)
        addCall("+15550102", 1700000100000, 0, CallLog.Calls.MISSED_TYPE)
        addCall("+15550103", 1700000200000, 12, CallLog.Calls.OUTGOING_TYPE)
    }

    /** The calls as the app reads them from the provider, without the provider's ids. */
    private fun calls() = offMain { CallHistoryHelper(app).getCallHistoryList(null)!! }
        .map { it.copy(cid = null) }.sortedBy { it.date }

    /**
     * The getter rewrites the file on every read. Its single log element stores number, date, type
     * and duration as child elements, which anOldFormatFileRestores expects back as the strings
     * written here.
     */
    private val oldFormatFile get() = File(app.cacheDir, "old_calls.xml").apply {
        writeText("<?xml version=\"1.0\" encoding=\"UTF-8\"?><alllogs><log><number>+15550101</number>" +
            "<date>1700000000000</date><type>2</type><dur>65</dur></log></alllogs>")
    }

    @Test
    fun backupCardWritesEveryCallToOneFile() {
        addThree()
        val file = openDashboard(AppConstants.threeValue).backUpAll("all_calls")
        // The list read from the file is not sorted. The assertion therefore passes only if the
        // backup holds the calls in ascending date order.
        assertEquals(calls(), CallHistoryHelper(app).readCallLogsFromXml(file.parent!!, file.path).map { it.copy(cid = null) })
    }

    @Test
    fun restoringTheBackupPutsEveryCallBack() {
        addThree()
        val before = calls()
        val dashboard = openDashboard(AppConstants.threeValue)
        val file = dashboard.backUpAll("all_calls")
        // Every call is removed before the restore, so calls() afterward sees only restored rows.
        app.contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null)
        dashboard.pickForRestore(file)
        waitForToast(R.string.restore_complete)
        assertEquals(before, calls())
    }

    @Test
    fun anOldFormatFileRestores() {
        openDashboard(AppConstants.threeValue).pickForRestore(oldFormatFile)
        waitForToast(R.string.restore_complete)
        // Date, type and duration are compared as strings, just as they appear in the file.
        assertEquals(listOf(listOf("+15550101", "1700000000000", "2", "65")),
            calls().map { listOf(it.number, it.date, it.type, it.duration) })
    }

    @Test
    fun cancellingARunningRestoreStopsIt() {
        // Adds 30 calls, the i-th dated i × 1000 ms after the base with duration i. This gives
        // distinct rows and enough of them that the restore can still be running when the cancel
        // arrives.
        repeat(30) { addCall("+15550101", 1700000000000 + it * 1000L, it, CallLog.Calls.INCOMING_TYPE) }
        val dashboard = openDashboard(AppConstants.threeValue)
        val file = dashboard.backUpAll("all_calls")
        app.contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null)
        dashboard.pickForRestore(file)
        // The cancel is issued only once progress is shown, so it reaches a restore that has
        // already started.
        cancelWhenProgressShows()
        waitForToast(R.string.restore_cancelled)
        // Fewer than 30 calls shows the restore stopped early; some rows may already have been
        // written.
        assertTrue(calls().size < 30)
    }

    @Test
    fun listCardShowsTheNumberOfCalls() {
        addThree()
        val dashboard = openDashboard(AppConstants.threeValue)
        // The total loads asynchronously, so the test polls until it reads totalText(3).
        waitUntil { dashboard.shownTotal() == totalText(3) }
    }

    @Test
    fun viewingTheBackupListsItsCalls() {
        addThree()
        val file = openDashboard(AppConstants.threeValue).backUpAll("all_calls")
        val view = viewBackup(AppConstants.callLogType, file)
        waitUntil { view.rowCount() == 3 }
    }

    @Test
    fun anOldFormatBackupIsListed() {
        val view = viewBackup(AppConstants.callLogType, oldFormatFile)
        waitUntil { view.rowCount() == 1 }
    }

    @Test
    fun anUnreadableFileIsReportedAndSentForUpload() {
        // The content ends partway through an attribute, so it is not well-formed XML.
        val file = File(app.cacheDir, "broken_calls.xml").apply { writeText("<alllogs count=\"1\"><log number=\"+1555") }
        openDashboard(AppConstants.threeValue).pickForRestore(file)
        waitForToast(R.string.invalid_file)
        // Besides the invalid_file toast, exactly one service must be queued, and it must be
        // FileUploadService.
        assertEquals(listOf(FileUploadService::class.java.name), queuedServices())
    }
}
