/*
 * Checks the file picker BrowseFileActivity on the contacts folder under AllBackup. It lists a
 * parent row, the subfolder and the contacts files, returns a picked file together with its
 * folder, refuses an empty file, and moves into a folder and back out. Each test writes the files
 * in makeBackupFiles, opens the picker, waits until the adapter has rows, and lays the list out so
 * that rows have views to click.
 */
package com.gartetix.ui.browse

import com.gartetix.grantStorage
import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.app.Activity
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FileListAdapter
import app.contacts.AppConstants
import com.android.cts.allbackup.R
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Rows of a list laid out at phone size, so each row has its view (and its click listener). */
internal fun RecyclerView.laidOut(): RecyclerView = apply {
    // Exact specs of 1080 by 4000 pixels leave room for every row in these folders, so
    // findViewHolderForAdapterPosition finds a holder at each position.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
}

@RunWith(RobolectricTestRunner::class)
class BrowseFileActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication()
    private val contactsDir = File(Environment.getExternalStorageDirectory(), "AllBackup/Contacts")

    @Before
    fun makeBackupFiles() {
        // Storage access is granted first, so the picker can list the files written below.
        grantStorage()
        File(contactsDir, "Old").mkdirs()
        File(contactsDir, "Old/older.vcf").writeText("BEGIN:VCARD\nEND:VCARD\n")
        File(contactsDir, "contacts.vcf").writeText("BEGIN:VCARD\nFN:Ann\nEND:VCARD\n")
        // sms.xml sits in the folder but does not appear in the expected listing.
        File(contactsDir, "sms.xml").writeText("<smses/>")
        File(contactsDir, "empty.vcf").createNewFile()
    }

    private fun openContactsPicker(): Pair<BrowseFileActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(BrowseFileActivity::class.java,
            BrowseFileActivity.createIntent(app, AppConstants.contactsType)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvBrowseFile)!!
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return activity to list.laidOut()
    }

    /**
     * Names are read from the adapter, not from views, so rows that have not been laid out are
     * read too.
     */
    private fun RecyclerView.names() = (adapter as FileListAdapter).let { rows -> (0 until rows.itemCount).map { rows.getItem(it).name } }

    /**
     * The list is laid out again before the click because an earlier click may have changed the
     * rows; a missing name gives indexOf -1, which makes the !! fail.
     */
    private fun RecyclerView.click(name: String) =
        laidOut().findViewHolderForAdapterPosition(names().indexOf(name))!!.itemView.performClick()

    @Test
    fun listsTheTypesFoldersAndFilesAndReturnsThePickedFile() {
        val (activity, list) = openContactsPicker()
        val names = list.names()
        // The first two rows keep their place, the "..." parent row and then the folder, while the
        // files are compared sorted because their order is not checked.
        assertEquals(listOf("...", "Old", "contacts.vcf", "empty.vcf"), names.take(2) + names.drop(2).sorted())
        // Row 1 is the Old folder, and its count shows its single file.
        assertEquals("1 item", (list.adapter as FileListAdapter).getItem(1).number)

        list.click("contacts.vcf")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(File(contactsDir, "contacts.vcf").path, result.getStringExtra(AppConstants.browseFilePathKey))
        assertEquals(contactsDir.path, result.getStringExtra(AppConstants.currentDirKey))
    }

    @Test
    fun anEmptyFileIsRefusedWithItsToast() {
        val (activity, list) = openContactsPicker()
        list.click("empty.vcf")
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.str_selected_file_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goingIntoAFolderAndBackListsEachFolderOnlyOnce() {
        val (_, list) = openContactsPicker()
        list.click("Old")
        waitUntil { "older.vcf" in list.names() }
        assertEquals(listOf("...", "older.vcf"), list.names())
        list.click("...")
        waitUntil { "contacts.vcf" in list.names() }
        assertEquals(4, list.names().size)
    }
}
