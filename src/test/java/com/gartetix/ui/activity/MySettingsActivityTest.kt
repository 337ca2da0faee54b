/*
 * Drives the settings fragment of MySettingsActivity through its preferences and checks their
 * effects: opening the folder browser, switching night mode, signing out of Drive, rebuilding the
 * task for a language and scheduling backup work. The activity and its fragment are built lazily
 * on first use in each test, and pref and choose reach preferences by their string-resource keys.
 * Three @After hooks undo global state: the app's folders, the WorkManager delegate and the
 * signed-in account.
 */
package com.gartetix.ui.activity

import com.gartetix.resetAppAfterTest
import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.ThemePreferences
import com.android.cts.allbackup.R
import com.gartetix.ui.browse.BrowseFolderActivity
import com.gartetix.ui.home.HomeActivity
import com.gartetix.workers.CalendarBackupWorker
import com.gartetix.workers.CallLogBackupWorker
import com.gartetix.workers.ContactBackupWorker
import com.gartetix.workers.SMSBackupWorker
import com.gartetix.workers.installTestWorkManager
import org.junit.After
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MySettingsActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * Clearing the delegate keeps the test WorkManager installed by a test from reaching the next
     * one.
     */
    @After
    fun dropTestWorkManager() = WorkManagerImpl.setDelegate(null)

    /**
     * GoogleSignIn keeps the last account outside the activity, so it is cleared after each test.
     */
    @After
    fun signOut() = GoogleSignIn.setLastSignedInAccount(null)

    /**
     * Lazy, so a test can set state first, such as the signed-in account, before the activity and
     * its summaries are created.
     */
    private val activity by lazy {
        Robolectric.buildActivity(MySettingsActivity::class.java,
            MySettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
    }
    private val fragment by lazy {
        activity.supportFragmentManager.findFragmentById(R.id.content_frame) as MySettingsActivity.SettingsFragment
    }

    /**
     * The key is the string behind the resource id; the !! makes a missing preference fail the
     * test at once.
     */
    private fun <T : Preference> pref(key: Int): T = fragment.findPreference<T>(activity.getString(key))!!

    // What the list's dialog does when an entry is picked
    private fun choose(key: Int, value: String) = pref<ListPreference>(key).run { if (callChangeListener(value)) this.value = value }

    @Test
    fun folderPreferenceOpensTheFolderBrowserWithItsType() {
        pref<Preference>(R.string.con_key).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BrowseFolderActivity::class.java.name, started.component!!.className)
        // The type travels as the int under flagKey inside the bundle extra, the same shape
        // BrowseFolderActivityTest builds by hand.
        assertEquals(AppConstants.contactsType, started.getBundleExtra(AppConstants.bundleKey)!!.getInt(AppConstants.flagKey))
    }

    @Test
    fun themeChoiceChangesTheNightModeAndIsKept() {
        choose(R.string.key_theme_new, "1")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(1, ThemePreferences(activity).isDarkTheme)
    }

    @Test
    fun driveSignOutShowsTheAccountsEmailAndSignsOut() {
        GoogleSignIn.setLastSignedInAccount(GoogleSignInAccount("ann@example.com", null))
        val signOut = pref<Preference>(R.string.key_drive_signout)
        // Only the end is checked: a space followed by the account's email.
        assertTrue(signOut.summary.toString().endsWith(" ann@example.com"))
        signOut.performClick()
        // Sign-out finishes through the main looper, so it is idled before the account, summary
        // and enabled state are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertEquals(activity.getString(R.string.str_google_drive_sign_out_summary), signOut.summary.toString())
        assertFalse(signOut.isEnabled)
    }

    /**
     * Robolectric records the activities started one by one or with startActivities, but not those
     * TaskStackBuilder starts through startActivitiesAsUser: this records those the same way.
     */
    @Implements(Instrumentation::class)
    class StackRecordingInstrumentation : ShadowInstrumentation() {
        @Implementation
        protected fun execStartActivitiesAsUser(who: Context, contextThread: IBinder?, token: IBinder?, target: Activity?,
                                                intents: Array<Intent>, options: Bundle?, userId: Int): Int {
            // Handing the intents to execStartActivities puts them in the same started-activity
            // queue the test drains; 0 is returned as the start result.
            execStartActivities(who, contextThread, token, target, intents, options)
            return 0
        }
    }

    @Test
    @Config(shadows = [StackRecordingInstrumentation::class])
    fun languageChoiceIsKeptAndRebuildsTheTaskHomeThenSettings() {
        // Idling lets the restart that the language change queues run before the started
        // activities are read.
        choose(R.string.key_change_lang, "en")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", AppPreferences(activity).appLang)
        // generateSequence calls nextStartedActivity until it returns null, which drains every
        // recorded start; only the set of screens is compared, not their order.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertEquals(setOf(HomeActivity::class.java.name, MySettingsActivity::class.java.name),
            started.map { it.component!!.className }.toSet())
        val home = started.single { it.component!!.className == HomeActivity::class.java.name }
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TASK, so the old task is cleared rather
        // than added to.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    /** A schedule list: its key, its unique work and worker, and the time of day the run is due. */
    private data class Schedule(val key: Int, val work: String, val worker: Class<*>, val hour: Int, val minute: Int)

    @Test
    fun choosingAScheduleEnqueuesTheTypesWorkAndPositionZeroCancelsIt() {
        /**
         * Installed before any schedule is chosen, so the enqueued work lands in a WorkManager
         * whose database this test can read.
         */
        val workManager = installTestWorkManager(activity.application)
        val levels = AppConstants.ApiLevels
        /**
         * The types are checked one after another on the same activity, choosing "2" and then "0",
         * so each type's work is cancelled before the next is enqueued.
         */
        listOf(Schedule(R.string.key_number_schedule_contact_backup, "TagContactBackupWorker", ContactBackupWorker::class.java, levels.level14, levels.level16),
            Schedule(R.string.key_number_schedule_sms_backup, "TagSMSBackupWorker", SMSBackupWorker::class.java, levels.level20, levels.level22),
            Schedule(R.string.key_number_schedule_call_log_backup, "TagCallLogBackupWorker", CallLogBackupWorker::class.java, levels.level8, levels.level10),
            Schedule(R.string.key_number_schedule_calendar_backup, "TagCalendarBackupWorker", CalendarBackupWorker::class.java, levels.level2, levels.level4)
        ).forEach { (key, work, worker, hour, minute) ->
            choose(key, "2")
            // single() also asserts that the unique work has exactly one entry.
            val enqueued = workManager.getWorkInfosForUniqueWork(work).get().single()
            assertEquals(WorkInfo.State.ENQUEUED, enqueued.state)
            assertTrue(worker.name in enqueued.tags)
            // The run is due at the type's next time of day
            val due = workManager.workDatabase.workSpecDao().getWorkSpec(enqueued.id.toString())!!.calculateNextRunTime()
            assertTrue(due > System.currentTimeMillis())
            val at = Calendar.getInstance().apply { timeInMillis = due }
            assertEquals(listOf(hour, minute), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
            // After "0" the unique work is still listed, in state CANCELLED, so single() still
            // finds one entry.
            choose(key, "0")
            assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork(work).get().single().state)
        }
    }
}
