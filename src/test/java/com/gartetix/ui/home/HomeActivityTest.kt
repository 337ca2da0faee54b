/*
 * Robolectric tests for the home screen, each starting it fresh through createIntent with or
 * without the update banner. They cover the storage bar, fed by shadowed StatFs figures for
 * external storage, and the cards that open other screens once their permissions are granted. They
 * also cover the update banner's two buttons, the options menu, and what the back button does for
 * each pair of stored preferences. Preferences changed between steps through AppPreferences are
 * read again on the next back press.
 */
package com.gartetix.ui.home

import com.gartetix.resetAppAfterTest
import android.Manifest.permission.GET_ACCOUNTS
import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.READ_SMS
import android.Manifest.permission.WRITE_CALENDAR
import android.Manifest.permission.WRITE_CALL_LOG
import android.Manifest.permission.WRITE_CONTACTS
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.AppUtils
import com.android.cts.allbackup.R
import com.gartetix.customview.Banner
import com.gartetix.ui.activity.MySettingsActivity
import com.gartetix.ui.applications.AppsMainActivity
import com.gartetix.ui.innerhome.InnerHomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * updateRequired goes into the start intent; only the banner test sets it.
     */
    private fun home(updateRequired: Boolean = false) = Robolectric.buildActivity(
        HomeActivity::class.java, HomeActivity.createIntent(RuntimeEnvironment.getApplication(), updateRequired)
    ).setup().get()

    @Test
    fun storageBarShowsTheInternalStorage() {
        // 100 blocks of 4096 bytes, 25 of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25)
        val home = home()
        shadowOf(Looper.getMainLooper()).idle()
        // Used share in percent: (100 - 25) / 100 blocks gives 75.
        assertEquals(75, home.findViewById<ProgressBar>(R.id.pbInternalStorage)!!.progress)
        // Used is 75 * 4096 = 307,200 bytes and total is 100 * 4096 = 409,600 bytes, both passed
        // through the app's own formatter.
        val size = String.format(home.getString(R.string.str_storage_size_val), AppUtils.formatFileSize(75 * 4096L), AppUtils.formatFileSize(100 * 4096L))
        assertEquals(size, home.findViewById<TextView>(R.id.tvInternalStorage)!!.text.toString())
        // With no SD card stats, the SD card section stays hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.clSDViewActHome)!!.visibility)
    }

    @Test
    fun eachCardOpensItsScreenOnceItsPermissionsAreGranted() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val home = home()
        // The apps card is checked first, before any permission is granted or denied.
        home.findViewById<View>(R.id.cardApps)!!.performClick()
        assertEquals(AppsMainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        val contacts = arrayOf(WRITE_CONTACTS, READ_CONTACTS, READ_PHONE_STATE)
        // Each card is paired with the flag the next screen should get and the permissions it
        // needs; the contact permissions are shared by the backup and settings cards.
        val cards = listOf(
            Triple(R.id.cardBackup, AppConstants.oneValue, contacts + GET_ACCOUNTS),
            Triple(R.id.cardRestore, AppConstants.twoValue, arrayOf(READ_SMS, READ_CONTACTS)),
            Triple(R.id.cardSettings, AppConstants.threeValue, contacts + arrayOf(WRITE_CALL_LOG, READ_CALL_LOG)),
            Triple(R.id.cardCategory, AppConstants.fourValue, arrayOf(WRITE_CALENDAR, READ_CALENDAR))
        )
        for ((card, type, permissions) in cards) {
            // Only this card's permissions are granted
            app.denyPermissions(*cards.flatMap { it.third.toList() }.toTypedArray())
            app.grantPermissions(*permissions)
            home.findViewById<View>(card)!!.performClick()
            val next = shadowOf(home).nextStartedActivity
            assertEquals(InnerHomeActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getBundleExtra(AppConstants.bundleKey)!!.getInt(AppConstants.flagKey))
        }
    }

    @Test
    fun updateBannerLaterHidesItAndUpdateOpensTheStore() {
        val home = home(updateRequired = true)
        // Advances the main clock by one second so the banner, which is not shown at once, becomes
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val banner = home.findViewById<Banner>(R.id.update_banner)!!
        assertEquals(View.VISIBLE, banner.visibility)
        banner.findViewById<View>(R.id.btnLeftBanner)!!.performClick()
        assertEquals(View.GONE, banner.visibility)
        // The later button only hides the banner and starts nothing.
        assertNull(shadowOf(home).nextStartedActivity)

        // Shows the banner again so the update button can be tapped.
        banner.showBanner()
        banner.findViewById<View>(R.id.btnRightBanner)!!.performClick()
        assertEquals(View.GONE, banner.visibility)
        // The update button hides the banner and opens the store page for this package.
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun menuRemoveAdsStaysUnpaidAndSettingsOpensTheSettings() {
        val home = home()
        shadowOf(home).clickMenuItem(R.id.action_remove_ads)
        // Choosing remove ads leaves the purchase flag false and starts no activity.
        assertFalse(AppPreferences(home).isAddRemovePurchased)
        assertNull(shadowOf(home).nextStartedActivity)
        shadowOf(home).clickMenuItem(R.id.action_settings)
        assertEquals(MySettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun backShowsTheRateDialogAfterARestoreElseTheExitDialogOrExitsWithAdsRemoved() {
        val home = home()
        home.onBackPressed()
        // With no restore done, back shows the dialog holding allConverterLayout.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.allConverterLayout))

        // After a completed restore, back shows the rate dialog, read from its standard message
        // view.
        AppPreferences(home).isRestoreComplete = true
        home.onBackPressed()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals(home.getString(R.string.summary_rate_app), message.text.toString())

        AppPreferences(home).isRestoreComplete = false
        // With no restore pending and ads removed, back shows no dialog and finishes the screen.
        AppPreferences(home).isAddRemovePurchased = true
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
