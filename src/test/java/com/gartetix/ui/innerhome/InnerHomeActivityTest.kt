/*
 * Checks where each card of the inner home dashboard leads. The test builds InnerHomeActivity for
 * a type number through its createIntent, clicks a card view and reads the intent it started from
 * Robolectric's shadow. The helpers dashboard, click and type are chained in each test: build,
 * then click, then inspect the component class and the type stored in the bundle extra. The last
 * test also sends a picked file back as an activity result and follows the second screen that
 * result opens.
 */
package com.gartetix.ui.innerhome

import com.gartetix.resetAppAfterTest
import android.app.Activity
import android.content.Intent
import android.view.View
import app.contacts.AppConstants
import com.android.cts.allbackup.R
import com.gartetix.ui.backups.ViewBackupsActivity
import com.gartetix.ui.browse.BrowseFileActivity
import com.gartetix.ui.browse.DeleteFileActivity
import com.gartetix.ui.calendar.CalendarsActivity
import com.gartetix.ui.callhistory.CallLogsActivity
import com.gartetix.ui.contact.ContactsActivity
import com.gartetix.ui.message.MsgsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InnerHomeActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * setup() runs the activity through create, start and resume, so the card views exist and
     * their listeners are attached before any click.
     */
    private fun dashboard(homeCard: Int) = Robolectric.buildActivity(
        InnerHomeActivity::class.java, InnerHomeActivity.createIntent(RuntimeEnvironment.getApplication(), homeCard)
    ).setup().get()

    private fun Activity.click(card: Int): Intent {
        // The !! fails the test if the layout has no such card; nextStartedActivity is null when
        // the click started nothing, and the caller's component!! then fails.
        findViewById<View>(card)!!.performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The type flag sits inside the bundle extra stored under bundleKey, not in a top-level extra.
     */
    private fun Intent.type() = getBundleExtra(AppConstants.bundleKey)!!.getInt(AppConstants.flagKey)

    @Test
    fun listCardOpensTheListScreenOfTheType() {
        // The list order must match the type numbers: index 0 is built with type 1, so
        // ContactsActivity is expected for 1 and CalendarsActivity for 4.
        val lists = listOf(ContactsActivity::class.java, MsgsActivity::class.java, CallLogsActivity::class.java, CalendarsActivity::class.java)
        lists.forEachIndexed { i, list ->
            assertEquals(list.name, dashboard(i + 1).click(R.id.CVListDataActInnerHome).component!!.className)
        }
    }

    @Test
    fun restoreViewBackupAndCloudCardsPickABackupFileOfTheType() {
        val dashboard = dashboard(AppConstants.twoValue)
        // All three cards are clicked on one dashboard; nextStartedActivity removes the intent it
        // returns, so each pass reads only the intent its own card started.
        for (card in listOf(R.id.CVRestoreActInnerHome, R.id.CVViewBackupActInnerHome, R.id.CVCloudActInnerHome)) {
            val pick = dashboard.click(card)
            assertEquals(BrowseFileActivity::class.java.name, pick.component!!.className)
            assertEquals(AppConstants.smsType, pick.type())
        }
    }

    @Test
    fun aPickedBackupOpensViewBackupsAndDeleteOpensTheDeleteScreen() {
        val dashboard = dashboard(AppConstants.threeValue)
        val pick = dashboard.click(R.id.CVViewBackupActInnerHome)
        val file = "/sdcard/AllBackup/CallLog/calls.xml"
        // receiveResult hands RESULT_OK with the file path to the dashboard as the answer to the
        // pick intent, which must be the same intent object the dashboard started.
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra(AppConstants.browseFilePathKey, file))
        val view = shadowOf(dashboard).nextStartedActivity
        assertEquals(ViewBackupsActivity::class.java.name, view.component!!.className)
        assertEquals(file, view.getBundleExtra(AppConstants.bundleKey)!!.getString(AppConstants.viewFilePathKey))

        // The delete card is checked on the same dashboard after the result was handled, and must
        // carry callLogType for the dashboard built with threeValue.
        val delete = dashboard.click(R.id.CVDeleteActInnerHome)
        assertEquals(DeleteFileActivity::class.java.name, delete.component!!.className)
        assertEquals(AppConstants.callLogType, delete.type())
    }
}
