/*
 * Shows the phone's contacts in a list and lets the user select rows in a contextual action bar,
 * then back them up to a file or delete them. onViewCreated builds the adapter and
 * pull-to-refresh, subscribes handleState to the view model's state, then asks for the list.
 * handleState swaps the progress, list and empty panels and reacts to backup and delete results; a
 * finished delete reloads the list. The contacts list, actionMode and the refreshing flag are
 * shared across these methods. A long-press opens the action bar, each tap toggles a row, and
 * reaching zero selected rows closes it.
 */
package app.simcontacts

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.util.SparseBooleanArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.ContactListAdapter
import app.backup.util.getDimensionPixelSize2
import app.backup.util.hide
import app.backup.util.show
import app.backup.util.showBackupDialog
import app.backup.util.showThemedConfirmDialog
import app.backup.util.showToast
import app.contacts.AppUtils
import app.contacts.AppConstants
import app.contacts.DividerItemDecoration
import app.model.ContactEntry
import app.storage.StorageBaseFragment
import app.ui.binding.PhoneContactsBaseBinding
import com.gartetix.MyApplication
import com.gartetix.ui.drive.BackupSuccessActivity
import com.android.cts.allbackup.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named

class ContactsFragment :
    StorageBaseFragment<ContactViewModel, PhoneContactsBaseBinding>(R.layout.frag_phn_contacts) {

    /**
     * Koin-injected settings store under the "setting_pref" qualifier, read in onResume for the
     * backup folder.
     */
    private val prefs: SharedPreferences by inject(named("setting_pref"))

    /**
     * Resolved through Koin on first access, which happens in onViewCreated.
     */
    override val viewModel: ContactViewModel by lazy {
        getViewModel(clazz = ContactViewModel::class)
    }

    /**
     * Folder shown in the save dialog and passed to the backup success screen. showSaveDialog
     * asserts it non-null, so it relies on onResume having run.
     */
    var backupName: String? = null
        private set

    // Default backup location, used when no folder is stored in the settings
    private val backupDir =
        Environment.getExternalStorageDirectory().path + "/AllBackup/Contacts"

    /**
     * Non-null while the contextual bar is open: set in startActionMode, cleared in
     * onDestroyActionMode and setUserVisibleHint.
     */
    var actionMode: ActionMode? = null
    /**
     * Built once in setupRecyclerView and reused each time the action bar opens.
     */
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * True from a pull-to-refresh until the next PhoneListSuccess. While true, Loading leaves the
     * panels alone, so the list stays on screen under the swipe indicator.
     */
    private var refreshing = false

    lateinit var mAdapter: ContactListAdapter
    /**
     * Handed to the adapter by reference and refilled in place by handleState, so it must not be
     * reassigned.
     */
    private val contacts = ArrayList<ContactEntry>()

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a folder changed in settings applies on return. Falls back
        // to backupDir when no value is stored.
        backupName = prefs.getString(resources.getString(R.string.con_key), backupDir)
    }

    /**
     * When the fragment becomes hidden with the action bar open, the bar is closed. The isAdded
     * check matters because requireView would throw before the fragment is attached.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (!isAdded) return

        if (!visible && actionMode != null) {
            // Same sequence as onDestroyActionMode: selection mode is entered now and exited on
            // the list's next posted frame.
            mAdapter.enterSelectionMode()
            val rv = requireView().findViewById<RecyclerView>(R.id.items)
            rv.post {
                mAdapter.exitSelectionMode()
            }
            actionMode?.finish()
            // Cleared here too, so the field is null as soon as this returns.
            actionMode = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observer is registered, because handleState uses mAdapter and
        // contacts.
        setupRecyclerView()
        setupRefresh()
        viewModel.getState().observe(viewLifecycleOwner) { handleState(it) }
        // Runs for every new view, so returning to the fragment always reloads.
        viewModel.loadPhoneList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view starts empty; its observer is handed the last result again.
        contacts.clear()
    }

    private fun setupRecyclerView() {
        actionModeCallback = ActionModeCallback()
        // A tap goes to onItemChecked and a long-press to onItemLongClick, each with the row's
        // adapter position.
        mAdapter = ContactListAdapter(requireContext(), contacts,
            { position -> onItemChecked(position) },
            { position -> onItemLongClick(position) }
        )

        // Built but never attached to the list
        val divider = DividerItemDecoration(
            ContextCompat.getDrawable(
                MyApplication.getInstance(),
                R.drawable.divider
            )!!,
            requireContext().getDimensionPixelSize2(R.dimen._12sdp),
            requireContext().getDimensionPixelSize2(R.dimen._10sdp)
        )

        val rv = requireView().findViewById<RecyclerView>(R.id.items)
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = mAdapter

    }

    /**
     * Toggles the row, then reads the new count. Example: with rows 2 and 4 selected, tapping row
     * 4 leaves 1 and the title becomes "1". Tapping row 2 after that leaves 0, which finishes the
     * mode.
     */
    private fun updateActionMode(position: Int) {
        mAdapter.toggleSelection(position)
        val count = mAdapter.getSelectedCount()
        actionMode?.apply {
            if (count == 0) finish() else {
                title = count.toString()
                invalidate()
            }
        }
    }

    /**
     * Outside the action bar, taps change no selection here.
     */
    private fun onItemChecked(position: Int) {
        if (actionMode != null) {
            updateActionMode(position)
        }
    }

    /**
     * Returns true to consume the long-press. startActionMode also toggles the pressed row, so
     * long-pressing a selected row deselects it.
     */
    private fun onItemLongClick(position: Int): Boolean {
        startActionMode(position)
        return true
    }

    private fun handleState(state: SyncResult) {
        when (state) {
            is SyncResult.Loading -> {
                // Emptying first keeps the addAll in PhoneListSuccess from duplicating rows from
                // the previous load.
                contacts.clear()
                mAdapter.notifyDataSetChanged()
                // During a pull-to-refresh the swipe indicator is the only progress shown.
                if (!refreshing) {
                    requireView().findViewById<LinearLayout>(R.id.llPHNlist)!!.hide()
                    requireView().findViewById<LinearLayout>(R.id.llPHNEmpty)!!.hide()
                    requireView().findViewById<LinearLayout>(R.id.llProgressBar)!!.show()
                }
            }

            is SyncResult.PhoneListSuccess -> {
                // Ends the swipe animation started in setupRefresh.
                if (refreshing) {
                    refreshing = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.layout_home1)
                        .isRefreshing = false
                }
                // An empty result shows the empty panel, and contacts stays empty as Loading left
                // it.
                if (state.list.size > 0) {
                    requireView().findViewById<LinearLayout>(R.id.llPHNlist)!!.show()
                    requireView().findViewById<LinearLayout>(R.id.llPHNEmpty)!!.hide()
                    contacts.addAll(state.list)
                    mAdapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llPHNlist)!!.hide()
                    requireView().findViewById<LinearLayout>(R.id.llPHNEmpty)!!.show()
                }
                requireView().findViewById<LinearLayout>(R.id.llProgressBar)!!.hide()
            }

            is SyncResult.PhoneBackupSuccess -> {
                hideMessage()
                // The success screen receives the file name from the view model and the folder
                // from backupName.
                val intent = BackupSuccessActivity.createIntent(
                    MyApplication.getInstance(),
                    AppConstants.contactsType,
                    state.fileName,
                    backupName
                )
                startActivityReorder(intent)
            }

            is SyncResult.PhoneDeleteSuccess -> {
                hideMessage()
                MyApplication.getInstance().showToast(
                    String.format(
                        getString(R.string.total_deleted_contacts_),
                        state.list.size
                    )
                )
                // Reloads so the deleted rows leave the list.
                viewModel.loadPhoneList()
            }

            is SyncResult.PermissionDenied -> MyApplication.getInstance().showToast(
                getString(R.string.error_contact_permission)
            )
            is SyncResult.PhoneBackupFailure -> {
                hideMessage()
                MyApplication.getInstance().showToast(
                    getString(R.string.something_wrong)
                )
            }

            is SyncResult.PhoneDeleteFailure -> {
                hideMessage()
                MyApplication.getInstance().showToast(
                    getString(R.string.something_wrong)
                )
            }
            is SyncResult.PhoneListFailure -> {
                // Only the spinner is hidden; the list and empty panels stay as Loading left them.
                requireView().findViewById<LinearLayout>(R.id.llProgressBar)!!.hide()
                MyApplication.getInstance().showToast(
                    getString(R.string.something_wrong)
                )
            }
            is SyncResult.DeleteInProgress -> {
                // Stays on screen until hideMessage runs in the matching success or failure
                // branch.
                showMessage(R.string.deleting_data)
            }
            is SyncResult.BackupInProgress -> {
                showMessage(R.string.creating_backup_file)
            }
            else -> {}
        }
    }

    private fun setupRefresh() {
        // Sets the flag before loading, so the Loading state that follows keeps the list visible.
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_home1).setOnRefreshListener {
            refreshing = true
            viewModel.loadPhoneList()
        }
    }

    protected fun showSaveDialog(ids: ArrayList<ContactEntry>) {
        val activity = activity as AppCompatActivity
        // Offers a generated file name and the current folder. The name the user confirms goes to
        // the view model together with the selected entries.
        activity.showBackupDialog(
            AppUtils.getContactsFileName(),
            getString(R.string.set_name),
            backupName!!, getString(R.string.save), getString(R.string.cancel),
            { name ->
                viewModel.backupSelectedContacts(name, ids)
            })
    }

    protected fun showDeleteDialog(ids: ArrayList<ContactEntry>) {
        val activity = activity as AppCompatActivity
        // The delete only runs on the positive button; the negative button just closes the dialog.
        activity.showThemedConfirmDialog(
            themeId = R.style.AlertDialogTheme_DeleteBtnStyle,
            strTitle = getString(R.string.delete),
            strMsg = getString(R.string.delete_records_confirm_msg),
            strPositive = getString(R.string.yes),
            strNegative = getString(R.string.no),
            onPositiveClick = {
                viewModel.deleteSelectedContacts(ids)
            }
        )
    }

    private fun startActionMode(position: Int) {
        // Only the first long-press opens the bar and tints the status bar. Later long-presses
        // just toggle rows through updateActionMode.
        if (actionMode == null) {
            val activity = activity as AppCompatActivity
            actionMode = activity.startSupportActionMode(actionModeCallback!!)
            requireActivity().window.setStatusBarColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.actionModeBackColor
                )
            )
        }
        updateActionMode(position)
    }

    /**
     * Inner so it can reach the adapter, the actionMode field and the fragment's views.
     */
    inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.getMenuInflater().inflate(R.menu.list_menu, menu)
            // Pull-to-refresh is turned off while rows are selected, so a reload cannot clear
            // contacts under the selection.
            requireView().findViewById<SwipeRefreshLayout>(R.id.layout_home1).isEnabled =
                false
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false leaves the menu unchanged when invalidate is called after each
            // toggle.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_delete -> {
                    // Keys are adapter positions, and only entries whose value is true are taken.
                    // Walking down from the last index gives descending order: for example,
                    // selected positions 1, 4 and 6 yield the rows at 6, 4 and 1.
                    var clwhere: SparseBooleanArray? = null
                    clwhere = mAdapter.getSelectedItems()
                    if (clwhere != null) {
                        val selectedPhotos = ArrayList<ContactEntry>()
                        for (i in clwhere.size() - 1 downTo 0) {
                            if (clwhere.valueAt(i)) {
                                selectedPhotos.add(
                                    mAdapter.getItem(clwhere.keyAt(i))
                                )
                            }
                        }
                        // The rows are collected before mode.finish() below, because finishing runs
                        // onDestroyActionMode, which resets the adapter's selection mode.
                        showDeleteDialog(selectedPhotos)
                    }
                    // The dialog already holds its own list, so the bar can close right away.
                    mode.finish()
                    true
                }
                R.id.action_backup -> {
                    val clwhere = mAdapter.getSelectedItems()
                    if (clwhere != null) {
                        val selectedPhotos = ArrayList<ContactEntry>()
                        for (i in clwhere.size() - 1 downTo 0) {
                            if (clwhere.valueAt(i)) selectedPhotos.add(
                                mAdapter.getItem(clwhere.keyAt(i))
                            )
                        }
                        // Same collection as for delete; the dialog keeps the list until the user
                        // picks a name.
                        showSaveDialog(selectedPhotos)
                    }
                    mode.finish()
                    true
                }

                else -> false
            }
        }

        /**
         * Undoes startActionMode and onCreateActionMode: restores the status bar colour, clears
         * the field and turns pull-to-refresh back on. The selection reset on the adapter is split
         * around a post, as in setUserVisibleHint.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            requireActivity().window
                .setStatusBarColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.colorPrimaryDark
                    )
                )
            actionMode = null
            mAdapter.enterSelectionMode()
            requireView().findViewById<SwipeRefreshLayout>(R.id.layout_home1).isEnabled = true
            val rv = requireView().findViewById<RecyclerView>(R.id.items)
            rv.post {
                mAdapter.exitSelectionMode()
            }
        }
    }
}
