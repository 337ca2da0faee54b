/*
 * Shows the device call log in a list, lets the user pick entries through a long-press selection
 * bar, and deletes them or backs them up to a named file. On create, the activity builds the
 * RecyclerView adapter over the shared callLogs list, observes the view model's ViewState stream,
 * and then asks for permissions. Only after both permission steps succeed does it start a load.
 * handleViewState turns each state into list, empty-view, toast or navigation changes. Selection
 * lives in the adapter, and a non-null actionMode marks selection mode. The backup folder is
 * re-read from preferences on every resume.
 */
package com.gartetix.ui.callhistory

import app.adapters.CallLogAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import app.storage.BindingActivity
import calllogs.CallLogsViewModel
import calllogs.ViewState
import com.gartetix.ui.drive.BackupSuccessActivity
import com.android.cts.allbackup.R
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.CallHistoryHelper
import app.contacts.DividerItemDecoration
import app.ui.binding.CallLogsBaseBinding
import kotlinx.android.synthetic.main.act_call_logs.*
import app.model.CallLogEntry
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.backup.util.getDimensionPixelSize2
import app.backup.util.hide
import app.backup.util.setupToolbarWithBack
import app.backup.util.show
import app.backup.util.showBackupDialog
import app.backup.util.showThemedConfirmDialog
import app.backup.util.showToast

class CallLogsActivity : BindingActivity<CallLogsViewModel, CallLogsBaseBinding>(R.layout.act_call_logs),
    PopupMenu.OnMenuItemClickListener {

    companion object {
        /**
         * Builds the launch intent with an empty Bundle stored under AppConstants.bundleKey.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CallLogsActivity::class.java).putExtra(
                AppConstants.bundleKey,
                Bundle()
            )
        }
    }

    override val viewModel: CallLogsViewModel by viewModel()

    private val prefs: SharedPreferences by inject(named("setting_pref"))
    /**
     * The adapter holds this same list instance, so handleViewState changes it in place and then
     * notifies the adapter instead of handing over a new list.
     */
    private val callLogs = ArrayList<CallLogEntry>()
    /**
     * Used as the folder when the preference under cal_log_key has no stored value.
     */
    private val defaultDir =
        Environment.getExternalStorageDirectory().path + "/AllBackup/CallLog"
    /**
     * Stays null until the first onResume, which fills it with the stored path or defaultDir;
     * backup prompts and the success screen read it.
     */
    private var selectedFolder: String? = null

    lateinit var listener: CallHistoryHelper
    lateinit var mAdapter: CallLogAdapter


    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Non-null only while the selection bar is shown; onItemSelected uses it to decide whether a
     * plain tap toggles selection.
     */
    var actionMode: ActionMode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        // The activity is the lifecycle owner, so states are delivered only while it is active;
        // handleViewState handles every ViewState branch.
        viewModel.viewState().observe(this, Observer { state ->
            handleViewState(state)
        })
        observePermission()
    }

    override fun onResume() {
        super.onResume()

        // Re-read on each resume, so a folder changed elsewhere in the app applies to the next
        // backup without recreating this screen.
        selectedFolder = prefs.getString(
            resources.getString(R.string.cal_log_key), defaultDir
        )

    }

    protected fun setupViews() {
        setupToolbarWithBack(
            toolbar, toolbar_title, R.string.call_log
        )

        listener = CallHistoryHelper(this)


        actionModeCallback = ActionModeCallback()
        // The two lambdas pass the tapped row position back; taps go to onItemSelected and long
        // presses to onItemLongPress.
        mAdapter = CallLogAdapter(
            this,
            callLogs,
            { position ->
                onItemSelected(position)
            },
            { position ->
                onItemLongPress(position)
            })

        val dividerItemDecoration = DividerItemDecoration(
            ContextCompat.getDrawable(this, R.drawable.divider)!!,
            getDimensionPixelSize2(R.dimen._12sdp),
            getDimensionPixelSize2(R.dimen._10sdp)
        )

        rv.setItemAnimator(DefaultItemAnimator())
        rv.setAdapter(mAdapter)
        rv.addItemDecoration(dividerItemDecoration)

    }


    private fun openActionMode(position: Int) {

        // The bar starts only once, so later long presses just toggle rows; the status bar colour
        // set here is restored in onDestroyActionMode.
        if (actionMode == null) {

            actionMode = startSupportActionMode(actionModeCallback!!)
            window.statusBarColor =
                ContextCompat.getColor(this, R.color.actionModeBackColor)
        }
        updateSelection(position)

    }

    private fun onItemLongPress(position: Int): Boolean {
        openActionMode(position)

        return true
    }

    /**
     * Toggles one row, then reacts to the new count: at 0 the bar is finished, which runs
     * onDestroyActionMode. Otherwise the title shows the count, for example selecting rows 2 and 5
     * gives "2".
     */
    private fun updateSelection(position: Int) {

        mAdapter.toggleSelection(position)
        val selectedItemCount = mAdapter.getSelectedCount()

        if (selectedItemCount == 0) {
            actionMode?.finish()
        } else {
            actionMode?.setTitle(selectedItemCount.toString())
            actionMode?.invalidate()
        }

    }

    /**
     * Outside selection mode a plain tap does nothing.
     */
    private fun onItemSelected(position: Int) {
        if (actionMode != null) {
            updateSelection(position)
        }
    }

    private fun handleViewState(state: ViewState) {
        // Progress states only show a message, while end states first call notifyIfAlive and then
        // update the screen.
        when (state) {
            is ViewState.CreatingBackup -> showMessage(R.string.creating_backup_file)

            is ViewState.OutOfSpace -> {
                notifyIfAlive()
                showToast(
                    getString(R.string.out_of_space_error), Toast.LENGTH_LONG
                )
            }


            is ViewState.Loading -> {
                // Clearing here matters because Loaded appends; without it, the reload after
                // Deleted would show old entries twice.
                callLogs.clear()
                mAdapter.notifyDataSetChanged()
                showMessage(R.string.loading_data)
            }

            is ViewState.Deleting -> showMessage(R.string.deleting_data)

            is ViewState.Loaded -> {
                notifyIfAlive()
                // An empty result hides the list and shows the empty text; the list was already
                // cleared by Loading.
                if (state.value().count() > 0) {

                    callLogs.addAll(state.value())

                    llCallLoglist.show()
                    tvCallLogEmpty.hide()
                    mAdapter.notifyDataSetChanged()
                } else {

                    llCallLoglist.hide()
                    tvCallLogEmpty.show()

                }

            }

            is ViewState.BackupReady -> {
                notifyIfAlive()

                // The folder passed on is the one read in onResume, so the success screen names
                // where the file went.
                startActivityReorder(
                    BackupSuccessActivity.createIntent(
                        this,
                        AppConstants.callLogType,
                        state.filePath, selectedFolder
                    )
                )
            }
            is ViewState.BackupFailed -> {
                notifyIfAlive()

                showToast(
                    getString(R.string.something_wrong)
                )
            }
            is ViewState.Error -> {
                notifyIfAlive()
                showToast(
                    getString(R.string.something_wrong)
                )
            }
            is ViewState.Deleted -> {
                notifyIfAlive()
                // The toast count is the size of the deleted collection the state carries.
                showToast(
                    String.format(
                        getString(R.string.total_deleted_calls_),
                        state.deletedCount.count()
                    )
                )
                // Reloading after a delete runs Loading then Loaded again, so the list matches the
                // call log.
                viewModel.loadCallLogs()

            }

            is ViewState.Failed -> {
                notifyIfAlive()
                showToast(
                    getString(R.string.something_wrong)
                )
            }

            is ViewState.NeedPermission -> {
                showToast(getString(R.string.need_permission_msg))
            }
        }
    }

    fun observePermission() {
        // Asks for the contacts permissions first, then the call-log ones. Call logs load only when
        // both callbacks report 1; any other result leaves the list empty and starts no load.
        requestContactsPermissions { contactsResult ->
            if (contactsResult == 1) {
                requestCallLogPermissions { callLogResult ->
                    if (callLogResult == 1) {
                        viewModel.loadCallLogs()

                    }
                }
            }
        }
    }

    /**
     * The toolbar back arrow closes the screen; other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.list_menu, menu)
            return true
        }

        /**
         * Returning false leaves the menu unchanged when updateSelection calls invalidate.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * Runs when the bar closes, whether by count 0, an action, or back. enterSelectionMode is
         * called at once and exitSelectionMode is posted to the RecyclerView's queue, so the two
         * adapter calls happen in that order across a frame.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            window.statusBarColor = ContextCompat.getColor(this@CallLogsActivity, R.color.colorPrimaryDark)
            actionMode = null
            mAdapter.enterSelectionMode()

            rv.post { mAdapter.exitSelectionMode() }

        }


        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_delete -> {

                    val selectedItems = mAdapter.getSelectedItems()
                    if (selectedItems != null) {
                        val selectedCalls = ArrayList<CallLogEntry>()
                        // The adapter's sparse selection maps row positions to flags, and only
                        // true entries are kept. Walking from the last index means entries come
                        // out in reverse; for example, positions 1 and 4 give [row 4, row 1].
                        for (index in selectedItems.size() - 1 downTo 0) {
                            if (selectedItems.valueAt(index)) {
                                selectedCalls.add(mAdapter.getItem(selectedItems.keyAt(index)))
                            }
                        }
                        confirmDelete(selectedCalls)
                    }

                    // The selected entries are already copied into selectedCalls, so finishing the
                    // bar, which resets the adapter, does not affect the pending delete.
                    mode.finish()
                    true
                }
                R.id.action_backup -> {


                    // Same collection as in the delete branch, giving entries in reverse position
                    // order for the backup.
                    val selectedItems = mAdapter.getSelectedItems()
                    if (selectedItems != null) {
                        val selectedCalls = ArrayList<CallLogEntry>()
                        for (index in selectedItems.size() - 1 downTo 0) {
                            if (selectedItems.valueAt(index)) {
                                selectedCalls.add(mAdapter.getItem(selectedItems.keyAt(index)))
                            }
                        }
                        promptBackupName(selectedCalls)
                    }

                    mode.finish()
                    true
                }
                else -> false
            }

        }

    }

    /**
     * Nothing is deleted unless the user confirms; the view model then emits Deleted, and that
     * state triggers the reload.
     */
    protected fun confirmDelete(selectedCalls: ArrayList<CallLogEntry>) {
        showThemedConfirmDialog(
            R.style.AlertDialogTheme_DeleteBtnStyle,
            getString(R.string.delete),
            getString(R.string.delete_records_confirm_msg),
            getString(R.string.yes),
            getString(R.string.no),
            onPositiveClick = {
                viewModel.deleteCallLogs(selectedCalls)
            })
    }

    /**
     * Offers a generated default name in the chosen folder. On save, one leading character
     * matching invalidCharPattern is removed, and the rest must fully match fileNamePattern. A
     * failing name shows an error dialog and starts no backup.
     */
    protected fun promptBackupName(selectedCalls: ArrayList<CallLogEntry>) {
        val defaultName = AppUtils.getCallLogFileName()
        showBackupDialog(
            defaultName,
            getString(R.string.set_name),
            selectedFolder!!,
            getString(R.string.save),
            getString(R.string.cancel),
            onPositiveClick = {
                var fileName = it
                // Drop a leading invalid character before validating the name
                if (fileName.substring(0, 1).matches(AppConstants.invalidCharPattern.toRegex())) {
                    fileName = fileName.substring(1)
                }

                if (!fileName.matches(AppConstants.fileNamePattern.toRegex())) {
                    showInvalidFileDialog()

                } else {
                    // A valid name and the captured selection go to the view model, whose
                    // BackupReady or failure states are handled in handleViewState.
                    viewModel.backupCallLogs(
                       fileName ,
                        selectedCalls
                    )

                }

            })
    }

    /**
     * Always returns false, so no popup menu click is handled here.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return false
    }
}
