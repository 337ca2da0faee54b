/*
 * Decides whether the installed app is older than a version published in Firebase Remote Config
 * and reports the outcome to an UpdateListener. The builder collects a context and a listener, and
 * buildAndCheck creates the checker and runs check at once. check reads the remote version string
 * and the force flag, then compares the parsed remote version with the installed versionName. Each
 * run calls exactly one listener method.
 */
package app.contacts

import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class UpdateChecker(private val context: Context, private val onUpdateNeededListener: UpdateListener) {
    interface UpdateListener {
        fun onUpToDate()
        fun onUpdateNeeded(forceUpdate: Boolean)
    }

    companion object {
        private val tag: String = UpdateChecker::class.java.simpleName
        val keyForceUpdateRequired = "force_update_required"
        val KEY_CURRENT_VERSION = "force_update_version"

        fun builder(context: Context): UpdateCheckerBuilder {
            return UpdateCheckerBuilder(context)
        }
    }

    /**
     * Check if app update required
     */
    fun check() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val appPreferences = AppPreferences(context)
        val firebaseVersionRemote = remoteConfig.getString(KEY_CURRENT_VERSION)
        val forceUpdateRequired = remoteConfig.getBoolean(keyForceUpdateRequired)
        // A remote version that Version cannot parse is stored as Crashlytics custom keys together
        // with the force flag, then logged and treated as no version, which leads to onUpToDate.
        val firebaseVersion: Version? = try {
            Version(firebaseVersionRemote)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().setCustomKey("firebaseVersion", firebaseVersionRemote)
            FirebaseCrashlytics.getInstance().setCustomKey("firebaseForceUpdate", forceUpdateRequired)
            LogHelper.logException("ForceUpCheck", e)
            null
        }
        val currentVersion = Version(getAppVersion(context))
        // An update is reported only when compareTo returns exactly 1; equal versions or any other
        // result go to onUpToDate, and forceUpdateRequired is passed on unchanged.
        if (firebaseVersion != null && firebaseVersion.compareTo(currentVersion) == 1) {
            onUpdateNeededListener.onUpdateNeeded(forceUpdateRequired)
        } else {
            onUpdateNeededListener.onUpToDate()
        }
    }

    class UpdateCheckerBuilder(private val context: Context) {
        private var listener: UpdateListener? = null

        fun listener(onUpdateNeededListener: UpdateListener): UpdateCheckerBuilder {
            listener = onUpdateNeededListener
            return this
        }

        fun build(): UpdateChecker {
            // listener must be set before build, since the non-null assertion throws while it is
            // still null.
            return UpdateChecker(context, listener!!)
        }

        fun buildAndCheck(): UpdateChecker {
            val updateChecker = build()
            updateChecker.check()
            return updateChecker
        }
    }

    private fun getAppVersion(context: Context): String {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val version = packageInfo.versionName
            // Letters and hyphens are stripped so Version sees only digits and separators, e.g.
            // "2.3.1-beta" becomes "2.3.1"; an unknown package name yields an empty string
            // instead.
            version!!.replace("[a-zA-Z]|-".toRegex(), "")
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.logError(tag, e.message)
            ""
        }
    }
}
