package com.gartetix

import androidx.core.content.FileProvider
import com.gartetix.databases.ContactsDatabase
import installer.AppInstaller
import org.koin.core.context.stopKoin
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
}
