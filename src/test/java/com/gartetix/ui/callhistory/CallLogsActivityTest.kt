/*
 * Robolectric tests for the call history screen, run against a fake call-log provider that is
 * filled with three calls before each test. openList starts the screen and waits for the
 * asynchronous load to finish. rows forces a layout so that every row has a view holder.
 * selectFirstAndLastAndChoose uses the row holders to make a two-call selection and then fires an
 * action-mode item. The tests check the shown text, a backup file, a deletion, and a deletion
 * refused for lack of permission, reading results back from the provider or the written file.
 */
package com.gartetix.ui.callhistory

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.Manifest
import android.content.ContentValues
import android.os.Environment
import android.provider.CallLog
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CallLogAdapter
import app.contacts.CallHistoryHelper
import app.contacts.ContactRepository
import app.model.BackupOrg
import app.model.ContactEntry
import app.model.ContactPhone
import com.android.cts.allbackup.R
import com.gartetix.MyApplication
import com.gartetix.ui.drive.BackupSuccessActivity
import com.google.android.material.textfield.TextInputEditText
import hostproviders.CallLogProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallLogsActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * The one application instance for this test; the provider, the permissions and every content
     * query go through it.
     */
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Read once when the test object is built, so every inserted call date is an offset from this
     * instant, and the screen's relative labels are computed against a clock only a little later.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun putCallsInTheProvider() {
        // Registers the fake provider under the call_log authority, so that
        // CallLog.Calls.CONTENT_URI resolves to it for inserts, queries and deletes.
        Robolectric.setupContentProvider(CallLogProvider::class.java, "call_log")
        // Grants write access to the call log along with read access; the permission test revokes
        // only that write grant after the list has loaded.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG)
        // Three calls made 5 minutes (300,000 ms), 3 hours (10,800,000 ms) and 2 days (172,800,000
        // ms) before now, each with a different type, so that each relative time unit shows once.
        listOf(Triple("+15550103", 5 * 60_000L, "1"), Triple("+15550104", 3 * 3_600_000L, "2"),
            Triple("+15550105", 2 * 86_400_000L, "3")).forEach { (number, ago, type) ->
            app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, number); put(CallLog.Calls.DATE, now - ago)
                // A duration of 65 seconds, which the list renders as "1 min 5 sec" for every row.
                put(CallLog.Calls.DURATION, "65"); put(CallLog.Calls.TYPE, type)
            })
        }
    }

    /**
     * Runs the full create-start-resume lifecycle, then polls until the adapter holds all three
     * calls, because the list loads asynchronously.
     */
    private fun openList(): CallLogsActivity {
        val activity = Robolectric.buildActivity(CallLogsActivity::class.java).setup().get()
        waitUntil { activity.mAdapter.itemCount == 3 }
        return activity
    }

    /**
     * An unmeasured RecyclerView creates no row views, so it is laid out at 1080x1920 first;
     * otherwise findViewHolderForAdapterPosition returns null and the cast fails.
     */
    private fun rows(activity: CallLogsActivity): List<CallLogAdapter.CallLogViewHolder> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv)!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it) as CallLogAdapter.CallLogViewHolder }
    }

    /**
     * A long press on the first row starts the action mode, and a plain click on the last row adds
     * it to the selection, so calls +15550103 and +15550105 are chosen and +15550104 is left out.
     */
    private fun selectFirstAndLastAndChoose(activity: CallLogsActivity, menuId: Int) {
        rows(activity).let { it.first().itemView.performLongClick(); it.last().itemView.performClick() }
        // Triggers the item straight through the action mode's menu rather than through a view, so
        // the menu must exist; that is why a long press comes first.
        activity.actionMode!!.menu.performIdentifierAction(menuId, 0)
    }

    @Test
    fun listShowsTheCallsWithNameOrNumberAndRelativeTimes() {
        // A saved contact whose number matches the newest call; the list should show its first and
        // last name in place of the number, while the other two calls, with no matching contact,
        // show the raw number.
        val dan = ContactEntry(0, "", "Dan", "", "Ray", "", "", "", arrayListOf(ContactPhone("+15550103", 2, "", "+15550103")),
            arrayListOf(), arrayListOf(), arrayListOf(), "smt_private", 0, 0, "", null, "", BackupOrg("", ""),
            arrayListOf(), arrayListOf())
        // Runs the insert on the IO dispatcher and blocks until it ends, so the contact is stored
        // before the screen reads it.
        runBlocking { withContext(Dispatchers.IO) { ContactRepository(app).insertContact(dan) } }
        // Each row's name, relative date and duration, in adapter order; the expected order below
        // is newest call first.
        val shown = rows(openList()).map { listOf(it.binding.nameText.text, it.binding.dateText.text, it.binding.durationText.text) }
        assertEquals(listOf(
            listOf("Dan Ray", app.getString(R.string.mins_ago).format(5), "1 min 5 sec"),
            listOf("+15550104", app.getString(R.string.hrs_ago).format(3), "1 min 5 sec"),
            listOf("+15550105", app.getString(R.string.days_ago).format(2), "1 min 5 sec")), shown)
    }

    @Test
    fun backingUpTwoSelectedCallsWritesExactlyThoseTwo() {
        val activity = openList()
        selectFirstAndLastAndChoose(activity, R.id.action_backup)
        // The backup action opens a dialog that asks for a file name; "twocalls" gives
        // twocalls.xml under AllBackup/CallLog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextInputEditText>(R.id.fileNameInput)!!.setText("twocalls")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Saving runs asynchronously, so this waits until the next activity has been started
        // before checking which activity it is.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(BackupSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val file = File(Environment.getExternalStorageDirectory(), "AllBackup/CallLog/twocalls.xml")
        // Reads the file back with the app's own parser, so the check is on what was written and
        // not on what the screen holds.
        val written = CallHistoryHelper(app).readCallLogsFromXml(file.parent!!, file.path)
        assertEquals(setOf("+15550103", "+15550105"), written.map { it.number }.toSet())
        // Only the set is compared above, so this size check catches a call written twice.
        assertEquals(2, written.size)
    }

    @Test
    fun deletingSelectedCallsRemovesThemAndReloadsTheList() {
        val activity = openList()
        selectFirstAndLastAndChoose(activity, R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.mAdapter.itemCount == 1 }
        // The toast reports the number removed, here 2.
        assertEquals(app.getString(R.string.total_deleted_calls_).format(2), ShadowToast.getTextOfLatestToast())
        assertEquals("+15550104", activity.mAdapter.getItem(0).number)
        // Counts the provider's rows directly, proving the calls were deleted from the store and
        // not just hidden in the list.
        app.contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null)!!.use { assertEquals(1, it.count) }
    }

    @Test
    fun deletingWithoutCallLogWriteAccessAsksForItAndKeepsTheCalls() {
        val activity = openList()
        // The permission is revoked only after the list has loaded, so loading still succeeds and
        // only the delete meets the missing grant.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALL_LOG)
        selectFirstAndLastAndChoose(activity, R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for any toast, since the permission check runs after the dialog is confirmed.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.need_permission_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(3, activity.mAdapter.itemCount)
        // Both the adapter and the provider still hold all three calls, so nothing was removed.
        app.contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null)!!.use { assertEquals(3, it.count) }
    }
}
