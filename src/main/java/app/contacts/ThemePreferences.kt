package app.contacts

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Reads the app's default SharedPreferences file, not a named one.
 */
class ThemePreferences constructor(context: Context) {

    /** prefs  */
    private val prefs: SharedPreferences

    /** theme  */
    private var theme: Int

    /**
     * @return the IS_DARK_THEME
     */
    val isDarkTheme: Int
        get() = theme

    /**
     * Persists the value only; [isDarkTheme] keeps the value read at construction.
     *
     * @param isDarkTheme the isDarkTheme to set
     */
    fun setIsDarkTheme(isDarkTheme: Int) {
        // apply() queues the write in the background and returns without blocking.
        prefs.edit().putInt(KEY_IS_DARK_THEME, isDarkTheme).apply()
    }

    init {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Read once here. DEFAULT_THEME applies when the key has never been written.
        this.theme = prefs.getInt(KEY_IS_DARK_THEME, DEFAULT_THEME)
    }

    companion object {

        /** KEY_IS_DARK_THEME  */
        private const val KEY_IS_DARK_THEME: String = "com.gartetix.theme"

        /** DEFAULT_THEME  */
        private const val DEFAULT_THEME: Int = 2
    }
}
