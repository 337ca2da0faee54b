/*
 * Stores the default SMS package and a flag marking that its change was seen, in the app's default
 * shared preferences.
 */
package app.contacts

import android.content.Context
import androidx.preference.PreferenceManager

class SmsPreferences(context: Context) {
    /**
     * The application context keeps this object from holding an activity.
     */
    private val context = context.applicationContext

    private val prefs = PreferenceManager.getDefaultSharedPreferences(
        this.context,
    )

    /**
     * Null until a package has been set. Setting commits synchronously.
     */
    var defaultSmsPackage: String?
        get() = prefs.getString(SmsPreferenceKey.SMS_DEFAULT_PACKAGE.key, null)
        set(smsPackage) {
            prefs
                .edit()
                .putString(SmsPreferenceKey.SMS_DEFAULT_PACKAGE.key, smsPackage)
                .commit()
        }

    /**
     * Checks that the key exists, not its value, so any stored Boolean counts as seen.
     */
    fun isSmsChangeSeen() = prefs.contains(SmsPreferenceKey.SMS_DEFAULT_PACKAGE_CHANGE_SEEN.key)

    /**
     * Returns the Boolean from commit, which writes synchronously.
     */
    fun markSmsChangeSeen() =
        prefs.edit().putBoolean(SmsPreferenceKey.SMS_DEFAULT_PACKAGE_CHANGE_SEEN.key, true).commit()

    enum class SmsPreferenceKey(val key: String) {
        SMS_DEFAULT_PACKAGE("sms_default_package"),
        SMS_DEFAULT_PACKAGE_CHANGE_SEEN("sms_default_package_change_seen");
    }

    companion object {

        private const val ERROR = "error"
    }
}
