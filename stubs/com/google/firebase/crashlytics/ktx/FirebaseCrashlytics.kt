// Stand-in for the Kotlin extensions of Firebase Crashlytics (crashlytics-ktx), which no registry
// serves here: setCustomKeys hands each key to the FirebaseCrashlytics stand-in.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sets every key that [init] names on this instance.
 */
fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {

    fun key(key: String, value: Boolean) = crashlytics.setCustomKey(key, value)

    fun key(key: String, value: String) = crashlytics.setCustomKey(key, value)
}
