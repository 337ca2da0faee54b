package com.gartetix.ui.message

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Telephony
import android.view.Menu
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import app.adapters.MsgListAdapter
import app.backup.util.getDimensionPixelSize2
import app.backup.util.hide
import app.backup.util.setupToolbarWithBack
import app.backup.util.show
import app.backup.util.showSingleButtonDialog
import app.backup.util.showThemedConfirmDialog
import app.backup.util.showBackupDialog
import app.backup.util.showToast
import app.contacts.AppConstants
import app.contacts.AppUtils
import app.contacts.DividerItemDecoration
import app.contacts.LogHelper
import app.contacts.MsgHelper
import app.contacts.SmsPreferences
import app.model.MessageEntry
import app.message.MessageState
import app.message.MessageViewModel
import app.storage.BindingActivity
import app.ui.binding.ActMsgsBinding
import com.gartetix.ui.drive.BackupSuccessActivity
import com.android.cts.allbackup.R
import kotlinx.android.synthetic.main.act_msgs.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * Lists the device's messages and lets the user select some with a long press, then back them up
 * under a chosen name or delete them. The work runs in MessageViewModel, and each MessageState it
 * emits decides what the screen shows.
 */
class MsgsActivity : BindingActivity<MessageViewModel, ActMsgsBinding>(R.layout.act_msgs),
    PopupMenu.OnMenuItemClickListener {

    lateinit var mAdapter: MsgListAdapter
    /**
     * Holds the folder path shown in the backup dialog. It is read in onResume, so it is set
     * before any selection dialog can open.
     */
    private var backupName: String? = null
    lateinit var listHelper: MsgHelper
    /**
     * Non-null only while the selection bar is showing; onDestroyActionMode sets it back to null.
     */
    var actionMode: ActionMode? = null
    private var actionModeCallback: ActionModeCallback? = null
    private lateinit var preferences: SmsPreferences
    private val DEFAULT_SMS_REQUEST_CODE = 1
    private val REQUEST_CODE_GET_PERMISSION = 2

    override val viewModel get() = msgViewModel
    /**
     * Used as the folder when the settings preferences hold no saved message folder.
     */
    private val backupDirectory =
        Environment.getExternalStorageDirectory().path + "/" + "AllBackup/Message"
    /**
     * Backing list shared with mAdapter. It is emptied on Loading and appended to on
     * MsgListSuccess.
     */
    val messages = arrayListOf<MessageEntry>()
    /**
     * Koin supplies both the view model and the preferences qualified as setting_pref.
     */
    private val msgViewModel: MessageViewModel by viewModel()
    private val sharedPrefs: SharedPreferences by inject(named("setting_pref"))
    var filterText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        // setupViews runs first so mAdapter and the list views exist before any state reaches
        // handleUiState.
        msgViewModel.getState().observe(this, Observer { handleUiState(it) })
        registerResultListener()
    }

    protected fun setupViews() {
        this@MsgsActivity.setupToolbarWithBack(toolbar, toolbar_title, R.string.sms)
        actionModeCallback = ActionModeCallback()
        preferences = SmsPreferences(this)
        listHelper = MsgHelper(this)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider)!!
        val leftInset = getDimensionPixelSize2(R.dimen._15sdp)
        val rightInset = getDimensionPixelSize2(R.dimen._10sdp)
        val divider = DividerItemDecoration(drawable, leftInset, rightInset)
        // Both callbacks receive the row's position. A tap changes the selection only while a
        // selection is already active, and a long press starts one.
        mAdapter = MsgListAdapter(this@MsgsActivity,
            messages,
            { item ->
                updateSelectionIfActive(item)
            },
            { item ->
                onItemLongClick(item)
            })
        rvMsgs.itemAnimator = DefaultItemAnimator()
        rvMsgs.adapter = mAdapter
        rvMsgs.addItemDecoration(divider)
    }

    private fun handleUiState(state: MessageState) {
        when (state) {
            is MessageState.PermissionDenied -> showToast(
                getString(R.string.need_permission_msg)
            )
            is MessageState.Loading -> {
                // The list is only emptied here, and MsgListSuccess appends to it. A result
                // arriving without a Loading state first would therefore show rows twice.
                messages.clear()
                mAdapter.notifyDataSetChanged()
                showMessage(R.string.loading_data)
            }
            is MessageState.BackupInProgress -> {
                showMessage(R.string.creating_backup_file)
            }
            is MessageState.DeleteInProgress -> {
                showMessage(R.string.deleting_data)
            }
            is MessageState.MsgListSuccess -> {
                notifyIfAlive()
                // An empty result hides the list and shows the empty text instead of rows.
                if (state.messages.size > 0) {
                    messages.addAll(state.messages)
                    llMsglist.show()
                    tvMsgEmpty.hide()
                    mAdapter.notifyDataSetChanged()
                } else {
                    llMsglist.hide()
                    tvMsgEmpty.show()
                }
            }
            is MessageState.MsgListFailure -> {
                notifyIfAlive()
                showToast(
                    getString(R.string.something_wrong)
                )
            }
            is MessageState.MsgBackupSuccess -> {
                notifyIfAlive()
                // Passes the created file name and the current folder on to the success screen.
                startActivityReorder(
                    BackupSuccessActivity.createIntent(
                        this, AppConstants.smsType, state.fileName, backupName
                    )
                )
            }
            is MessageState.MsgBackupFailure -> {
                notifyIfAlive()
                showToast(
                    getString(R.string.something_wrong)
                )
            }
            is MessageState.MsgBackupOutOfSpace -> {
                notifyIfAlive()
                // Uses a long toast, unlike the other error cases.
                showToast(getString(R.string.out_of_space_error), Toast.LENGTH_LONG)
            }
            is MessageState.MsgDeleteSuccess -> {
                notifyIfAlive()
                // The count shown is the number of ids the delete result reports.
                showToast(String.format(getString(R.string.total_deleted_msgs_), state.ids.size))
                // Reloads the list so the deleted rows disappear from it.
                msgViewModel.getMsgList()
            }
            is MessageState.MsgDeleteFailure -> {
                notifyIfAlive()
                showToast(getString(R.string.something_wrong))
            }
            is MessageState.Idle -> {}
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a folder changed in settings applies when the user comes
        // back to this screen.
        backupName = sharedPrefs.getString(
            resources.getString(R.string.msg_key),
            backupDirectory
        )
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return false
    }

    private fun onItemLongClick(position: Int): Boolean {
        beginSelection(position)
        return true
    }

    /**
     * Starts the action mode and tints the status bar only for the first selection; later long
     * presses just toggle rows.
     */
    private fun beginSelection(position: Int) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback!!)
            window.statusBarColor = ContextCompat.getColor(this, R.color.actionModeBackColor)
        }
        updateSelectionTitle(position)
    }

    private fun updateSelectionIfActive(position: Int) {
        if (actionMode != null) {
            updateSelectionTitle(position)
        }
    }

    /**
     * Toggles the row and then updates the bar. With two rows selected, toggling one off sets the
     * title to "1". Toggling the last one off gives 0, which finishes the mode and so runs
     * onDestroyActionMode.
     */
    private fun updateSelectionTitle(position: Int) {
        mAdapter.run {
            toggleSelection(position)

            val count = getSelectedCount()
            actionMode?.run {
                if (count == 0) {
                    finish()
                } else {
                    title = count.toString()
                    invalidate()
                }
            }
        }
    }

    inner class ActionModeCallback : ActionMode.Callback {

        /**
         * Returning true lets the selection bar appear with the list menu inflated.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {

            mode.menuInflater.inflate(R.menu.list_menu, menu)

            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {

            // Returning false tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_backup -> {
                    // Gathers the entries whose flag is true, walking from the last entry to the
                    // first. For example, with keys 2 and 7 both set, the list holds item 7 and
                    // then item 2. The mode is finished even when nothing is selected, which
                    // clears the selection.
                    val selectedItems = mAdapter.getSelectedItems()
                    val selectedMsgList = arrayListOf<MessageEntry>()
                    selectedItems?.run {
                        for (i in (0 until size()).reversed()) {
                            if (valueAt(i)) {
                                selectedMsgList.add(mAdapter.getItem(keyAt(i)))
                            }
                        }
                        showRenameDialog(selectedMsgList)
                    }
                    mode.finish()
                    true
                }
                R.id.action_delete -> {
                    val selectedItems = mAdapter.getSelectedItems()
                    selectedItems?.run {
                        val selectedMsgList = arrayListOf<MessageEntry>()
                        for (i in (0 until size()).reversed()) {
                            if (valueAt(i)) {
                                selectedMsgList.add(mAdapter.getItem(keyAt(i)))
                            }
                        }
                        // Deleting may first require this app to become the default SMS app.
                        // Because the mode finishes right after, the selection is gone by then and
                        // must be made again.
                        deleteSelected(selectedMsgList)
                    }
                    mode.finish()
                    true
                }
                else -> false
            }
        }

        /**
         * Restores the normal status bar colour and clears actionMode, so the next long press
         * starts a fresh mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            window.statusBarColor = ContextCompat.getColor(this@MsgsActivity, R.color.colorPrimaryDark)
            actionMode = null
            mAdapter.enterSelectionMode()
            // Posted so it runs after the list has handled the current change
            rvMsgs.post {
                mAdapter.exitSelectionMode()
            }
        }
    }


    /**
     * Opens the backup dialog prefilled with a generated file name and the stored folder.
     * backupName must already be set by onResume when this runs.
     */
    private fun showRenameDialog(messages: ArrayList<MessageEntry>) {
        showBackupDialog(
            AppUtils.getMessagesFileName(),
            getString(R.string.set_name),
            backupName!!,
            getString(R.string.save),
            getString(R.string.cancel),
            { value ->
                var name = value
                // Drops the first character once if it matches the invalid pattern. For example,
                // if the "x" of "xabc" matches, the name becomes "abc"; only that single character
                // is removed.
                if (name.substring(0, 1).matches(AppConstants.invalidCharPattern.toRegex())) {
                    name = name.substring(1)
                }
                // The whole remaining name must match the file name pattern; otherwise an error
                // dialog is shown and no backup starts.
                if (!name.matches(AppConstants.fileNamePattern.toRegex())) {
                    showInvalidFileDialog()
                } else {
                    msgViewModel.backupSelectedMsgs(name, messages)
                }
            })
    }

    private fun showDeleteConfirm(messages: ArrayList<MessageEntry>) {
        showThemedConfirmDialog(
            R.style.AlertDialogTheme_DeleteBtnStyle,
            getString(R.string.delete),
            getString(R.string.delete_records_confirm_msg),
            getString(R.string.yes),
            getString(R.string.no),
            {
                // Runs only after the user confirms. The outcome comes back as MsgDeleteSuccess or
                // MsgDeleteFailure.
                msgViewModel.deleteSelectedMsgs(messages)
            }
        )
    }

    fun registerResultListener() {
        // The message list loads only when the callback reports 1; any other value leaves the list
        // unloaded.
        requestPermission(13) {
            if (it == 1) {
                msgViewModel.getMsgList()
            }
        }
    }

    /**
     * From KitKat on, Android lets only the default SMS app remove messages. Other apps are
     * therefore routed to becoming the default first, while older versions go straight to the
     * confirmation.
     */
    private fun deleteSelected(messages: ArrayList<MessageEntry>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isDefaultSmsApp()) {
                showDeleteConfirm(messages)
            } else {
                val defaultPackage = Telephony.Sms.getDefaultSmsPackage(this)
                // Saves the current default package in preferences before asking to replace it; a
                // null package is not saved.
                defaultPackage?.run { preferences.defaultSmsPackage = defaultPackage }
                // The explanation dialog appears until the seen flag is set; after that, the
                // system prompt opens directly.
                if (preferences.isSmsChangeSeen()) {
                    requestDefaultSms()
                } else {
                    showDefaultSmsDialog()
                }
            }
        } else {
            showDeleteConfirm(messages)
        }
    }

    /**
     * The dialog's single OK button leads straight to the system default-app prompt.
     */
    private fun showDefaultSmsDialog() {
        showSingleButtonDialog(
            getString(R.string.ui_dialog_sms_default_package_change_title),
            getString(R.string.ui_dialog_sms_default_package_change_msg),
            getString(R.string.ok)
        ) {
            requestDefaultSms()
        }
    }

    /**
     * Compares this app's package with the system's current default SMS package.
     */
    private fun isDefaultSmsApp() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && packageName == Telephony.Sms.getDefaultSmsPackage(
            this@MsgsActivity
        )

    /**
     * Does nothing when this app is already the default. Otherwise it opens the system prompt to
     * make it the default, with the result returned under DEFAULT_SMS_REQUEST_CODE.
     */
    private fun requestDefaultSms() {
        try {
            // A missing default SMS app makes this throw and ends in the toast below
            if (!Telephony.Sms.getDefaultSmsPackage(this).equals(packageName)) {
                val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName)
                startActivityForResult(intent, DEFAULT_SMS_REQUEST_CODE)
            }
        } catch (ex: Exception) {
            showToast("Default SMS application not found, Please check your SMS app.")
            LogHelper.logException("InnerHome", ex)
        }
    }

    companion object {
        /**
         * Adds an empty Bundle under AppConstants.bundleKey to the intent that targets this
         * activity.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, MsgsActivity::class.java)
            val bundle = Bundle()
            intent.putExtra(AppConstants.bundleKey, bundle)
            return intent
        }
    }
}
