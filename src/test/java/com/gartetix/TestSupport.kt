package com.gartetix

import android.Manifest
import android.os.Looper
import androidx.core.app.JobIntentService
import androidx.core.content.FileProvider
import com.gartetix.databases.ContactsDatabase
import installer.AppInstaller
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric runs the tests in one process but gives each its own MyApplication and its own
 * folders: Koin and what the app and its libraries keep in statics from the last test go.
 */
fun resetAppAfterTest() {
    stopKoin()
    ContactsDatabase::class.java.getDeclaredField("db").apply {
        isAccessible = true
        (get(null) as ContactsDatabase?)?.close()
        set(null, null)
    }
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    ReflectionHelpers.setStaticField(AppInstaller::class.java, "instance", null)
    ReflectionHelpers.getStaticField<HashMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()
}

/** Lets work on other dispatchers post its results and the main looper deliver them, until [condition] holds. */
fun waitUntil(condition: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    fail("condition not met")
}

/** Storage permissions, with the primary volume Environment.isExternalStorageManager looks at. */
fun grantStorage() {
    ShadowEnvironment.addExternalDir("emulated/0")
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
