/*
 * Drives MsgsActivity against an SMS provider registered in Robolectric and filled with three
 * inbox rows before each test. openList waits until the view model reports a loaded list with the
 * expected row count. select long-presses rows to start action mode, and openBackupDialog goes on
 * to the backup menu item and returns the file name dialog. The tests then check the rows, the
 * selection title, the backup file written, name validation, and how delete behaves when the app
 * is or is not the default SMS package.
 */
package com.gartetix.ui.message

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.Manifest
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Telephony
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contacts.MsgHelper
import app.contacts.SmsPreferences
import app.message.MessageState
import com.android.cts.allbackup.R
import app.backup.events.successScreenFile
import hostproviders.SmsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTelephony
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The SMS screen over the stand-in SMS provider: list, select, back up, delete. */
@RunWith(RobolectricTestRunner::class)
class MsgsActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * The same application seeds the provider and queries it after each action, so reads and
     * writes go through one content resolver.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun putMessagesInTheProvider() {
        // Registers the provider under the "sms" authority so Telephony.Sms URIs resolve to it; it
        // must happen before the inserts below.
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        // Permissions are granted before any activity is built, so the checks the activity makes
        // on creation already see them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS)
        // Newest first in the list: "third" is row 0, "first" row 2
        listOf("first", "second", "third").forEachIndexed { i, body ->
            app.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
                // Each address ends in the index, so row 0 ("third", i = 2) shows +15550102. Dates
                // step by 60 000 ms, so each later body is newer.
                put("address", "+1555010$i"); put("body", body); put("date", 1700000000000 + i * 60000L)
                put("read", 1); put("service_center", "+15550000")
            })
        }
    }

    private fun openList(rows: Int): MsgsActivity {
        val activity = Robolectric.buildActivity(MsgsActivity::class.java).setup().get()
        // Loading finishes asynchronously, so the wait needs both the state and the laid-out child
        // count to agree; the state alone could be reached before the RecyclerView has bound its
        // rows.
        waitUntil { activity.viewModel.getState().value is MessageState.MsgListSuccess && list(activity).childCount == rows }
        return activity
    }

    private fun list(activity: MsgsActivity) = activity.findViewById<RecyclerView>(R.id.rvMsgs)!!

    private fun rowText(activity: MsgsActivity, row: Int, id: Int) =
        list(activity).getChildAt(row).findViewById<TextView>(id)!!.text.toString()

    private fun select(activity: MsgsActivity, vararg rows: Int) {
        // Each long click adds a row to the selection; idling the main looper afterwards lets
        // action mode and its title catch up.
        rows.forEach { list(activity).getChildAt(it).performLongClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun openBackupDialog(activity: MsgsActivity): AlertDialog {
        // Always selects rows 0 and 2, which hold "third" and "first"; the backup test expects
        // exactly those two bodies.
        select(activity, 0, 2)
        // performIdentifierAction fires the menu item as if it were tapped; the idle that follows
        // lets the dialog show before getLatestDialog reads it.
        activity.actionMode!!.menu.performIdentifierAction(R.id.action_backup, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return latestDialog()
    }

    /**
     * Reads every body in the provider's own order and closes the cursor through use; the
     * generated sequence ends at the first moveToNext that returns false.
     */
    private fun smsBodies() = app.contentResolver.query(Telephony.Sms.CONTENT_URI, null, null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("body")) else null }.toList() }

    @Test
    fun listShowsTheMessagesInTheProvider() {
        val activity = openList(3)
        assertEquals(listOf("third", "second", "first"), (0..2).map { rowText(activity, it, R.id.tvMsgsContent) })
        // Row 0 is the newest message, inserted with i = 2, so its address ends in 2.
        assertEquals("+15550102", rowText(activity, 0, R.id.tvMsgsName))
    }

    @Test
    fun noMessagesShowsTheEmptyView() {
        // All rows are deleted before the activity opens, so the load comes back empty and
        // openList waits for zero children.
        app.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)
        val activity = openList(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvMsgEmpty)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llMsglist)!!.visibility)
    }

    @Test
    fun longPressesStartTheSelectionWithTheCountInTheTitle() {
        val activity = openList(3)
        select(activity, 0, 2)
        // The action mode title is the number of selected rows, as text.
        assertEquals("2", activity.actionMode!!.title)
    }

    @Test
    fun backingUpTwoSelectedMessagesUnderATakenNameWritesThemAndTheSuccessScreenNamesThatFile() {
        // A file under the name typed below already exists and must survive, so the backup is
        // expected under the same name with "(1)" added.
        File(Environment.getExternalStorageDirectory(), "AllBackup/Message/two_texts_ana.xml")
            .apply { parentFile!!.mkdirs() }.writeText("older")
        val activity = openList(3)
        val dialog = openBackupDialog(activity)
        val name = dialog.findViewById<EditText>(R.id.fileNameInput)!!
        // Before the user types, the dialog offers a default name of the form msg…xml.
        assertTrue(name.text.matches(Regex("msg.*\\.xml")))
        name.setText("two_texts_ana")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.viewModel.getState().value is MessageState.MsgBackupSuccess }

        val started = shadowOf(activity).nextStartedActivity
        // Only the REORDER_TO_FRONT bit is compared; any other flags on the started intent are
        // masked out.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        val file = successScreenFile(started)
        assertEquals("two_texts_ana(1).xml", file.name)
        // The written file is parsed back with MsgHelper and compared as a set, so the order of
        // messages inside the file does not matter.
        assertEquals(setOf("third", "first"), MsgHelper(app).parseSmsPullXml(file.parent!!, file.path).map { it.body }.toSet())
    }

    @Test
    fun anEmptyNameIsRefused() {
        val activity = openList(3)
        val dialog = openBackupDialog(activity)
        dialog.findViewById<EditText>(R.id.fileNameInput)!!.setText("")
        // With an empty name the positive button is disabled, so the test does not click it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
    }

    @Test
    fun anInvalidNameShowsTheInvalidNameDialog() {
        val activity = openList(3)
        val dialog = openBackupDialog(activity)
        dialog.findViewById<EditText>(R.id.fileNameInput)!!.setText("my sms")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // "my sms" is refused. After idling, the newest dialog carries the invalid-name text, and
        // the Message folder holds no file (listFiles gives null if the folder was never made).
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.file_name_invalid),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(File(Environment.getExternalStorageDirectory(), "AllBackup/Message").listFiles().isNullOrEmpty())
    }

    @Test
    fun deletingAsTheDefaultSmsAppRemovesThemAndReloadsTheList() {
        // With this app as the default SMS package, deletion goes to the provider after one
        // confirmation.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        // Deleting messages needs no contacts access
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS)
        val activity = openList(3)
        // Rows 0 and 1 are "third" and "second", so only "first" should remain.
        select(activity, 0, 1)
        activity.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        shadowOf(Looper.getMainLooper()).idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The list reloads after the delete; the wait ends once a single row is left.
        waitUntil { activity.viewModel.getState().value is MessageState.MsgListSuccess && list(activity).childCount == 1 }
        assertEquals(listOf("first"), smsBodies())
        assertEquals("first", rowText(activity, 0, R.id.tvMsgsContent))
        // The toast text is the deleted-count string formatted with 2.
        assertEquals(String.format(activity.getString(R.string.total_deleted_msgs_), 2), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notTheDefaultSmsAppAsksAndroidToChangeIt() {
        // Another package is the default here, so delete shows an explanation dialog before
        // anything else happens.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms")
        val activity = openList(3)
        select(activity, 0)
        activity.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val explanation = latestDialog()
        assertEquals(activity.getString(R.string.ui_dialog_sms_default_package_change_msg),
            explanation.findViewById<TextView>(android.R.id.message)!!.text.toString())
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Confirming starts the system request to make this app the default SMS package.
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.action)
        assertEquals(app.packageName, request.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME))
        // The package that was the default is kept in SmsPreferences, and all three messages are
        // still in the provider.
        assertEquals("com.example.sms", SmsPreferences(app).defaultSmsPackage)
        assertEquals(3, smsBodies().size)
    }
}
