/*
 * Checks that on a device whose maker is Xiaomi, the splash screen sends a user who is already
 * past the intro to MiuiActivity, and only once. The close button there asks for confirmation
 * before it opens HomeActivity and finishes. screenAfterSplash runs the splash until it starts a
 * screen and returns that intent, and it is called twice so the second run can show that home now
 * comes directly.
 */
package com.gartetix.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.contacts.AppPreferences
import com.android.cts.allbackup.R
import com.gartetix.ui.home.HomeActivity
import com.gartetix.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.gartetix.resetAppAfterTest
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MiuiActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /** The screen Splash opens once Play Core has answered (on its own thread) and 2 s passed. */
    private fun screenAfterSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each round moves the main looper's clock on by a second to cover the delay, then sleeps
        // in real time so the other thread can answer; the return inside let leaves
        // screenAfterSplash with the first intent found.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shadowOf(splash).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        error("Splash opened no screen")
    }

    @Test
    fun onXiaomiTheWarningShowsOnceAfterTheIntroAndCloseAsksThenGoesHome() {
        ShadowBuild.setManufacturer("Xiaomi")
        // Set before the splash is built, so the run starts from a user who has finished the
        // intro.
        AppPreferences(RuntimeEnvironment.getApplication()).setIntroShown(true)
        val warning = screenAfterSplash()
        assertEquals(MiuiActivity::class.java.name, warning.component!!.className)

        val miui = Robolectric.buildActivity(MiuiActivity::class.java, warning).setup().get()
        miui.findViewById<View>(R.id.btnClose)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs any work the dialog's positive button queued before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(miui).nextStartedActivity.component!!.className)
        assertTrue(miui.isFinishing)

        // A second splash run in the same test shows the warning is not offered again once it has
        // been closed.
        assertEquals(HomeActivity::class.java.name, screenAfterSplash().component!!.className)
    }
}
