/*
 * Checks that pressing the intro's start button records the intro as shown in AppPreferences,
 * starts HomeActivity and finishes the intro screen.
 */
package com.gartetix.ui.activity

import com.gartetix.resetAppAfterTest
import app.contacts.AppPreferences
import com.android.cts.allbackup.R
import com.gartetix.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun leavingTheIntroMarksItShownAndOpensHome() {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // start button can be clicked.
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<android.view.View>(R.id.btnStartIntro)!!.performClick()
        assertTrue(AppPreferences(intro).isIntroShown)
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }
}
