/*
 * Shows the device's calendar events in a list and lets the user long-press to select some of
 * them, then back up or delete the selection. onCreate builds the list, observes the view model's
 * CalendarResult states, and asks the view model to load calendars once file access is granted.
 * handleUiState fills calendarList and eventList from those states, and the adapter renders
 * eventList. Long-press and tap callbacks from the adapter drive a contextual action mode whose
 * title shows the selected count. Backups use calendarKey, which onResume re-reads from
 * preferences.
 */
package com.gartetix.ui.calendar

import app.adapters.CalendarAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.storage.BindingActivity
import app.ui.binding.ActCalendarBinding
import calendar.CalendarResult
import calendar.CalendarViewModel
import com.gartetix.ui.drive.BackupSuccessActivity
import com.android.cts.allbackup.R
import app.backup.util.getDimensionPixelSize2
import app.backup.util.hide
import app.backup.util.setupToolbarWithBack
import app.backup.util.show
import app.backup.util.showBackupDialog
import app.backup.util.showThemedConfirmDialog
import app.backup.util.showToast
import app.model.CalendarData
import app.model.CalendarEvent
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.DividerItemDecoration

/** Lists calendar events and lets the user back up or delete a selection of them. */
class CalendarsActivity : BindingActivity<CalendarViewModel, ActCalendarBinding>(R.layout.act_calendars), PopupMenu.OnMenuItemClickListener {
    /**
     * Non-null only while the contextual selection mode is showing; startActionMode sets it and
     * onDestroyActionMode clears it through setActionMode(null).
     */
    private var actionMode: ActionMode? = null
    /**
     * Lazy, so a single callback instance is reused for every action-mode session; it is an inner
     * class because it needs the activity's window and adapter.
     */
    private val actionModeCallback by lazy { ActionModeCallback() }
    /**
     * Refreshed in every onResume, then shown as the backup dialog's message and passed to
     * BackupSuccessActivity after a successful backup.
     */
    private var calendarKey: String? = null
    /**
     * Fallback for calendarKey when the preference has no value; it is built once, when the
     * activity object is created.
     */
    private val defaultPath = "${Environment.getExternalStorageDirectory().path}/AllBackup/Calendar"
    /**
     * Filled by CalendarListSuccess and cleared on Loading; it is not shown in the list, only
     * passed to backupSelectedEvents.
     */
    private val calendarList = arrayListOf<CalendarData>()
    /**
     * The adapter gets this same list object, so every change made here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private val eventList = arrayListOf<CalendarEvent>()
    /**
     * Assigned in setupViews; handleUiState uses it, so setupViews must run before state
     * observation starts.
     */
    private lateinit var mAdapter: CalendarAdapter

    /**
     * Resolved by Koin under the "setting_pref" qualifier.
     */
    private val prefs by inject<SharedPreferences>(named("setting_pref"))
    override val viewModel by viewModel<CalendarViewModel>()

    /**
     * Lets the backup lambda reach the activity's calendarList, because its eventList parameter
     * hides the eventList field.
     */
    fun getCalendarList() = calendarList

    protected fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setupToolbarWithBack(toolbar!!, toolbarTitle!!, R.string.calendar)

        // Taps report selection changes and long presses start the action mode; both callbacks
        // receive the adapter position.
        mAdapter = CalendarAdapter(
            this@CalendarsActivity, eventList,
            { position -> onItemSelectionChanged(position) },
            { position -> onItemLongClick(position) },
        )

        val divider = ContextCompat.getDrawable(this@CalendarsActivity, R.drawable.divider)!!
        val spacing = getDimensionPixelSize2(R.dimen._12sdp)
        val indent = getDimensionPixelSize2(R.dimen._10sdp)
        val divideItemDecoration = DividerItemDecoration(divider, spacing, indent)

        findViewById<RecyclerView>(R.id.rvCalendar).apply {
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
            addItemDecoration(divideItemDecoration)
        }
    }

    /**
     * Handles no popup items and always returns false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = false

    /**
     * Taps change the selection only while the action mode is active; otherwise this method
     * ignores them.
     */
    private fun onItemSelectionChanged(position: Int) {
        if (actionMode != null) {
            updateActionModeTitle(position)
        }
    }

    /**
     * Returning true consumes the long press.
     */
    private fun onItemLongClick(position: Int): Boolean {
        startActionMode(position)
        return true
    }

    /**
     * Only the first long press creates the mode and recolors the status bar; every later one only
     * toggles its item through updateActionModeTitle.
     */
    private fun startActionMode(position: Int) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback)
            window.statusBarColor = ContextCompat.getColor(this, R.color.actionModeBackColor)
        }
        updateActionModeTitle(position)
    }

    /**
     * Toggles first, then reads the count. Example: one item is selected and gets tapped again, so
     * the count becomes 0 and finish() runs, which in turn calls onDestroyActionMode.
     */
    private fun updateActionModeTitle(position: Int) {
        mAdapter.toggleSelection(position)
        val count = mAdapter.getSelectedCount()
        if (count == 0) {
            actionMode!!.finish()
        } else if (actionMode != null) {
            actionMode!!.title = count.toString()
            actionMode!!.invalidate()
        }
    }

    fun setActionMode(mode: ActionMode?) {
        actionMode = mode
    }

    /**
     * Contextual action mode started by long-pressing an item of the list.
     */
    inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.list_menu, menu)
            return true
        }

        /**
         * Returning false tells the framework the menu was not changed when invalidate() is
         * called.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        /**
         * Restores the normal status bar color and clears the activity's reference.
         * exitSelectionMode is posted to the RecyclerView so that it runs later than
         * enterSelectionMode, not in the same call.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            window.statusBarColor = ContextCompat.getColor(this@CalendarsActivity, R.color.colorPrimaryDark)
            setActionMode(null)
            mAdapter.enterSelectionMode()
            findViewById<RecyclerView>(R.id.rvCalendar).post {
                mAdapter.exitSelectionMode()
            }
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = when (item.itemId) {
            R.id.action_delete -> {
                mAdapter.getSelectedItems()?.let { items ->
                    val list = ArrayList<CalendarEvent>()
                    // Keys are adapter positions and values mark selection; only true entries are
                    // collected, walking from the last index to the first. Example: if the keys at
                    // indices 0 and 1 are 2 and 5, the list becomes [item 5, item 2].
                    for (index in items.size() - 1 downTo 0) {
                        if (items.valueAt(index)) {
                            list.add(mAdapter.getItem(items.keyAt(index)))
                        }
                    }
                    // The events are copied into the list before mode.finish() clears the
                    // selection, so the dialog still acts on them after the mode has closed.
                    confirmDelete(list)
                }
                // Runs even when getSelectedItems() returns null, so the mode always closes.
                mode.finish()
                true
            }
            R.id.action_backup -> {
                mAdapter.getSelectedItems()?.let { items ->
                    val list = ArrayList<CalendarEvent>()
                    for (index in items.size() - 1 downTo 0) {
                        if (items.valueAt(index)) {
                            list.add(mAdapter.getItem(items.keyAt(index)))
                        }
                    }
                    // As with delete, the list is built before the mode finishes, and the dialog
                    // works on this snapshot.
                    showBackupNameDialog(list)
                }
                mode.finish()
                true
            }
            else -> false
        }
    }

    /**
     * On "yes" the view model deletes the events, and the outcome comes back through handleUiState
     * as DeleteInProgress followed by a success or failure state.
     */
    protected fun confirmDelete(selectedEvents: ArrayList<CalendarEvent>) {
        showThemedConfirmDialog(
            themeId = R.style.AlertDialogTheme_DeleteBtnStyle,
            strTitle = getString(R.string.delete),
            strMsg = getString(R.string.delete_records_confirm_msg),
            strPositive = getString(R.string.yes),
            strNegative = getString(R.string.no),
            onPositiveClick = {
                viewModel.deleteSelectedEvents(selectedEvents)
            },
        )
    }

    /**
     * Prefills the name from AppUtils and shows calendarKey as the dialog's message text.
     */
    protected fun showBackupNameDialog(eventList: ArrayList<CalendarEvent>) {
        showBackupDialog(
            fileName = AppUtils.getCalendarFileName(),
            strTitle = getString(R.string.set_name),
            strMsg = calendarKey!!,
            strPositive = getString(R.string.save),
            strNegative = getString(R.string.cancel),
            onPositiveClick = { name ->
                // Drop a leading character that matches the invalid-character pattern
                var fileName = name
                val pattern1 = Regex(AppConstants.invalidCharPattern)
                val match1 = pattern1.matches(fileName.substring(0, 1))

                if (match1) {
                    // Only the first character is checked and dropped; any later characters are
                    // left for the full pattern check below.
                    fileName = fileName.substring(1)
                }

                val pattern = Regex(AppConstants.fileNamePattern)
                val match = pattern.matches(fileName)

                if (match) {
                    // Inside this lambda, eventList is the parameter holding the selected events,
                    // while getCalendarList() returns the activity's loaded calendar list.
                    viewModel.backupSelectedEvents(fileName, getCalendarList(), eventList)
                } else {
                    // If the name fails fileNamePattern, no backup starts.
                    showInvalidFileDialog()
                }
            },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before observe, because handleUiState uses mAdapter.
        setupViews()

        // Tied to this activity's lifecycle, so states arrive only while the activity is active.
        viewModel.getState().observe(this) { state ->
            handleUiState(state)
        }

        // Loading starts only when the callback reports 1; any other value leaves the list empty.
        requestFileAccessWithFallback { dialogResult ->
            if (dialogResult == 1) {
                viewModel.loadCalendarList()
            }
        }
    }

    private fun handleUiState(state: CalendarResult) {
        when (state) {
            is CalendarResult.Loading -> {
                // Both lists are cleared here because the success states append with addAll;
                // without this, a reload after a delete would duplicate entries.
                calendarList.clear()
                eventList.clear()
                mAdapter.notifyDataSetChanged()
                showMessage(R.string.loading_data)
            }
            is CalendarResult.BackupInProgress -> {
                showMessage(R.string.creating_backup_file)
            }
            is CalendarResult.DeleteInProgress -> {
                showMessage(R.string.deleting_data)
            }
            is CalendarResult.CalendarListSuccess -> {
                // Appends without notifying the adapter, since the adapter is bound to
                // eventList, not calendarList.
                calendarList.addAll(state.calendarList)
            }
            is CalendarResult.CalendarListFailure -> {
                // Every result state except CalendarListSuccess calls notifyIfAlive first.
                notifyIfAlive()

                showToast(getString(R.string.something_wrong))
            }
            is CalendarResult.CalendarEventListSuccess -> {
                notifyIfAlive()

                // An empty result hides the list container and shows the empty-state view instead.
                if (state.calendarEventList.size > 0) {
                    eventList.addAll(state.calendarEventList)
                    findViewById<LinearLayout>(R.id.llCallist).show()
                    findViewById<View>(R.id.tvCalEmpty).hide()
                    mAdapter.notifyDataSetChanged()
                } else {
                    findViewById<LinearLayout>(R.id.llCallist).hide()
                    findViewById<View>(R.id.tvCalEmpty).show()
                }
            }
            is CalendarResult.CalendarEventListFailure -> {
                notifyIfAlive()

                showToast(getString(R.string.something_wrong))
            }
            is CalendarResult.CalendarBackupSuccess -> {
                notifyIfAlive()

                // Passes the calendar type, the new file name and the current calendarKey to the
                // success screen.
                startActivityReorder(BackupSuccessActivity.createIntent(this, AppConstants.calendarType, state.fileName, calendarKey))
            }
            is CalendarResult.CalendarBackupFailure -> {
                notifyIfAlive()

                showToast(getString(R.string.something_wrong))
            }
            is CalendarResult.CalendarBackupOutOfSpace -> {
                notifyIfAlive()

                // Out-of-space errors get a long toast; other failures use the default one.
                showToast(getString(R.string.out_of_space_error), Toast.LENGTH_LONG)
            }
            is CalendarResult.CalendarDeleteSuccess -> {
                notifyIfAlive()

                // Shows the number of deleted events, then reloads, which emits Loading and clears
                // both lists first.
                showToast(String.format(getString(R.string.total_deleted_events_), state.deletedEvents.size))
                viewModel.loadCalendarList()
            }
            is CalendarResult.CalendarDeleteFailure -> {
                notifyIfAlive()

                showToast(getString(R.string.something_wrong))
            }
            is CalendarResult.Idle -> {}
        }
    }

    /**
     * The toolbar's home/back button closes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Re-read on each resume so a changed backup location takes effect when the user returns
        // from elsewhere.
        calendarKey = prefs.getString(resources.getString(R.string.cal_key), defaultPath)
    }

    companion object {
        /**
         * Adds an empty Bundle under bundleKey; the activity needs no other extras.
         */
        fun createIntent(context: Context) = Intent(context, CalendarsActivity::class.java).apply {
            val bundle = Bundle()
            putExtra(AppConstants.bundleKey, bundle)
        }
    }
}
