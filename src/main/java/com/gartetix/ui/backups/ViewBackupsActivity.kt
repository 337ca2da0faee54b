/*
 * Opens one backup file and lists its entries as contacts, messages, call log records or calendar
 * events in a single RecyclerView. The launch intent carries a bundle with a mode, folder name,
 * file name and file path. initViews reads these into fields and prepares the toolbar and list,
 * and loadData then asks the view model for the list that matches the mode. The state observer
 * renders each result by installing a matching adapter, or shows a toast and closes on error.
 * initViews must run before loadData, because loadData reads the fields that initViews fills.
 */
package com.gartetix.ui.backups

import app.adapters.ContactListAdapter
import app.adapters.CalendarAdapter
import app.adapters.CallLogAdapter
import app.adapters.MsgListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import ui.backup.BackupListState
import ui.backup.ViewBackupViewModel
import app.storage.BindingActivity
import app.ui.binding.ActViewBackupsBinding
import com.android.cts.allbackup.R
import app.contacts.AppConstants
import app.contacts.DividerItemDecoration
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.backup.util.getDimensionPixelSize2
import app.backup.util.setupToolbarWithTitle
import app.backup.util.showToast

class ViewBackupsActivity :
    BindingActivity<ViewBackupViewModel, ActViewBackupsBinding>(R.layout.activity_view_backups) {


    override val viewModel: ViewBackupViewModel by viewModel()
    private var mode: Int = 0
    private var filePath = ""
    private var folderName = ""

    private fun initViews() {

        // A missing bundle or a missing key falls back to 0 for the mode and to an empty string
        // for the text values, so none of these fields is ever null.
        mode = intent.getBundleExtra(AppConstants.bundleKey)?.takeIf { it.containsKey(AppConstants.flagKey) }?.getInt(AppConstants.flagKey) ?:  0
        filePath = intent.getBundleExtra(AppConstants.bundleKey)?.takeIf { it.containsKey(AppConstants.viewFilePathKey) }?.getString(AppConstants.viewFilePathKey) ?:  ""
        folderName = intent.getBundleExtra(AppConstants.bundleKey)?.takeIf { it.containsKey(AppConstants.currentDirKey) }?.getString(AppConstants.currentDirKey) ?:  ""


        // The file name is used only for the toolbar title and is not kept in a field.
        val fileName = intent.getBundleExtra(AppConstants.bundleKey)?.takeIf { it.containsKey(AppConstants.fileNameKey) }?.getString(AppConstants.fileNameKey) ?:  ""
        setupToolbarWithTitle(findViewById(R.id.toolbar),
            findViewById(R.id.toolbar_title) , fileName)

        val drawable = ContextCompat.getDrawable(this , R.drawable.divider)
        val pStart = getDimensionPixelSize2(R.dimen._12sdp)
        val pEnd = getDimensionPixelSize2(R.dimen._10sdp)
        // The !! throws if the divider drawable cannot be loaded, which would end onCreate with an
        // exception.
        val itemDecoration = DividerItemDecoration(drawable!! ,pStart ,pEnd)
        val recyclerView = findViewById<RecyclerView>(R.id.rvBackups)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(itemDecoration)
    }

    /**
     * Each success state builds a new adapter over state.list and replaces any adapter the list
     * already has. The two lambdas passed to each adapter do nothing, and the second one always
     * returns false.
     */
    private fun renderState(state: BackupListState) {

        when (state) {

            is BackupListState.Idle -> {}

            is BackupListState.Loading -> {
                showMessage(R.string.loading_data)
            }

            is BackupListState.ContactListSuccess -> {
                notifyIfAlive()
                val adapter = ContactListAdapter(this  , state.list , {} , {false })
                findViewById<RecyclerView>(R.id.rvBackups).adapter = adapter
            }

            is BackupListState.CallLogListSuccess -> {
                notifyIfAlive()
                val adapter = CallLogAdapter(this  , state.list , {} , {false })
                findViewById<RecyclerView>(R.id.rvBackups).adapter = adapter
            }

            is BackupListState.MsgListSuccess -> {
                notifyIfAlive()
                val adapter = MsgListAdapter(this  , state.list , {} , {false })
                findViewById<RecyclerView>(R.id.rvBackups).adapter = adapter
            }

            is BackupListState.CalendarListSuccess -> {
                notifyIfAlive()
                val adapter = CalendarAdapter(this  , state.list , {} , {false })
                findViewById<RecyclerView>(R.id.rvBackups).adapter = adapter
            }

            is BackupListState.Error ->{
                // On error the screen shows a toast and then finishes itself, so the user returns
                // to the previous screen.
                notifyIfAlive()
                showToast(getString(R.string.something_wrong))
                finish()
            }
        }
    }

    private fun loadData() {

        // If the folder name or the file path is empty, no request is made and the list stays
        // without an adapter.
        if (folderName.isNotEmpty() && filePath.isNotEmpty()) {

            // A mode that matches none of the four type constants also makes no request.
            when {
                mode == AppConstants.contactsType -> {
                    viewModel.getContactList(folderName, filePath)
                }
                mode == AppConstants.smsType -> {
                    viewModel.getMsgList(folderName, filePath)
                }
                mode == AppConstants.callLogType -> {
                    viewModel.getCallLogList(folderName, filePath)
                }
                mode == AppConstants.calendarType -> {
                    viewModel.getCalendarList(folderName, filePath)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        loadData()

        // The observer is registered with this activity as lifecycle owner, so rendering only
        // happens while the activity is active.
        viewModel.getState().observe(this) {
            renderState(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the screen directly with finish.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Packs the four values under the same keys that initViews reads back. The mode should be
         * one of the four type constants checked in loadData, and folderName and filePath must be
         * non-empty for any data to load.
         */
        fun createIntent(context: Context, mode: Int, folderName: String, fileName: String, filePath: String) =
            Intent(context, ViewBackupsActivity::class.java)
                .putExtra(AppConstants.bundleKey, Bundle().apply {
                    putInt(AppConstants.flagKey, mode)
                    putString(AppConstants.currentDirKey , folderName)
                    putString(AppConstants.fileNameKey , fileName)
                    putString(AppConstants.viewFilePathKey, filePath)
                })
    }
}
