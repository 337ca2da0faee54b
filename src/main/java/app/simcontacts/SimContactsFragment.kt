package app.simcontacts

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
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
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.DividerItemDecoration
import com.android.cts.allbackup.R.id as ResourceIds
import app.storage.StorageBaseFragment
import app.ui.binding.SimContactsBaseBinding
import com.gartetix.MyApplication
import com.gartetix.ui.drive.BackupSuccessActivity
import com.android.cts.allbackup.R
import app.model.ContactEntry
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named

class SimContactsFragment :
    StorageBaseFragment<ContactViewModel, SimContactsBaseBinding>(
        R.layout.frag_sim_contacts
    ) {

    private var actionModeCallback: ActionModeCallback? = null
    private var actionMode: ActionMode? = null
    lateinit var adapter: ContactListAdapter
    private var refreshing = false
    private val backupDirPath =
        Environment.getExternalStorageDirectory().path + "/AllBackup/Contacts"

    var backupKey: String? = null
        private set

    private val contacts = ArrayList<ContactEntry>()

    override val viewModel: ContactViewModel by lazy {
        getViewModel(clazz = ContactViewModel::class)
    }

    private val nameValue = named("setting_pref")

    private val prefs: SharedPreferences by lazy {
        getKoin()
            .get(SharedPreferences::class, nameValue, null)
    }

    override fun onResume() {
        super.onResume()
        // Falls back to backupDirPath when the preference is unset. It is read on every resume, so
        // a value changed elsewhere is picked up when the user returns.
        backupKey = prefs.getString(resources.getString(R.string.con_key), backupDirPath)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupRefresh()
        viewModel.getState().observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }
        viewModel.loadSimList()
    }

    /**
     * Creates the [ActionModeCallback] and sets up the RecyclerView with an item animator and
     * the adapter. The [DividerItemDecoration] is built but not attached to the list.
     */
    private fun setupRecyclerView() {
        actionModeCallback = ActionModeCallback()
        val dividerDrawable =
            ContextCompat.getDrawable(
                MyApplication.getInstance(),
                R.drawable.divider,
            )!!
        DividerItemDecoration(
            dividerDrawable,
            requireContext().getDimensionPixelSize2(
                R.dimen._12sdp,
            ),
            requireContext().getDimensionPixelSize2(
                R.dimen._10sdp,
            ),
        )

        adapter =
            ContactListAdapter(
                requireContext(),
                contacts,
                { position -> onItemSelected(position) },
                { position -> onItemLongClick(position) },
            )

        val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.simContactsList)
        recyclerView.itemAnimator =
            DefaultItemAnimator()
        recyclerView.adapter = adapter
    }

    /**
     * Called when an item in the Adapter is clicked. Calls [updateSelection] on the item at the
     * given position while the action mode is active.
     *
     * @param position Position of the selected item or the one to be selected.
     */
    private fun onItemSelected(position: Int) {
        if (actionMode != null) {
            updateSelection(position)
        }
    }

    /**
     * Called when an item in the Adapter is clicked and hold. Calls [startActionMode] on the item at
     * the given position.
     *
     * This method always returns true
     *
     * @param position Position of the selected item or the one to be selected.
     */
    private fun onItemLongClick(position: Int): Boolean {
        startActionMode(position)
        return true
    }

    private fun handleUiState(state: SyncResult) {
        when (state) {
            is SyncResult.Loading -> {
                // Every load first empties the list. SimListSuccess then appends with addAll, so
                // skipping this would duplicate rows.
                contacts.clear()
                adapter.notifyDataSetChanged()
                // During a swipe refresh the spinner already shows progress, so the list views and
                // the progress bar are left alone.
                if (!refreshing) {
                    requireView().findViewById<LinearLayout>(ResourceIds.llSIMlist)!!.hide()
                    requireView().findViewById<LinearLayout>(ResourceIds.llSIMEmpty)!!.hide()
                    requireView().findViewById<LinearLayout>(ResourceIds.llProgressBar)!!.show()
                }
            }
            is SyncResult.SimListSuccess -> {
                // Only a swipe-started load turns the spinner off and clears the flag.
                if (refreshing) {
                    refreshing = false
                    requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing =
                        false
                }
                if (state.list.isNotEmpty()) {
                    requireView().findViewById<LinearLayout>(ResourceIds.llSIMlist)!!.show()
                    requireView().findViewById<LinearLayout>(ResourceIds.llSIMEmpty)!!.hide()
                    // The list is empty at this point, because Loading cleared it.
                    contacts.addAll(state.list)
                    adapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<LinearLayout>(ResourceIds.llSIMlist)!!.hide()
                    requireView().findViewById<LinearLayout>(ResourceIds.llSIMEmpty)!!.show()
                }
                requireView().findViewById<LinearLayout>(ResourceIds.llProgressBar)!!.hide()
            }

            is SyncResult.PermissionDenied -> {
                MyApplication.getInstance().showToast(
                    getString(R.string.error_contact_permission),
                )
            }

            is SyncResult.SimDeleteSuccess -> {
                notifyIfAlive()
                // The count shown is the size of the list carried by the result.
                MyApplication.getInstance().showToast(
                    String.format(getString(R.string.total_deleted_contacts_), state.list.size),
                )
                // Reloads so the deleted rows disappear. This passes through Loading, which
                // empties the list again.
                viewModel.loadSimList()
            }

            is SyncResult.SimBackupSuccess -> {
                notifyIfAlive()
                startActivityReorder(
                    BackupSuccessActivity.createIntent(
                        MyApplication.getInstance(),
                        AppConstants.contactsType,
                        state.fileName,
                        backupKey,
                    ),
                )
            }

            is SyncResult.BackupInProgress -> {
                showMessage(R.string.creating_backup_file)
            }

            is SyncResult.DeleteInProgress -> {
                showMessage(R.string.deleting_data)
            }

            is SyncResult.SimListFailure -> {
                requireView().findViewById<LinearLayout>(ResourceIds.llProgressBar)!!.hide()

                // Hides the progress bar before showing the message, so the screen does not keep
                // spinning.
                MyApplication.getInstance().showToast(getString(R.string.something_wrong))
            }
            SyncResult.SimDeleteFailure -> {
                notifyIfAlive()
                MyApplication.getInstance().showToast(getString(R.string.something_wrong))
            }

            SyncResult.SimBackupFailure -> {
                notifyIfAlive()
                MyApplication.getInstance().showToast(
                    getString(R.string.something_wrong),
                )
            }
            else -> {}
        }
    }

    /**
     * Finds the SwipeRefreshLayout by a constant ID and sets the callback to [onRefreshTriggered].
     */
    private fun setupRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).setOnRefreshListener {
            onRefreshTriggered()
        }
    }

    /**
     * Called when the user swipes the screen to refresh the list. Sets [refreshing] to true,
     * and reloads the SIM contacts.
     */
    private fun onRefreshTriggered() {
        refreshing = true
        viewModel.loadSimList()
    }

    /**
     * Always passes true to the superclass. When the fragment is no longer visible to the user
     * while an action mode is active, clears the selection and finishes the action mode.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(true)
        if (isAdded && !isVisibleToUser && actionMode != null) {
            adapter.enterSelectionMode()
            requireView().findViewById<RecyclerView>(ResourceIds.simContactsList).post { reloadAdapter() }
            actionMode!!.finish()
            actionMode = null
        }
    }

    private fun reloadAdapter() {
        adapter.exitSelectionMode()
    }

    /**
     * Asks for confirmation and deletes the selected SIM contacts.
     *
     * @param selectedIds the array list of selected contact id of the items to be deleted
     */
    protected fun showDeleteDialog(selectedIds: ArrayList<String>) {
        (activity as AppCompatActivity).showThemedConfirmDialog(
            R.style.AlertDialogTheme_DeleteBtnStyle,
            getString(R.string.delete),
            getString(R.string.delete_records_confirm_msg),
            getString(R.string.yes),
            getString(R.string.no),
            {
                viewModel.deleteSelectedSimContacts(selectedIds)
            },
        )
    }

    protected fun showSetNameDialog(contactList: ArrayList<ContactEntry>) {
        // backupKey is assigned in onResume, which runs before the user can open this dialog.
        (activity as AppCompatActivity).showBackupDialog(
            fileName = AppUtils.getContactsFileName(),
            strTitle = getString(R.string.set_name),
            strMsg = backupKey!!,
            strPositive = getString(R.string.save),
            strNegative = getString(R.string.cancel),
            onPositiveClick = { name ->
                viewModel.backupSelectedSimContacts(
                    name,
                    contactList,
                )
            },
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view starts empty; its observer is handed the last result again.
        contacts.clear()
    }

    /**
     * Used to start the ActionMode as triggered by the user holding an item
     * in the [adapter]. If the actionMode is already set, only calls [updateSelection].
     *
     * @param position the position of the item to be selected in [updateSelection]
     */
    private fun startActionMode(position: Int) {
        if (actionMode == null) {
            actionMode = (activity as AppCompatActivity).startSupportActionMode(actionModeCallback!!)
            // onDestroyActionMode sets the status bar back to colorPrimaryDark.
            requireActivity().window.statusBarColor =
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.actionModeBackColor,
                )
        }
        updateSelection(position)
    }

    /**
     * Called when the item is to be selected or deselected, and sets the title of the
     * actionMode with the total number of selected items.
     *
     * @param position the position of the item to be selected or unselected
     */
    private fun updateSelection(position: Int) {
        adapter.toggleSelection(position)
        val selectedCount = adapter.getSelectedCount()
        actionMode?.let { mode ->
            if (selectedCount == 0) {
                // Deselecting the last item ends the mode. onDestroyActionMode then sets
                // actionMode to null, so the next long press starts a new mode.
                mode.finish()
            } else {
                mode.title = selectedCount.toString()
                mode.invalidate()
            }
        }
    }

    fun setActionMode(newActionMode: ActionMode?) {
        this@SimContactsFragment.actionMode = newActionMode
    }

    inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(
            mode: ActionMode,
            menu: Menu,
        ): Boolean {
            mode.menuInflater.inflate(R.menu.list_menu, menu)
            // Swipe refresh is off while items are selected. A reload clears contacts, so selected
            // positions would then point at other items or past the end of the list.
            requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isEnabled = false
            return true
        }

        override fun onPrepareActionMode(
            mode: ActionMode,
            menu: Menu,
        ): Boolean {
            // return false if nothing is done
            return false
        }

        override fun onActionItemClicked(
            mode: ActionMode,
            item: MenuItem,
        ): Boolean {
            when (item.itemId) {

                R.id.action_delete -> {
                    adapter.getSelectedItems()?.run {
                        val deleteList = ArrayList<String>()
                        // Walks the selection from its last entry to its first, so deleteList
                        // holds ids in reverse key order. Only entries whose value is true are
                        // taken, and keyAt gives the adapter position to read.
                        for (i in this.size() - 1 downTo 0) {
                            if (this.valueAt(i)) {
                                val data = adapter.getItem(position = this.keyAt(i))
                                deleteList.add(data.id.toString())
                            }
                        }
                        showDeleteDialog(selectedIds = deleteList)
                    }
                    // Ends the action mode while the dialog is still open. The ids have already
                    // been copied into deleteList, so clearing the selection in
                    // onDestroyActionMode does not change what gets deleted. If getSelectedItems
                    // returns null, no dialog is shown but the mode still ends.
                    mode.finish()
                    return true
                }

                R.id.action_backup -> {
                    adapter.getSelectedItems()?.run {
                        val backupList = ArrayList<ContactEntry>()
                        // Same reverse walk as for delete, so backupList holds contacts in reverse
                        // key order.
                        for (i in this.size() - 1 downTo 0) {
                            if (this.valueAt(i)) {
                                val data = adapter.getItem(position = this.keyAt(i))
                                backupList.add(data)
                            }
                        }
                        showSetNameDialog(contactList = backupList)
                    }
                    // The chosen contacts are already in backupList before the selection is
                    // cleared.
                    mode.finish()
                    return true
                }
                else -> return false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            requireActivity().window.statusBarColor =
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.colorPrimaryDark,
                )
            // With actionMode null, plain taps are ignored again until a long press.
            setActionMode(null)
            adapter.enterSelectionMode()
            requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isEnabled = true
            // exitSelectionMode runs on a later pass of the main thread, after enterSelectionMode
            // has run here. The same order is used when the fragment is hidden.
            requireView().findViewById<RecyclerView>(ResourceIds.simContactsList).post { reloadAdapter() }
        }
    }
}
