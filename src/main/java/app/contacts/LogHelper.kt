/*
 * Writes failures both to the Android log under the given tag and to Crashlytics, and ignores a
 * null exception or text entirely. For exceptions, the log gets the full stack trace. Crashlytics
 * receives the exception wrapped in a new Exception, so the recorded top frames point at the
 * logging call and the original becomes its cause.
 */
package app.contacts

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.PrintWriter
import java.io.StringWriter

object LogHelper {
    fun logException(tag: String?, ex: Exception?) {
        val sw = StringWriter()
        if (ex != null) {
            ex.printStackTrace(PrintWriter(sw))
            Log.e(tag, sw.toString())
            FirebaseCrashlytics.getInstance().recordException(Exception(ex))
        }
    }

    fun logError(tag: String?, text: String?) {
        if (text != null) {
            Log.e(tag, text)
            FirebaseCrashlytics.getInstance().recordException(Exception(text))
        }
    }

    fun logThrowable(tag: String?, ex: Throwable?) {
        val sw = StringWriter()
        if (ex != null) {
            ex.printStackTrace(PrintWriter(sw))
            Log.e(tag, sw.toString())
            FirebaseCrashlytics.getInstance().recordException(Exception(ex))
        }
    }
}
