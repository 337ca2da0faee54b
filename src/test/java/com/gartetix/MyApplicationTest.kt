/*
 * Checks that the application Robolectric builds from the manifest registers itself and starts
 * Koin. Every type in the list must then resolve from the global Koin container, and so must the
 * SharedPreferences named setting_pref. Because resetAppAfterTest stops Koin after each test, this
 * runs against the Koin started by this test's own application.
 */
package com.gartetix

import android.app.NotificationManager
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import app.backup.events.InnerHomeViewModel
import app.backup.workers.BackupViewModel
import app.browse.BrowseViewModel
import app.drive.DriveViewModel
import app.home.HomeViewModel
import app.message.MessageViewModel
import app.simcontacts.ContactViewModel
import calendar.CalendarViewModel
import calllogs.CallLogsViewModel
import splash.SplashViewModel
import ui.applications.AppsViewModel
import ui.applications.ArchivedViewModel
import ui.backup.ViewBackupViewModel
import app.contacts.ApkExporter
import app.contacts.AppPreferences
import app.contacts.CalendarHelper
import app.contacts.CallHistoryHelper
import app.contacts.ContactHelper
import app.contacts.ContactRepository
import app.contacts.FlowProvider
import app.contacts.MsgHelper
import app.contacts.SmsPreferences
import app.contacts.VcfExporter
import app.contacts.VcfImporter
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun manifestApplicationStartsKoinAndEveryDefinitionResolves() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // getInstance must return the very object Robolectric created, not a second instance.
        assertSame(app, MyApplication.getInstance())
        // GlobalContext holds the Koin started during application creation; without it running,
        // get here throws.
        val koin = GlobalContext.get()
        listOf(
            SharedPreferences::class, AppPreferences::class, Resources::class, Gson::class,
            FirebaseRemoteConfig::class, FirebaseCrashlytics::class, SmsPreferences::class,
            ContactRepository::class, MsgHelper::class, CallHistoryHelper::class, CalendarHelper::class,
            ApkExporter::class, VcfExporter::class, VcfImporter::class, ContactHelper::class,
            GoogleSignInOptions::class, NotificationManager::class, ConnectivityManager::class,
            BillingClient.Builder::class, FirebaseAnalytics::class, FlowProvider::class,
            BackupViewModel::class, SplashViewModel::class, HomeViewModel::class, InnerHomeViewModel::class,
            MessageViewModel::class, CallLogsViewModel::class, CalendarViewModel::class, ContactViewModel::class,
            BrowseViewModel::class, DriveViewModel::class, ViewBackupViewModel::class, AppsViewModel::class,
            ArchivedViewModel::class
        ).forEach {
            // The list mixes KClass types, so each is cast to KClass<Any> and resolved with no
            // qualifier and no parameters; the class's simple name labels a failing entry.
            @Suppress("UNCHECKED_CAST")
            assertNotNull(it.simpleName, koin.get<Any>(it as KClass<Any>, null, null))
        }
        // The named definition is resolved on its own, apart from the unnamed SharedPreferences in
        // the list above.
        assertNotNull(koin.get<SharedPreferences>(named("setting_pref")))
    }
}
