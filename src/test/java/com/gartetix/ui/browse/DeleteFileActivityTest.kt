/*
 * Checks DeleteFileActivity on the SMS backup folder. Checked rows are deleted after the confirm
 * dialog, a check survives rebinding, and a failed delete keeps the screen open with an error
 * toast. Each test writes three files and opens the screen, which checks storage access and waits
 * for rows. pressDeleteAndConfirm then clicks delete and the dialog's positive button, and waits
 * for the condition it is given, which by default is that the activity is finishing.
 */
package com.gartetix.ui.browse

import com.gartetix.grantStorage
import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.app.Activity
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DeleteFileAdapter
import app.contacts.AppConstants
import com.android.cts.allbackup.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class DeleteFileActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication()

    private val dir = File(Environment.getExternalStorageDirectory(), "AllBackup/Message")

    private fun openMessageFiles(): Pair<DeleteFileActivity, RecyclerView> {
        grantStorage()
        val activity = Robolectric.buildActivity(DeleteFileActivity::class.java,
            DeleteFileActivity.createIntent(app, AppConstants.smsType)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvDeletedFiles)!!
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return activity to list.laidOut()
    }

    /**
     * Each file gets the same content; parentFile!!.mkdirs() creates the Message folder before the
     * first write.
     */
    private fun makeBackupFiles() =
        listOf("sms_1.xml", "sms_2.xml", "sms_3.xml").map { File(dir, it).apply { parentFile!!.mkdirs(); writeText("<smses/>") } }

    /**
     * Clicking the row's view is what checks or unchecks it.
     */
    private fun RecyclerView.check(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun DeleteFileActivity.pressDeleteAndConfirm(done: () -> Boolean = { isFinishing }) {
        findViewById<android.view.View>(R.id.mbDeleteActDeleteFile)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil(done)
    }

    @Test
    fun deletesExactlyTheTwoCheckedFilesAndReturnsOk() {
        val files = makeBackupFiles()
        val (activity, list) = openMessageFiles()
        val rows = list.adapter as DeleteFileAdapter
        for (name in listOf("sms_1.xml", "sms_3.xml")) {
            // Positions are found by title, since the order in which the files are listed is not
            // assumed.
            list.check((0 until rows.itemCount).single { rows.getItem(it)!!.title == name })
        }

        activity.pressDeleteAndConfirm()

        // Only the middle file, sms_2.xml, may remain.
        assertEquals(listOf(false, true, false), files.map { it.exists() })
        assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aCheckedFileStaysCheckedForDeleteWhenTheRowsAreBoundAgain() {
        val files = makeBackupFiles()
        val (activity, list) = openMessageFiles()
        list.check(1)
        // As scrolling does: every row is bound again
        list.adapter!!.notifyDataSetChanged()
        list.laidOut()

        activity.pressDeleteAndConfirm()

        // Exactly one missing file shows that rebinding neither dropped the check nor checked
        // other rows.
        assertEquals(1, files.count { !it.exists() })
    }

    @Test
    fun aCheckedFileThatCannotBeDeletedIsReportedAndTheScreenStays() {
        val files = makeBackupFiles()
        val (activity, list) = openMessageFiles()
        list.check(1)
        // Removed by another app after the listing, so deleting it fails
        files.forEach { it.delete() }

        // The wait ends on either a finish or the error toast, so a wrong outcome fails the
        // asserts below instead of leaving the test waiting for a finish that never comes.
        val failed = app.getString(R.string.something_wrong)
        activity.pressDeleteAndConfirm { activity.isFinishing || ShadowToast.getTextOfLatestToast() == failed }

        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
