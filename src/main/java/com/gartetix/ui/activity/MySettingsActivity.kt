/*
 * Shows the app's settings screen: the activity hosts a preference fragment that inflates its
 * entries from an XML resource, fills their summaries from an injected shared-preferences store
 * and attaches a handler to each one. The backup schedule lists cancel the matching periodic
 * backup and, for any entry but the first, schedule it again. The theme list applies a night mode,
 * and the language list stores a language and rebuilds the task with the home screen beneath this
 * one. Folder entries open a folder browser tagged with a data type, Drive sign-out uses a Google
 * Sign-In client created in onResume, and the remaining entries launch external intents. All
 * summaries and listeners are rebuilt on every onResume, so stored values are reread each time the
 * screen returns to the foreground.
 */
package com.gartetix.ui.activity

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.SpannableString
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.net.toUri
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.cts.allbackup.R
import com.gartetix.ui.browse.BrowseFolderActivity
import com.gartetix.ui.home.HomeActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import app.storage.StorageBaseActivity
import app.backup.util.buildSpannable
import app.backup.util.appendSpannable
import app.backup.util.appendString
import app.backup.util.colorText
import app.backup.util.setupToolbarWithBack
import app.backup.util.getColorValue
import app.backup.util.showToast
import app.backup.util.cancelCallLogBackup
import app.backup.util.cancelContactBackup
import app.backup.util.cancelSmsBackup
import app.backup.util.cancelCalendarBackup
import app.backup.util.scheduleCalendarBackup
import app.backup.util.scheduleCallLogBackup
import app.backup.util.scheduleContactBackup
import app.backup.util.scheduleSmsBackup
import kotlinx.android.synthetic.main.act_settings.*
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.AppUtils
import app.contacts.ThemePreferences

/**
 * Activity shell that only sets up a toolbar with back navigation and hosts SettingsFragment in
 * content_frame. It keeps no state of its own.
 */
class MySettingsActivity : StorageBaseActivity(), KoinComponent {

    companion object {
        private val TAG = MySettingsActivity::class.java.name

        /**
         * Builds an explicit intent carrying an empty Bundle under AppConstants.bundleKey. Nothing
         * is put into that bundle here.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, MySettingsActivity::class.java)
            val bundle = Bundle()
            intent.putExtra(AppConstants.bundleKey, bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_settings)

        setupToolbarWithBack(
            toolbar, toolbar_title, R.string.action_settings
        )

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, and adding it again would stack a second copy in
        // content_frame.
        if (savedInstanceState == null) {
            val fragment = SettingsFragment()
            supportFragmentManager.beginTransaction().apply {
                add(R.id.content_frame, fragment)
                commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow simply finishes this activity, returning to whatever lies
            // beneath it on the back stack.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds all of the screen's behaviour. Koin injects the sign-in options and a
     * SharedPreferences qualified "setting_pref", which supplies the folder summaries.
     */
    class SettingsFragment : PreferenceFragmentCompat(), KoinComponent {

        private val googleSignInOptions: GoogleSignInOptions by inject()
        private lateinit var googleSignInClient: GoogleSignInClient

        private val sharedPreferences: SharedPreferences by inject(named("setting_pref"))
        /**
         * Default folder paths, shown only when the store has no saved value under the matching
         * key. Each one is the external storage root followed by a fixed subfolder per data type.
         */
        var applicationsPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Applications"
        var contactsPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Contacts"
        var messagesPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Message"
        var callLogPath = Environment.getExternalStorageDirectory().path + "/AllBackup/CallLog"
        var calendarPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Calendar"

        /**
         * All wiring happens here rather than in onCreatePreferences, so summaries and listeners
         * are rebuilt every time the fragment resumes, for example after coming back from the
         * folder browser.
         */
        override fun onResume() {
            super.onResume()
            try {
                context?.let {
                    // googleSignInClient is only assigned here. The sign-out click below relies on
                    // this having happened first.
                    googleSignInClient = GoogleSignIn.getClient(requireContext(), googleSignInOptions)
                    // getPackageInfo can throw. The catch below swallows any exception, so a
                    // failure here leaves the version summary and every folder summary after it
                    // unset.
                    val pInfo = it.packageManager.getPackageInfo(it.packageName, 0)
                    val versionName = pInfo.versionName
                    findPreference<Preference>(getString(R.string.key_version))?.run {
                        summary = versionName.toString()
                    }

                    // Each folder entry shows the path stored under its own key string, falling
                    // back to the default field. The same string serves as both the preference key
                    // and the store key.
                    findPreference<Preference>(getString(R.string.app_key))?.run {
                        summary = sharedPreferences.getString(
                            resources.getString(R.string.app_key), applicationsPath
                        )
                    }
                    findPreference<Preference>(getString(R.string.con_key))?.run {
                        summary = sharedPreferences.getString(
                            resources.getString(R.string.con_key), contactsPath
                        )
                    }
                    findPreference<Preference>(getString(R.string.msg_key))?.run {
                        summary = sharedPreferences.getString(
                            resources.getString(R.string.msg_key), messagesPath
                        )
                    }
                    findPreference<Preference>(getString(R.string.cal_log_key))?.run {
                        summary = sharedPreferences.getString(
                            resources.getString(R.string.cal_log_key), callLogPath
                        )
                    }
                    findPreference<Preference>(getString(R.string.cal_key))?.run {
                        summary = sharedPreferences.getString(
                            resources.getString(R.string.cal_key), calendarPath
                        )
                    }
                }
            } catch (ignored: Exception) {
            }

            // Setting summary to entry shows the label of the current selection. The listener
            // passes the list itself as listPreference and the changed preference as pref, and
            // these are the same object.
            findPreference<ListPreference>(getString(R.string.key_number_schedule_contact_backup))?.run {
                summary = this.entry
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                    applyContactsSchedule(this, pref, newValue)
                }
            }

            findPreference<ListPreference>(getString(R.string.key_number_schedule_sms_backup))?.run {
                summary = this.entry
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                    applySmsSchedule(this, pref, newValue)
                }
            }
            findPreference<ListPreference>(getString(R.string.key_number_schedule_call_log_backup))?.run {
                summary = this.entry
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                    applyCallLogSchedule(this, pref, newValue)
                }
            }
            findPreference<ListPreference>(getString(R.string.key_number_schedule_calendar_backup))?.run {
                summary = this.entry
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                    applyCalendarSchedule(this, pref, newValue)
                }
            }
            findPreference<ListPreference>(getString(R.string.key_theme_new))?.run {
                summary = this.entry
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                    onThemeChanged(pref, newValue)
                }
            }
            findPreference<ListPreference>(getString(R.string.key_change_lang))?.run {
                summary = this.entry
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                    onLanguageChanged(pref, newValue)
                }
            }

            // The summary is filled before the click listener is attached, so the entry shows the
            // current account state even if it is never tapped.
            val driveSignOut = findPreference<Preference>(getString(R.string.key_drive_signout))
            updateDriveSignInSummary(driveSignOut)
            driveSignOut?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onDriveSignOutClicked(driveSignOut, pref)
            }
            // Each folder entry opens the browser with its own type constant. The five handlers
            // below differ only in that constant.
            findPreference<Preference>(getString(R.string.app_key))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onAppsClicked(pref)
            }
            findPreference<Preference>(getString(R.string.con_key))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onContactsClicked(pref)
            }
            findPreference<Preference>(getString(R.string.msg_key))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onMessagesClicked(pref)
            }

            findPreference<Preference>(getString(R.string.cal_log_key))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onCallLogClicked(pref)
            }

            findPreference<Preference>(getString(R.string.cal_key))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onCalendarClicked(pref)
            }
            findPreference<Preference>(getString(R.string.key_send_feedback))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onSendFeedbackClicked(pref)
            }
            findPreference<Preference>(getString(R.string.key_more_apps))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onMoreAppsClicked(pref)
            }
            findPreference<Preference>(getString(R.string.key_rate_app))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onRateAppClicked(pref)
            }
            findPreference<Preference>(getString(R.string.key_privacy))?.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                onPrivacyClicked(pref)
            }
        }

        /**
         * Inflates the hierarchy from R.xml.preferences. In onResume, findPreference returns null
         * for any key that is missing from that resource, and the safe calls then skip that entry.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.preferences)
        }

        /**
         * Index 0 turns contact backup off. Any other index cancels the current schedule and
         * schedules again, passing the index as is: choosing the third entry calls
         * scheduleContactBackup(2, true). Returning true lets the preference persist newValue.
         */
        private fun applyContactsSchedule(
            listPreference: ListPreference, preference: Preference, newValue: Any
        ): Boolean {
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(newValue.toString())
                preference.summary = preference.entries[index]
                if (index == 0) {
                    listPreference.context?.let { it.cancelContactBackup() }
                } else {
                    // Cancelling first clears any existing contact schedule before the new one is
                    // registered.
                    listPreference.context?.let { it.cancelContactBackup() }
                    listPreference.context?.let { it.scheduleContactBackup(index, true) }
                }
            }
            return true
        }

        /**
         * Follows the same pattern as applyContactsSchedule, applied to the SMS backup: index 0
         * cancels, and any other index cancels and then schedules with that index.
         */
        private fun applySmsSchedule(
            listPreference: ListPreference, preference: Preference, newValue: Any
        ): Boolean {
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(newValue.toString())
                preference.summary = preference.entries[index]
                if (index == 0) {
                    listPreference.context?.let { it.cancelSmsBackup() }
                } else {
                    listPreference.context?.let { it.cancelSmsBackup() }
                    listPreference.context?.let { it.scheduleSmsBackup(index, true) }
                }
            }
            return true
        }

        /**
         * Follows the same pattern for the call log backup: index 0 cancels, and any other index
         * cancels and then schedules with that index.
         */
        private fun applyCallLogSchedule(
            listPreference: ListPreference, preference: Preference, newValue: Any
        ): Boolean {
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(newValue.toString())
                preference.summary = preference.entries[index]
                if (index == 0) {
                    listPreference.context?.let { it.cancelCallLogBackup() }
                } else {
                    listPreference.context?.let { it.cancelCallLogBackup() }
                    listPreference.context?.let { it.scheduleCallLogBackup(index, true) }
                }
            }
            return true
        }

        /**
         * Follows the same pattern for the calendar backup: index 0 cancels, and any other index
         * cancels and then schedules with that index.
         */
        private fun applyCalendarSchedule(
            listPreference: ListPreference, preference: Preference, newValue: Any
        ): Boolean {
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(newValue.toString())
                preference.summary = preference.entries[index]
                if (index == 0) {
                    listPreference.context?.let { it.cancelCalendarBackup() }
                } else {
                    listPreference.context?.let { it.cancelCalendarBackup() }
                    listPreference.context?.let { it.scheduleCalendarBackup(index, true) }
                }
            }
            return true
        }

        /**
         * The position of the chosen value in the list, not the value string itself, decides which
         * night mode applyNightMode sets.
         */
        private fun onThemeChanged(preference: Preference, newValue: Any): Boolean {
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(newValue.toString())
                preference.summary = preference.entries[index]
                applyNightMode(index)
            }
            return true
        }

        /**
         * Stores the raw value string, not its index, as the app language. It then schedules a
         * restart so that freshly created activities pick up the new language.
         */
        private fun onLanguageChanged(preference: Preference, newValue: Any): Boolean {
            if (preference is ListPreference) {
                val index = preference.findIndexOfValue(newValue.toString())
                preference.summary = preference.entries[index]
                AppPreferences(requireContext()).setAppLang(newValue.toString())
                postRestartToHome()
            }
            return true
        }

        /**
         * Positions 0, 1 and 2 select light, dark and follow-system, and any other position
         * changes nothing. Each branch sets the process-wide default, applies it to the current
         * activity and stores the same number through ThemePreferences; choosing the second entry,
         * for example, stores 1.
         */
        private fun applyNightMode(option: Int) {
            when (option) {
                0 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    (requireActivity() as androidx.appcompat.app.AppCompatActivity)
                        .delegate.applyDayNight()
                    ThemePreferences(requireContext()).setIsDarkTheme(0)
                }
                1 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    (requireActivity() as androidx.appcompat.app.AppCompatActivity)
                        .delegate.applyDayNight()
                    ThemePreferences(requireContext()).setIsDarkTheme(1)
                }
                2 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    (requireActivity() as androidx.appcompat.app.AppCompatActivity)
                        .delegate.applyDayNight()
                    ThemePreferences(requireContext()).setIsDarkTheme(2)
                }
            }
        }

        private fun postRestartToHome() {
            // Posting defers the restart until after the change listener has returned true, so the
            // new language value is persisted before the activities are recreated.
            Handler().post { restartToHome() }
        }

        private fun restartToHome() {
            activity?.let {
                val intent = Intent(it, HomeActivity::class.java)
                // Builds a new task with HomeActivity at the root and this screen's own intent on
                // top, replacing the current task. The user lands back on settings with home
                // beneath it.
                TaskStackBuilder.create(it)
                    .addNextIntent(intent)
                    .addNextIntent(it.intent)
                    .startActivities()
            }
        }

        private fun onDriveSignOutClicked(
            driveSignOut: Preference?, pref: Preference
        ): Boolean {
            // signOut runs asynchronously. The summary is refreshed only when the task completes,
            // and this happens on success or failure alike.
            googleSignInClient.signOut()?.addOnCompleteListener { task ->
                onDriveSignOutComplete(driveSignOut, task)
            }
            return true
        }

        /**
         * The task's result is never inspected. The summary is recomputed from whichever account
         * is still cached.
         */
        private fun onDriveSignOutComplete(driveSignOut: Preference?, task: Task<*>) {
            updateDriveSignInSummary(driveSignOut)
        }

        private fun updateDriveSignInSummary(driveSignOut: Preference?) {
            // If an account is cached, the entry is enabled and its summary is a label followed by
            // the account's email tinted in the accent colour. Otherwise the entry is disabled so
            // sign-out cannot be tapped.
            val account = GoogleSignIn.getLastSignedInAccount(requireContext())
            if (account != null) {
                driveSignOut?.isEnabled = true
                driveSignOut?.summary = buildSpannable {
                    SpannableString(getString(R.string.str_google_drive_sign_out_summary_)).appendString(
                        " "
                    ).appendSpannable(
                        SpannableString(
                            requireContext().getColorValue(R.color.colorAccent)
                                .colorText(account.email!!)
                        )
                    )
                }
            } else {
                driveSignOut?.isEnabled = false
                driveSignOut?.summary = getString(R.string.str_google_drive_sign_out_summary)
            }
        }

        private fun onSendFeedbackClicked(
            pref: Preference
        ): Boolean {
            sendSupportEmail()
            return true
        }

        private fun sendSupportEmail() {
            // The subject and the single recipient are fixed extras on the mail intent.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data =
                    "mailto:".toUri() // only email apps should handle this
                putExtra(Intent.EXTRA_SUBJECT, "AllBackup: Support")
                putExtra(
                    Intent.EXTRA_EMAIL, arrayOf("info@developer.example")
                )
            }
            // The intent is started only when some activity resolves it, which avoids
            // ActivityNotFoundException. If none resolves, the tap does nothing and shows no
            // message.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            }
        }

        private fun onMoreAppsClicked(pref: Preference): Boolean {
            openPlayStorePublisher()
            return true
        }

        private fun openPlayStorePublisher() {
            // A missing handler is caught here and reported with a toast, unlike the feedback
            // path, which checks for a resolving activity instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "http://play.google.com/store/search?q=pub:ExamplePublisher".toUri()
                    )
                )
            } catch (e: Exception) {
                requireContext().showToast(getString(R.string.no_app_found))
            }
        }

        private fun onRateAppClicked(pref: Preference): Boolean {
            openRateAppPage()
            return true
        }

        private fun openRateAppPage() {
            try {
                // The store page is built from this app's own package name.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "http://play.google.com/store/apps/details?id=${requireContext().packageName}".toUri()
                    )
                )
            } catch (e: Exception) {
                requireContext().showToast(getString(R.string.no_app_found))
            }
        }

        private fun onPrivacyClicked(pref: Preference): Boolean {
            openPrivacyPolicy()
            return true
        }

        private fun openPrivacyPolicy() {
            try {
                // The policy address comes from a string resource, so it can vary with the
                // resource configuration.
                startActivity(
                    Intent(Intent.ACTION_VIEW, getString(R.string.url_privacy).toUri())
                )
            } catch (e: Exception) {
                requireContext().showToast(getString(R.string.no_app_found))
            }
        }

        private fun onAppsClicked(pref: Preference): Boolean {
            openBrowseFolder(AppConstants.appType)
            return true
        }

        private fun onContactsClicked(pref: Preference): Boolean {
            openBrowseFolder(AppConstants.contactsType)
            return true
        }

        private fun onMessagesClicked(pref: Preference): Boolean {
            openBrowseFolder(AppConstants.smsType)
            return true
        }

        private fun onCallLogClicked(pref: Preference): Boolean {
            openBrowseFolder(AppConstants.callLogType)
            return true
        }

        private fun onCalendarClicked(pref: Preference): Boolean {
            openBrowseFolder(AppConstants.calendarType)
            return true
        }

        /**
         * The type constant travels as an int under AppConstants.flagKey. The browser is started
         * without waiting for a result, so this screen sees a changed path only when onResume
         * rereads the summaries.
         */
        private fun openBrowseFolder(requestCode: Int) {
            // When the fragment is detached, context is null and the tap does nothing.
            context?.let { context ->
                val bundle = Bundle().apply {
                    putInt(AppConstants.flagKey, requestCode)
                }
                AppUtils.startActivityWithBundle(context, BrowseFolderActivity::class.java, bundle)
            }
        }
    }

}
