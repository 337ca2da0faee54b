package com.gartetix.ui.splash

import com.gartetix.resetAppAfterTest
import android.content.Intent
import android.os.Looper
import com.gartetix.ui.activity.IntroActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun firstRunGoesFromSplashToTheIntro() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Play Core answers on its own thread (no store here), then the view model waits 2 s
        var next: Intent? = null
        repeat(100) {
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                Thread.sleep(100)
                next = shadowOf(splash).nextStartedActivity
            }
        }
        assertEquals(IntroActivity::class.java.name, next!!.component!!.className)
    }
}
