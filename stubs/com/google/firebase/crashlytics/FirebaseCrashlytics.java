// Stand-in for Firebase Crashlytics, which no registry serves here: nothing is sent anywhere; the
// custom keys and exceptions it is given are kept in memory and written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per process, as with the real library.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    /** The last value given for each key. */
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    private final List<Throwable> recordedExceptions = new ArrayList<>();

    private final List<String> logs = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** A null throwable is ignored, as the real library does. */
    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        recordedExceptions.add(throwable);
        Log.i(TAG, "Recorded exception", throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "Custom key " + key + ": " + value);
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, boolean value) {
        setCustomKey(key, Boolean.toString(value));
    }
}
