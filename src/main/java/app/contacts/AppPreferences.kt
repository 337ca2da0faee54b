package app.contacts

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps one SharedPreferences file named PREF_NAME. Every setter writes through one shared editor
 * and commits synchronously.
 */
class AppPreferences constructor(context: Context) {

    /** MODE_PRIVATE  */
    private var privateMode: Int = 0

    /** The Pref.  */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, privateMode)

    /** the editor  */
    private val editor: SharedPreferences.Editor = prefs.edit()

    /**
     * the app language.
     *
     * @return the app language
     */
    val appLang: String
        get() {
            // Falls back to "0" when no language is stored. Putting a null string removes the key,
            // so with a non-null default this read cannot return null.
            return prefs.getString(KEY_APP_LANG, "0")!!
        }

    /**
     * @return the base Sd Path
     */
    val baseSdPath: String
        get() {
            // An empty string means no path has been stored.
            return prefs.getString(KEY_BASE_SD_PATH, "")!!
        }

    /**
     * @return the filter type
     */
    var filterType: Int
        get() {
            // The int getters here (filter type, sort order, sort type) all read 0 until a value
            // is set.
            return prefs.getInt(KEY_FILTER_TYPE, 0)
        }
        set(filterType) {
            editor.putInt(KEY_FILTER_TYPE, filterType)
            editor.commit()
        }

    /**
     * the stored uri.
     *
     * @return the uri
     */
    var prefUri: String?
        get() {
            // Null until set. Setting null removes the key, so this reads null again
            // afterwards.
            return prefs.getString(KEY_PREF_URI, null)
        }
        set(uri) {
            editor.putString(KEY_PREF_URI, uri)
            editor.commit()
        }

    /**
     * the sort order.
     *
     * @return the sort order value
     */
    var sortOrder: Int
        get() {
            return prefs.getInt(KEY_SORT_ORDER, 0)
        }
        set(sortOrder) {
            editor.putInt(KEY_SORT_ORDER, sortOrder)
            editor.commit()
        }

    /**
     * the sort type.
     *
     * @return the sort type value
     */
    var sortType: Int
        get() {
            return prefs.getInt(KEY_SORT_TYPE, 0)
        }
        set(sortType) {
            editor.putInt(KEY_SORT_TYPE, sortType)
            editor.commit()
        }

    /**
     * Checks if AddRemovePurchased.
     *
     * @return the User Status
     */
    var isAddRemovePurchased: Boolean
        get() {
            // The flags here read false until their setter stores true.
            return prefs.getBoolean(KEY_ADD_REMOVE_PURCHASED, false)
        }
        set(purchased) {
            editor.putBoolean(KEY_ADD_REMOVE_PURCHASED, purchased)
            // commit() blocks the calling thread until the file is written. The same holds for
            // every setter here.
            editor.commit()
        }

    /**
     * Checks if Intro Shown.
     *
     * @return the User Status
     */
    val isIntroShown: Boolean
        get() {
            return prefs.getBoolean(KEY_INTRO_SHOWN, false)
        }

    /**
     * Checks if is Miui Warning Shown.
     *
     * @return the User Status
     */
    var isMiuiWarningShown: Boolean
        get() {
            return prefs.getBoolean(KEY_MIUI_WARNING_SHOWN, false)
        }
        set(isShown) {
            editor.putBoolean(KEY_MIUI_WARNING_SHOWN, isShown)
            editor.commit()
        }

    /**
     * Checks if is RateDialogNeverShow.
     *
     * @return the Rate Never Pref
     */
    var isRateDialogNeverShow: Boolean
        get() {
            return prefs.getBoolean(KEY_RATE_DIALOG_NEVER_SHOW, false)
        }
        set(rateDialogNeverShow) {
            editor.putBoolean(KEY_RATE_DIALOG_NEVER_SHOW, rateDialogNeverShow)
            editor.commit()
        }

    var isRestoreComplete: Boolean
        get() {
            return prefs.getBoolean(KEY_RESTORE_COMPLETE, false)
        }
        set(isComplete) {
            editor.putBoolean(KEY_RESTORE_COMPLETE, isComplete)
            editor.commit()
        }

    fun setAppLang(appLang: String) {
        editor.putString(KEY_APP_LANG, appLang)
        editor.commit()
    }

    /**
     * Set BaseSdPath.
     *
     * @param baseSdPath the BaseSdPath
     */
    fun setBaseSdPath(baseSdPath: String) {
        editor.putString(KEY_BASE_SD_PATH, baseSdPath)
        editor.commit()
    }

    /**
     * Set Status.
     *
     * @param isShown the User Status
     */
    fun setIntroShown(isShown: Boolean) {
        editor.putBoolean(KEY_INTRO_SHOWN, isShown)
        editor.commit()
    }

    /**
     * These strings are the on-disk key names. Renaming one leaves values stored under the old
     * name unreachable.
     */
    companion object {
        /** The Constant PREF_NAME.  */
        private val PREF_NAME = "AllBackup"

        /** The Constant KEY_FIRST_TIME.  */
        private val KEY_FIRST_TIME = "IsFirstTime"

        /** The Constant KEY_RATE_DIALOG_NEVER_SHOW.  */
        private val KEY_RATE_DIALOG_NEVER_SHOW = "IsRateDialogNeverShow"

        /** The Constant KEY_PREF_URI.  */
        private val KEY_PREF_URI = "KeyPrefUri"

        /** The Constant KEY_ADD_REMOVE_PURCHASED.  */
        private val KEY_ADD_REMOVE_PURCHASED = "IsAddRemovePurchased"

        /** KEY_APP_LANG.  */
        private val KEY_APP_LANG = "KeyAppLang"

        /** KEY_BASE_SD_PATH.  */
        private val KEY_BASE_SD_PATH = "KeyBaseSDPath"

        /** The Constant KEY_FIRE_VERSION.  */
        private val KEY_FIRE_VERSION = "KeyFireVersion"

        /** The Constant KEY_FIRE_FORCE_UPDATE.  */
        private val KEY_FIRE_FORCE_UPDATE = "KeyFireForceUpdate"

        /** KEY_MIUI_WARNING_SHOWN.  */
        private val KEY_MIUI_WARNING_SHOWN = "IsMIUIWarningShown"

        /** KEY_INTRO_SHOWN.  */
        private val KEY_INTRO_SHOWN = "IsIntroShown"

        /** IsRestoreComplete.  */
        private val KEY_RESTORE_COMPLETE = "IsRestoreComplete"

        /** KEY_FILTER_TYPE.  */
        private val KEY_FILTER_TYPE = "keyFilterType"

        /** KEY_SORT_TYPE.  */
        private val KEY_SORT_TYPE = "keySortType"

        /** KEY_SORT_ORDER.  */
        private val KEY_SORT_ORDER = "keySortOrder"
    }
}
