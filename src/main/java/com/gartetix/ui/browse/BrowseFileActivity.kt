/*
 * Shows a file picker over device storage for one backup category and returns the chosen file's
 * path to the caller. onCreate reads the category from the intent, resolves a start folder from
 * settings and builds the list; once storage access is present it asks the view model for storage
 * roots. The view model's state updates then drive everything: a storage-list success opens the
 * start folder, and file-list and multiple-storage results refill the shared items list the
 * adapter shows. Tapping an entry goes up, opens a folder (pushing the folder left onto pathStack)
 * or, for a non-empty file, sets an OK result and finishes.
 */
package com.gartetix.ui.browse

import app.adapters.FileListAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.storage.BindingActivity
import app.ui.binding.ActBrowseFileBinding
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.button.MaterialButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.backup.util.getDimensionPixelSize2
import app.backup.util.hide
import app.backup.util.setupToolbarWithBack
import app.backup.util.show
import app.backup.util.showToast
import app.model.FileEntry
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import com.android.cts.allbackup.R.id as ResourceIds
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.DividerItemDecoration
import app.contacts.LogHelper
import app.contacts.PermissionChecker
import app.browse.BrowseViewModel
import app.browse.StorageResult
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.Stack

/**
 * Activity for browsing backup files
 */
class BrowseFileActivity : BindingActivity<BrowseViewModel, ActBrowseFileBinding>(R.layout.activity_browse_file) {

    override val viewModel: BrowseViewModel by viewModel()

    /**
     * Backing list of the adapter; the observer clears and refills this same instance in place and
     * then notifies, so it must stay the object handed to FileListAdapter.
     */
    private val items = ArrayList<FileEntry>()
    /**
     * Folders left when descending from a non-root folder; the whole stack is passed to every
     * getFileList call.
     */
    private val pathStack = Stack<String?>()
    private lateinit var mAdapterBrowse: FileListAdapter

    /**
     * Storage roots from StorageListSuccess; used to tell when the current folder is a root, so
     * that going up shows all storages instead of a parent folder.
     */
    private lateinit var rootPaths: ArrayList<String>
    /**
     * App-specific external folders, one per volume; openDefaultPath reads its size with !!, so
     * loadFiles must have run first.
     */
    private var files: Array<File>? = null
    private var currentFile: File? = null
    /**
     * True while the list shows storage roots or was opened with several volumes; while set,
     * descending does not push onto pathStack.
     */
    private var atRoot = false
    private var currentPath: String? = null
    private var previousPath: String? = null

    /**
     * Read from the intent; stays 0 when the extra is missing.
     */
    private var backupType = 0
    private var defaultPath: String? = null

    /**
     * Fallback folders under the external storage root, used when settings hold no value for the
     * category's key.
     */
    private val applicationsPath = "${Environment.getExternalStorageDirectory().path}/AllBackup/Applications"
    private val contactsPath = "${Environment.getExternalStorageDirectory().path}/AllBackup/Contacts"
    private val messagePath = "${Environment.getExternalStorageDirectory().path}/AllBackup/Message"
    private val callLogPath = "${Environment.getExternalStorageDirectory().path}/AllBackup/CallLog"
    private val calendarPath = "${Environment.getExternalStorageDirectory().path}/AllBackup/Calendar"

    private val prefs: SharedPreferences by inject(named("setting_pref"))
    private val crashlytics: FirebaseCrashlytics by inject()
    private val appConfig: AppPreferences by inject()

    /**
     * Guards the single ad request, since a global layout listener fires on every layout pass.
     */
    private var adRequested = false
    private var adView: AdView? = null

    companion object {
        /**
         * Creates the intent that opens the browser for the given backup type
         */
        fun createIntent(context: Context, backupType: Int): Intent {
            // The category goes into a nested bundle; setupViews reads it back with the same two
            // keys.
            val intent = Intent(context, BrowseFileActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(AppConstants.flagKey, backupType)
            intent.putExtra(AppConstants.bundleKey, bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setupViews builds the adapter before observeState can deliver results and before
        // handlePermissions may start loading, because the observer calls mAdapterBrowse.
        setupViews()
        setupListeners()
        observeState()
        handlePermissions()
        setupAds()
    }

    /**
     * Picks the toolbar title (one string for the application category, another for the rest),
     * resolves the start folder and attaches the list.
     */
    private fun setupViews() {
        // Get backup type from intent
        backupType = intent.getBundleExtra(AppConstants.bundleKey)
            ?.getInt(AppConstants.flagKey) ?: 0

        // Setup toolbar
        val title = if (backupType == AppConstants.appType) {
            R.string.check
        } else {
            R.string.select_backup_file
        }
        setupToolbarWithBack(
            findViewById<Toolbar>(ResourceIds.toolbar),
            findViewById<AppCompatTextView>(ResourceIds.toolbar_title),
            title
        )

        // Get default path
        resolveDefaultPath()
        // The first "up" tap compares currentPath against rootPaths, so it starts at the start
        // folder.
        currentPath = defaultPath

        // Initialize data
        rootPaths = ArrayList()

        // Setup RecyclerView
        val dividerItemDecoration = DividerItemDecoration(
            ContextCompat.getDrawable(this, R.drawable.divider_file)!!,
            getDimensionPixelSize2(R.dimen._5sdp),
            getDimensionPixelSize2(R.dimen._12sdp)
        )
        
        findViewById<RecyclerView>(ResourceIds.rvBrowseFile).apply {
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(dividerItemDecoration)
        }

        setupAdapter()

        // Set initial path text
        findViewById<AppCompatTextView>(ResourceIds.tvPathBrowseFile).text = defaultPath
    }

    /**
     * Maps the category to its settings key with the matching fallback folder; for an unknown
     * category defaultPath keeps its current value, which is null on first call.
     */
    private fun resolveDefaultPath() {
        defaultPath = when (backupType) {
            AppConstants.appType -> prefs.getString(resources.getString(R.string.app_key), applicationsPath)
            AppConstants.contactsType -> prefs.getString(resources.getString(R.string.con_key), contactsPath)
            AppConstants.smsType -> prefs.getString(resources.getString(R.string.msg_key), messagePath)
            AppConstants.callLogType -> prefs.getString(resources.getString(R.string.cal_log_key), callLogPath)
            AppConstants.calendarType -> prefs.getString(resources.getString(R.string.cal_key), calendarPath)
            else -> defaultPath
        }
    }

    private fun setupAdapter() {
        // Recreated on FileListSuccess with setAdapter true; each new adapter wraps the same items
        // list.
        mAdapterBrowse = FileListAdapter(items) { position ->
            onItemClick(position)
        }

        findViewById<RecyclerView>(ResourceIds.rvBrowseFile).adapter = mAdapterBrowse
    }

    private fun setupListeners() {
        findViewById<MaterialButton>(ResourceIds.btnPermissionBrowseFile).setOnClickListener {
            // Only a callback value of 1 hides the permission overlay and starts loading; any
            // other value leaves the overlay up.
            requestFileAccessWithFallback { granted ->
                if (granted == 1) {
                    findViewById<View>(ResourceIds.viewPermissionActBrowseFile).hide()
                    loadFiles()
                }
            }
        }
    }

    private fun observeState() {
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                is StorageResult.StorageListLoading -> {
                    // StorageListLoading resets the storage roots so the next StorageListSuccess does not add
                    // duplicates.
                    rootPaths.clear()
                }
                is StorageResult.FileListLoading -> {
                    // Loading states empty the list first, so the matching success appends into an
                    // empty list rather than after old entries.
                    items.clear()
                    mAdapterBrowse.notifyDataSetChanged()
                }
                is StorageResult.MultipleStorageLoading -> {
                    items.clear()
                    mAdapterBrowse.notifyDataSetChanged()
                }
                is StorageResult.StorageListSuccess -> {
                    // Every StorageListSuccess reopens the start folder, after StorageListLoading
                    // has cleared the roots.
                    rootPaths.addAll(state.list)
                    openDefaultPath()
                }
                is StorageResult.StorageListError -> {
                    state.message?.let { this.showToast(it) }
                }
                is StorageResult.FileListSuccess -> {
                    items.addAll(state.list)
                    // onItemClick passes true when descending and false when going up; only the
                    // false path moves currentPath to currentFile, e.g. currentPath /s/a/b, up tap
                    // sets currentFile /s/a, and success sets currentPath to /s/a.
                    if (state.setAdapter) {
                        setupAdapter()
                    } else {
                        mAdapterBrowse.notifyDataSetChanged()
                        currentFile?.let { currentPath = it.absolutePath }
                    }
                }
                is StorageResult.FileListError -> {
                    state.message?.let { this.showToast(it) }
                }
                is StorageResult.MultipleStorageSuccess -> {
                    // Fills the list with the storage roots requested by setMultipleStorage.
                    items.addAll(state.list)
                    mAdapterBrowse.notifyDataSetChanged()
                }
                is StorageResult.MultipleStorageError -> {
                    state.message?.let { this.showToast(it) }
                }
                else -> {
                }
            }
        })
    }

    private fun handlePermissions() {
        // Without access the overlay stays and nothing loads until the button grants it.
        if (!PermissionChecker.hasStoragePermission(this)) {
            findViewById<View>(ResourceIds.viewPermissionActBrowseFile).show()
        } else {
            findViewById<View>(ResourceIds.viewPermissionActBrowseFile).hide()
            loadFiles()
        }
    }

    private fun loadFiles() {
        // Returns one entry per mounted volume; the view model derives the storage roots from
        // them.
        files = ContextCompat.getExternalFilesDirs(this, null)
        files?.let { viewModel.getStoragePathList(it) }
    }

    private fun openDefaultPath() {
        try {
            // Re-resolves an empty start folder; if it is still null, defaultPath!! throws and the
            // catch below records context.
            if (defaultPath.isNullOrEmpty()) {
                resolveDefaultPath()
            }
            // Both branches load the start folder with setAdapter true; only with more than one
            // volume is atRoot set, so the first descent does not push onto pathStack.
            if (files!!.size > 1) {
                atRoot = true
                currentFile = File(defaultPath!!)
                viewModel.getFileList(currentFile, pathStack, defaultPath, true, backupType)
            } else {
                currentFile = File(defaultPath!!)
                viewModel.getFileList(currentFile, pathStack, defaultPath, true, backupType)
            }
        } catch (e: Exception) {
            // Attaches the start folder, device model and language to crash reports for this
            // failure.
            crashlytics.setCustomKey(
                "BrowseFileAct",
                "defaultPath: $defaultPath : Model: ${Build.MODEL} Device Language: ${Locale.getDefault().displayLanguage}"
            )
            LogHelper.logException("BrowseFile", e)
        }
    }

    private fun onItemClick(position: Int) {
        try {
            val item = mAdapterBrowse.getItem(position)
            val path = item.path
            
            // An entry with an empty path is handled as the parent link.
            if (path.isEmpty()) {
                // Handle parent navigation
                val rootArray = arrayOfNulls<String>(rootPaths.size)
                rootPaths.toArray(rootArray)
                
                // If the current folder is a storage root, the list switches to all roots;
                // otherwise its parent loads with setAdapter false, and at the filesystem top (no
                // parent) nothing happens.
                if (rootArray.contains(currentPath)) {
                    atRoot = true
                    viewModel.setMultipleStorage(rootPaths)
                } else {
                    val currentFolder = File(currentPath)
                    if (currentFolder.parent != null) {
                        currentFile = File(currentFolder.parent)
                        viewModel.getFileList(currentFile, pathStack, defaultPath, false, backupType)
                    }
                }
            } else {
                // While atRoot is set, currentPath and previousPath keep their old values.
                if (currentFile != null && !atRoot) {
                    previousPath = currentFile?.absolutePath
                    currentPath = path
                }
                
                val selectedFile = File(path)
                // Example: not at root, currentFile /s/AllBackup, tapping /s/AllBackup/Contacts
                // sets previousPath /s/AllBackup, pushes it and loads Contacts; at root nothing is
                // pushed and atRoot is cleared.
                if (selectedFile.isDirectory) {
                    currentFile = File(path)
                    // atRoot is captured before the next line can clear it, so the push decision
                    // uses the value from before this tap.
                    val isAtRoot = atRoot
                    if (pathStack.isEmpty() && atRoot) atRoot = false
                    if (!isAtRoot && selectedFile.isDirectory) {
                        pathStack.push(previousPath)
                    } else {
                        if (atRoot) atRoot = false
                    }
                    viewModel.getFileList(currentFile, pathStack, defaultPath, true, backupType)
                } else {
                    // Zero-length files are refused with a toast and the picker stays open.
                    if (File(path).length() > 0) {
                        val resultIntent = Intent().apply {
                            putExtra(AppConstants.browseFilePathKey, path)
                            // The returned folder is the start folder, not the folder where the
                            // file was picked.
                            putExtra(AppConstants.currentDirKey, defaultPath)
                        }
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    } else {
                        this.showToast(getString(R.string.str_selected_file_empty))
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.logException("BrowseFileAct", e)
        }
    }

    private fun setupAds() {
        // No ad view is created once ad removal is purchased, so the later ad calls do nothing.
        if (!appConfig.isAddRemovePurchased) {
            adView = AdView(this).also {
                findViewById<FrameLayout>(ResourceIds.adViewContainer).addView(it)
                // The request waits for a layout pass so adSize can read the container's measured
                // width; the listener stays attached, and adRequested stops repeats.
                findViewById<FrameLayout>(ResourceIds.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                    if (!adRequested) {
                        adRequested = true
                        loadAd()
                    }
                }
            }
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.apply {
            adUnitId = AppConstants.adUnitBanner
            setAdSize(this@BrowseFileActivity.adSize)
            loadAd(adRequest)
            setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                }
            })
        }
    }

    // Get ad size for responsive layout
    private val adSize: AdSize
        get() {
            // Converts the container width from pixels to dp for an anchored adaptive banner,
            // using screen width when the container has no width yet; e.g. 1080 px at density 2.75
            // gives 392 dp.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics().apply { display.getMetrics(this) }
            
            val density = outMetrics.density
            val frameLayout = findViewById<FrameLayout>(ResourceIds.adViewContainer)
            var adWidthPixels = frameLayout.width.toFloat()
            
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * The ad pauses before the activity does and resumes after it, and is destroyed before the
     * activity.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishing here sets no result, so the caller receives RESULT_CANCELED.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
