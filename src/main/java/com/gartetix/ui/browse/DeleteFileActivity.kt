/*
 * Lets the user browse backup folders on external storage and pick files to delete. Flow: onCreate
 * builds the views and then watches the view model's state. With storage permission,
 * loadStorageRoots asks the view model for the storage roots. Their success triggers
 * loadDirectory, which lists the folder for the current backup type, and handleState feeds each
 * listing into fileItems, the list the adapter displays. Item clicks either move between folders,
 * using directoryStack, currentPath, currentFile and atRoot, or toggle a file's selection.
 * Confirmed deletion ends the activity with RESULT_OK.
 */
package com.gartetix.ui.browse

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.button.MaterialButton
import app.adapters.DeleteFileAdapter
import app.storage.BindingActivity
import app.ui.binding.DeleteFileBaseBinding
import app.backup.util.hide
import app.backup.util.setupToolbarWithBack
import app.backup.util.show
import app.backup.util.showThemedConfirmDialog
import app.backup.util.showToast
import app.model.SelectableFileEntry
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.DividerItemDecoration
import app.contacts.LogHelper
import app.contacts.PermissionChecker
import app.browse.BrowseViewModel
import app.browse.StorageResult
import java.io.File
import java.util.Locale
import java.util.Stack

class DeleteFileActivity :
    BindingActivity<BrowseViewModel, DeleteFileBaseBinding>(R.layout.activity_delete_file),
    View.OnClickListener {

    /**
     * The directory most recently sent to the view model for listing; it stays null until
     * loadDirectory or a click sets it.
     */
    var currentFile: File? = null
    /**
     * The app-specific external directories, one per storage volume. loadDirectory dereferences
     * this with !!, so loadStorageRoots must have run first.
     */
    private var storageFiles: Array<File>? = null
    /**
     * The storage root paths from StorageListSuccess. The "go up" entry checks this list to decide
     * whether to show the roots instead of a parent folder.
     */
    private lateinit var rootPaths: ArrayList<String>
    /**
     * True while the list shows storage roots rather than a folder's contents; in that state a
     * directory click neither records previousPath nor pushes onto directoryStack.
     */
    private var atRoot = false
    var currentPath: String? = null
    /**
     * Absolute path of the folder being left, pushed onto directoryStack when a subfolder is
     * opened.
     */
    private var previousPath: String? = null
    /**
     * Read from the launching intent; it stays 0 when the bundle or key is missing.
     */
    private var backupType = 0
    var defaultPath: String? = null
        private set
    /**
     * Fallback folders under the external storage root, used only when the matching preference has
     * no value.
     */
    private val contactPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Contacts"
    private val messagePath = Environment.getExternalStorageDirectory().path + "/AllBackup/Message"
    private val callLogPath = Environment.getExternalStorageDirectory().path + "/AllBackup/CallLog"
    private val calendarPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Calendar"
    /**
     * The global layout listener fires on every layout pass, so this flag limits the ad request to
     * the first pass.
     */
    private var adLoaded = false
    private var adView: AdView? = null
    override val viewModel: BrowseViewModel by viewModel()
    private val preferences: SharedPreferences by inject(named("setting_pref"))
    private val crashlytics: com.google.firebase.crashlytics.FirebaseCrashlytics by inject()
    private val settings: AppPreferences by inject()
    /**
     * This same list instance is handed to every adapter; handleState changes it in place and then
     * notifies the adapter.
     */
    private val fileItems: ArrayList<SelectableFileEntry> = ArrayList()
    /**
     * Passed to the view model with every listing request, so it sees the same navigation history
     * the activity pushes to.
     */
    private val directoryStack: Stack<String> = Stack()
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mAdapterDelete: DeleteFileAdapter

    companion object {
        private val TAG: String = DeleteFileActivity::class.java.name
        /**
         * Puts the type inside a nested Bundle under bundleKey; setupViews reads it back from
         * there.
         */
        fun createIntent(context: Context, type: Int): Intent =
            Intent(context, DeleteFileActivity::class.java).apply {
                val bundle = Bundle().apply {
                    putInt(AppConstants.flagKey, type)
                }
                putExtra(AppConstants.bundleKey, bundle)
            }
    }

    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setupToolbarWithBack(toolbar, toolbarTitle, R.string.select_backup_file)

        val key = AppConstants.flagKey
        val bundle = intent.getBundleExtra(AppConstants.bundleKey)
        // A missing bundle or key falls back to 0, which resolveDefaultPath then maps like any
        // other type value.
        backupType = if (bundle != null && bundle.containsKey(key)) {
            bundle.getInt(key)
        } else {
            0
        }

        // Must run before currentPath is set, because currentPath starts as a copy of defaultPath.
        resolveDefaultPath()
        currentPath = defaultPath
        mLayoutManager = LinearLayoutManager(this)
        // rootPaths and the adapter are lateinit-style state that handleState touches, so they are
        // created here, before onCreate starts observing.
        rootPaths = ArrayList()

        findViewById<RecyclerView>(R.id.rvDeletedFiles).apply {
            layoutManager = mLayoutManager
            itemAnimator = DefaultItemAnimator()
            val dividerItemDecoration = DividerItemDecoration(
                ContextCompat.getDrawable(
                    this@DeleteFileActivity,
                    R.drawable.divider_file
                )!!,
                0,
                0
            )
            addItemDecoration(dividerItemDecoration)
        }

        // The adapter starts over the still-empty fileItems; later listings fill the same list.
        setupAdapter()

        findViewById<AppCompatTextView>(R.id.tvCurrentPath).text = defaultPath
        findViewById<MaterialButton>(R.id.mbCancelActDeleteFile).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.mbDeleteActDeleteFile).setOnClickListener(this)

        // When ad removal has been purchased, adView stays null, so the lifecycle calls in
        // onPause, onResume and onDestroy do nothing.
        if (!settings.isAddRemovePurchased) {
            adView = AdView(this).also { av ->
                findViewById<FrameLayout>(R.id.adUnitInDeleteFileLayout).addView(av)
                // The banner size depends on the container width, so load once it has been laid out
                findViewById<FrameLayout>(R.id.adUnitInDeleteFileLayout)
                    .viewTreeObserver.addOnGlobalLayoutListener {
                        if (!adLoaded) {
                            adLoaded = true
                            loadAd()
                        }
                    }
            }
        }
    }

    /**
     * The unit id and size are set on the view before loadAd is called with the request.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.apply {
            adUnitId = AppConstants.adUnitBanner
            adSize = createBannerAdSize()
            loadAd(adRequest)
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                }
            }
        }
    }

    /**
     * Converts the ad container's width from pixels to dp for an adaptive banner. For example, a
     * 1080 px container at density 2.75 gives 392 dp. If the container has not been measured yet
     * (width 0), the full screen width is used instead.
     */
    private fun createBannerAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidth = findViewById<FrameLayout>(R.id.adUnitInDeleteFileLayout).width.toFloat()
        if (adWidth == 0f) {
            adWidth = outMetrics.widthPixels.toFloat()
        }
        val adWidthPixels = (adWidth / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthPixels)
    }

    private fun loadStorageRoots() {
        storageFiles = ContextCompat.getExternalFilesDirs(this, null)
        // The result comes back as StorageListSuccess, which in turn calls loadDirectory.
        storageFiles?.let { viewModel.getStoragePathList(it) }
    }

    /**
     * Lists defaultPath, resolving it again if it is null or empty. Any exception, including a
     * null storageFiles or defaultPath, is caught and logged along with a crash key that records
     * the path, device model and language.
     */
    private fun loadDirectory() {
        try {
            if (defaultPath.isNullOrEmpty()) {
                resolveDefaultPath()
            }
            if (storageFiles!!.size > 1) {
                // With more than one storage volume, the list counts as starting at root, so the
                // first folder opened from it is not pushed onto directoryStack.
                atRoot = true
                currentFile = File(defaultPath!!)
                viewModel.getDeleteFileList(currentFile!!, directoryStack, defaultPath!!, true)
            } else {
                currentFile = File(defaultPath!!)
                viewModel.getDeleteFileList(currentFile!!, directoryStack, defaultPath!!, true)
            }
        } catch (e: Exception) {
            crashlytics.setCustomKey(
                "DeleteFileAct", "defaultPath: $defaultPath" +
                        " : Model: ${Build.MODEL}" +
                        " Device Language: ${Locale.getDefault().displayLanguage}"
            )
            LogHelper.logException("DeleteFileAct", e)
        }
    }

    /**
     * Handles three cases: a null item is ignored, an item with an empty path means go up, and any
     * other item either opens a directory or toggles a file's checkbox selection.
     */
    private fun onItemClicked(view: View, position: Int) {
        try {
            val item = mAdapterDelete.getItem(position)
            if (item == null) {
                // Do nothing
            } else if (item.path.isEmpty()) {
                // An empty path is the "go up" entry
                if (rootPaths.toTypedArray<String>().contains(currentPath)) {
                    atRoot = true
                    viewModel.setDeleteMultipleStorage(rootPaths)
                } else {
                    // At the top of the file system the parent is null, so the click has no
                    // effect.
                    if (File(currentPath!!).parent != null) {
                        currentFile = File(File(currentPath!!).parent!!)
                        // setAdapter false keeps the existing adapter; DeleteFileListSuccess then
                        // only notifies it and copies currentFile's path into currentPath.
                        viewModel.getDeleteFileList(
                            currentFile!!,
                            directoryStack,
                            defaultPath!!,
                            false
                        )
                    }
                }
            } else {
                // Example: while in /a, clicking /a/b sets previousPath to /a and currentPath to
                // /a/b; /a is then pushed before /a/b is listed.
                if (currentFile != null && !atRoot) {
                    previousPath = currentFile!!.absolutePath
                    currentPath = item.path
                }
                val selectedFile = File(item.path)
                if (selectedFile.isDirectory) {
                    currentFile = File(item.path)
                    // Records atRoot from before this click, so the push decision below uses the
                    // state the click came from, even if atRoot is cleared just above it.
                    val lastWasRoot = atRoot
                    if (directoryStack.isEmpty() && atRoot) {
                        atRoot = false
                    }

                    if (!lastWasRoot && selectedFile.isDirectory) {
                        directoryStack.push(previousPath!!)
                    } else if (atRoot) {
                        atRoot = false
                    }

                    viewModel.getDeleteFileList(currentFile!!, directoryStack, defaultPath!!, true)
                } else {
                    // The new selection is the opposite of the row checkbox's current state, and
                    // both the item and the adapter are updated to match.
                    val checkBox = view.findViewById<CheckBox>(R.id.chDelSelect)
                    if (checkBox.isChecked) {
                        item.isSelected = false
                        mAdapterDelete.updateSelection(position, false)
                    } else {
                        item.isSelected = true
                        mAdapterDelete.updateSelection(position, true)
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.logException(TAG, e)
        }
    }

    /**
     * Loading states clear their lists before the matching success state appends to them, so
     * consecutive listings do not pile up.
     */
    private fun handleState(state: StorageResult) {
        when (state) {
            is StorageResult.StorageListLoading -> {
                rootPaths.clear()
            }
            is StorageResult.FileListLoading, is StorageResult.MultipleStorageLoading -> {
                fileItems.clear()
                mAdapterDelete.notifyDataSetChanged()
            }
            is StorageResult.DeleteInProgress -> {
                showMessage(R.string.deleting_selected_files)
            }
            is StorageResult.StorageListSuccess -> {
                val list = state.list
                rootPaths.addAll(list)
                loadDirectory()
            }
            is StorageResult.StorageListError -> {
                val error = state.message
                error?.let { showToast(it) }
            }
            is StorageResult.DeleteFileListSuccess -> {
                val addTo = state.list
                fileItems.addAll(addTo)
                // When setAdapter is true, a new adapter is built over the refilled list; when
                // false, the current adapter is notified and currentPath is synced to currentFile.
                val f = state.setAdapter
                if (!f) {
                    mAdapterDelete.notifyDataSetChanged()
                    if (currentFile != null) {
                        currentPath = currentFile!!.absolutePath
                    }
                } else {
                    setupAdapter()
                }
            }
            is StorageResult.DeleteFileListError -> {
                val error = state.message
                error?.let { showToast(it) }
            }
            is StorageResult.DeleteMultipleStorageSuccess -> {
                val addTo = state.list
                fileItems.addAll(addTo)
                mAdapterDelete.notifyDataSetChanged()
            }
            is StorageResult.DeleteMultipleStorageError -> {
                val error = state.message
                error?.let { showToast(it) }
            }
            is StorageResult.DeleteSuccess -> {
                notifyIfAlive()
                showToast(getString(R.string.file_deleted))
                // The caller receives RESULT_OK with an empty intent, and only after a successful
                // delete.
                setResult(RESULT_OK, Intent())
                finish()
            }
            is StorageResult.DeleteFailure -> {
                notifyIfAlive()
                showToast(resources.getString(R.string.something_wrong))
            }
            else -> {
            }
        }
    }

    /**
     * Each call replaces the adapter on the RecyclerView. The click lambda reads mAdapterDelete at
     * click time, so it always uses the newest adapter.
     */
    private fun setupAdapter() {
        mAdapterDelete = DeleteFileAdapter(this, fileItems, mLayoutManager) { view, position ->
            onItemClicked(view, position)
        }
        findViewById<RecyclerView>(R.id.rvDeletedFiles).adapter = mAdapterDelete
    }

    /**
     * Each backup type reads its folder from its own preference key and defaults to the fixed
     * AllBackup subfolder. Any other type leaves defaultPath unchanged, which is null on first
     * use.
     */
    private fun resolveDefaultPath() {
        defaultPath = when (backupType) {
            AppConstants.contactsType -> {
                preferences.getString(resources.getString(R.string.con_key), contactPath)
            }
            AppConstants.smsType -> {
                preferences.getString(resources.getString(R.string.msg_key), messagePath)
            }
            AppConstants.callLogType -> {
                preferences.getString(resources.getString(R.string.cal_log_key), callLogPath)
            }
            AppConstants.calendarType -> {
                preferences.getString(resources.getString(R.string.cal_key), calendarPath)
            }
            else -> defaultPath
        }
    }

    private fun setupPermissionButton() {
        findViewById<MaterialButton>(R.id.mbAllowPermission).setOnClickListener {
            // On a grant, the overlay is hidden and loading starts the same way as when permission
            // already exists in onCreate.
            requestFileAccessWithFallback { result ->
                // 1 means the permission was granted
                if (result == 1) {
                    findViewById<View>(R.id.viewPermissionActDeleteFile).hide()
                    loadStorageRoots()
                }
            }
        }
    }

    /**
     * Deletion runs only after the positive button is pressed; the outcome comes back as
     * DeleteSuccess or DeleteFailure in handleState.
     */
    private fun showDeleteConfirmDialog() {
        showThemedConfirmDialog(
            themeId = R.style.AlertDialogTheme_DeleteBtnStyle,
            strTitle = getString(R.string.delete),
            strMsg = getString(R.string.delete_files_confirm_msg),
            strPositive = getString(R.string.yes),
            strNegative = getString(R.string.no),
            onPositiveClick = { viewModel.deleteSelectedFiles(mAdapterDelete.getItems()) }
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mbCancelActDeleteFile -> finish()

            R.id.mbDeleteActDeleteFile -> {
                // Without at least one selected file, no dialog is shown and the user is asked to
                // select first.
                if (mAdapterDelete.getSelectedCount() > 0) {
                    showDeleteConfirmDialog()
                } else {
                    showToast(getString(R.string.select_at_least_one_file))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        setupPermissionButton()
        // Registered after setupViews, so the adapter and rootPaths exist before any state is
        // handled.
        viewModel.state.observe(this) { state -> handleState(state) }
        // Without permission, the overlay stays visible and storage loading waits until the
        // permission button is granted.
        if (!PermissionChecker.hasStoragePermission(this)) {
            findViewById<View>(R.id.viewPermissionActDeleteFile).show()
        } else {
            findViewById<View>(R.id.viewPermissionActDeleteFile).hide()
            loadStorageRoots()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Pauses the banner before the activity pauses; adView is null when no ad was created.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        // Releases the banner before the activity is torn down.
        adView?.destroy()
        super.onDestroy()
    }
}
