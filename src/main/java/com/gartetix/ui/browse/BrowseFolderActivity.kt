/*
 * Lets the user pick a storage folder and saves it as the backup location for one data kind,
 * chosen by a flag in the launching intent. If storage permission is held, it lists either the
 * storage volumes (when more than one external files dir exists) or the subfolders of the external
 * storage directory. Tapping a folder opens it and pushes the previous directory onto `pathStack`,
 * and the "..." entry pops it. `entries` is the one list that both loaders fill and the adapter
 * shows. On select, the path is written under a preference key picked by `selectedKeyType`; if SAF
 * access is needed and missing, a dialog leads to the document-tree picker, whose result
 * `onActivityResult` handles.
 */
package com.gartetix.ui.browse

import app.adapters.FolderAdapter
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import app.storage.BindingActivity
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.ui.binding.ActBrowseFolderBinding
import app.backup.util.hasSafPermission
import app.backup.util.hide
import app.backup.util.isSafRequired
import app.backup.util.setupToolbarWithBack
import app.backup.util.show
import app.backup.util.showStorageAccessDialog
import app.backup.util.showToast
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.DividerItemDecoration
import app.contacts.LogHelper
import app.contacts.PermissionChecker
import kotlinx.android.synthetic.main.activity_browse_folder.*
import app.model.FileEntry
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.browse.BrowseViewModel
import java.io.File
import java.util.Stack

class BrowseFolderActivity : BindingActivity<BrowseViewModel, ActBrowseFolderBinding>(R.layout.activity_browse_folder) {

    override val viewModel: BrowseViewModel by viewModel()

    private val sharedPrefs: SharedPreferences by inject(named("setting_pref"))

    private val settingsStore: AppPreferences by inject()

    private val logTag: String = "BrowseFolderActivity"

    /**
     * Path shown in `valueTv` and saved on select; while it is empty the select button stays
     * disabled.
     */
    var selectedPath: String = ""

    var currentDir: File? = null

    private var adapter: FolderAdapter? = null

    private val entries = ArrayList<FileEntry>()

    /**
     * Directories to return to, one pushed per step into a folder; empty means the top level,
     * where "..." goes back to the volume list.
     */
    private val pathStack = Stack<String?>()

    /**
     * Directory that was current before the last tap, captured only while a folder (not the volume
     * list) is shown.
     */
    private var previousDir: String? = null

    /**
     * True while `entries` lists volumes instead of folder contents; descending from that list
     * pushes nothing onto `pathStack`.
     */
    private var showingRoots: Boolean = false

    /**
     * Set by `loadStorageRoots`; `loadFolderEntries` dereferences it with `!!`, so that method
     * must have run first.
     */
    private var rootFiles: Array<File>? = null

    /**
     * Decides which preference key select writes; if it matches no `when` branch, nothing is saved
     * but the activity still finishes.
     */
    private var selectedKeyType: Int = 0

    /**
     * The global layout listener fires on every layout pass, so this flag lets the ad load only
     * once.
     */
    private var adLoaded = false

    private var adView: AdView? = null

    private fun setupToolbarAndList() {

        setupToolbarWithBack(toolbar, toolbar_title, R.string.select_storage_path)

        val key = AppConstants.flagKey
        val bundle = intent.getBundleExtra(AppConstants.bundleKey)

        // A missing bundle or a missing key both give 0.
        selectedKeyType = if (bundle != null && bundle.containsKey(key)) {
            bundle.getInt(key)
        } else {
            0
        }

        // Throws if the drawable resource cannot be loaded.
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_file)!!
        val dividerDecoration = DividerItemDecoration(dividerDrawable, 0, 0)

        rvActBrowseFolder.apply {
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(dividerDecoration)
        }
    }

    private fun bindClickListeners() {
        // Only a result of 1 hides the permission panel and loads storage; any other value leaves
        // the panel shown.
        btnGrantActBrowseFolder.setOnClickListener {
            requestFileAccessWithFallback { result ->
                if (result == 1) {
                    // hide storage permission required panel
                    viewPermissionActBrowseFolder.hide()
                    loadStorageRoots() // bootstrap storage
                }
            }
        }
        btnCancelActBrowseFolder.setOnClickListener {
            finish()
        }
        btnSelectActBrowseFolder.setOnClickListener {
            (selectedPath).also {
                // If the path needs SAF and no URI is stored or the grant is gone, the dialog is
                // shown and the handler returns without saving, so the activity stays open.
                if (isSafRequired(it)) {
                    val uriString = settingsStore.prefUri
                    if (uriString.isNullOrEmpty() || !hasSafPermission()) {
                        showPermissionDialog(selectedPath)
                        return@setOnClickListener
                    }
                }
            }
            val editor = sharedPrefs.edit()
            when (selectedKeyType) {
                AppConstants.appType -> editor.putString(getString(R.string.app_key), selectedPath)

                AppConstants.contactsType -> editor.putString(getString(R.string.con_key), selectedPath)

                AppConstants.smsType -> editor.putString(getString(R.string.msg_key), selectedPath)

                AppConstants.callLogType -> editor.putString(getString(R.string.cal_log_key), selectedPath)

                AppConstants.calendarType -> editor.putString(getString(R.string.cal_key), selectedPath)
            }
            // `commit` writes synchronously, so the value is stored before `finish`.
            editor.commit()
            finish()
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()

        adView?.apply {
            adUnitId = AppConstants.adUnitBanner
            adSize = buildAdSize()

            loadAd(adRequest)
            // The listener is attached after the load call, and load failures are ignored.
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {}
            }
        }
    }

    /**
     * Width in dp comes from the container width, or the screen width while the container is not
     * yet laid out (0). For example, 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private fun buildAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()

        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val widthPixels = flAdActBrowseFolder.width
            .toFloat()
            .takeIf { it != 0f } ?: outMetrics.widthPixels.toFloat()

        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    /**
     * Fills `entries` from the volume list or from the external storage directory, then builds a
     * fresh adapter.
     */
    private fun loadStorageRoots() {
        rootFiles = ContextCompat.getExternalFilesDirs(this, null)

        rootFiles?.also { roots ->
            if (roots.size > 1) {
                // Multiple volumes: show roots as entries

                showingRoots = true
                buildRootEntries(roots)
                setupAdapter()

            } else {
                // Single storage: browse the external storage directory
                currentDir = Environment.getExternalStorageDirectory()
                loadFolderEntries(currentDir)
                setupAdapter()
                currentDir?.also { dir -> selectedPath = dir.absolutePath }

                valueTv.text = selectedPath
            }
        }

        // With several volumes `selectedPath` is still empty here, so select stays disabled until
        // an entry is tapped.
        btnSelectActBrowseFolder.isEnabled = selectedPath.isNotEmpty()
    }

    /**
     * Each volume root is taken by cutting the app files path at "/Android/data/". For example,
     * "/storage/emulated/0/Android/data/x/files" becomes "/storage/emulated/0".
     */
    private fun buildRootEntries(roots: Array<File>) {
        entries.clear()

        // Root paths of the first two usable volumes (internal storage, SD card)
        val dirs = mutableListOf<String>()

        // `i` counts every root that passes the checks, whether or not it holds the marker, so
        // only the first two such roots can add a path.
        var i = 0
        for (root in roots) {
            // Only keep entries that are existing, absolute, visible directories,
            // then derive the volume root by truncating at "/Android/data/"
            if (root == null || !root.exists() || !root.isAbsolute || !root.isDirectory || root.isHidden) {
                continue
            }

            val abs = root.absolutePath
            val pos = abs.indexOf("/Android/data/")

            if (pos >= 0 && pos <= abs.length && i < 2) {
                dirs.add(abs.substring(0, pos))
            }
            i++
        }

        // Internal entry (index 0)
        if (dirs.size > 0) {
            // Counts above 1 use the plural string; 0 and 1 use the singular; a null listing gives
            // "0 item".
            val internalSize = File(dirs[0]).listFiles()?.run {
                this.size.let {
                    val count = if (it > 1) "$it ${getString(R.string.items)}" else "$it ${getString(R.string.item)}"
                    count
                }
            } ?: "0 ${getString(R.string.item)}"
            entries.add(
                FileEntry(
                    name = getString(R.string.internal_storage),
                    type = "Folder",
                    path = dirs[0],
                    number = internalSize,
                    timestamp = 0
                )
            )
        }

        // SD card entry (index 1, only when it actually exists)
        if (dirs.size > 1 && dirs[1] != null) {
            val sdSize = File(dirs[1]).listFiles()?.run {
                this.size.let {
                    val count = if (it > 1) "$it ${getString(R.string.items)}" else "$it ${getString(R.string.item)}"
                    count
                }
            } ?: "0 ${getString(R.string.item)}"
            entries.add(
                FileEntry(
                    name = getString(R.string.sd_card),
                    type = "Folder",
                    path = dirs[1],
                    number = sdSize,
                    timestamp = 0
                )
            )
        }
    }


    private fun setupAdapter() {
        adapter = FolderAdapter(entries) { position -> onEntryClicked(position) }
        rvActBrowseFolder.adapter = adapter
    }

    /**
     * An entry with an empty path is the "..." back entry; any other entry is a folder.
     */
    private fun onEntryClicked(position: Int) {
        val item = adapter!!.getItem(position)
        val path = item.path

        if (path.isEmpty()) {
            // "..." was clicked
            if (pathStack.empty()) {
                // Only go back to root picker if we actually have one
                rootFiles?.also { roots ->
                    showingRoots = true
                    selectedPath = ""
                    buildRootEntries(roots)
                    setupAdapter()
                }
            } else {
                // `entries` is refilled in place, so the existing adapter is kept and only
                // notified.
                currentDir = File(pathStack.pop())
                loadFolderEntries(currentDir)
                adapter!!.notifyDataSetChanged()
                currentDir?.also { dir -> selectedPath = dir.absolutePath }
                valueTv.text = selectedPath
            }
        } else {
            // Remember the directory being left so it can be pushed below.
            currentDir?.also {
                if (!showingRoots) {
                    previousDir = it.absolutePath
                    selectedPath = path
                }

            }
            val directory = File(path)
            if (directory.isDirectory) {
                currentDir = File(path)
                val oldChoice = showingRoots

                // Trace: on the volume list, tapping Internal has `oldChoice` true, so nothing is
                // pushed and `showingRoots` is cleared. Tapping Download next pushes the internal
                // root, and "..." pops back to it. From there the empty stack makes "..." return
                // to the volume list.
                if (pathStack.isEmpty() && showingRoots) showingRoots = false

                if (!oldChoice && directory.isDirectory)
                    pathStack.push(previousDir)
                else if (showingRoots) showingRoots = false

                loadFolderEntries(currentDir)
                setupAdapter()

                // For a non-directory path, only the earlier assignment applies, and only when not
                // on the volume list.
                selectedPath = path
            }
            valueTv.text = selectedPath
        }

        btnSelectActBrowseFolder.isEnabled = selectedPath.isNotEmpty()
    }

    /**
     * Rebuilds `entries` as a "..." entry, unless at the top of single-volume storage, plus every
     * non-hidden subfolder of `dir` with its child count, sorted by `FileEntry`'s own ordering.
     */
    fun loadFolderEntries(dir: File?) {
        entries.clear()

        val atStorageRoot = pathStack.empty() && rootFiles!!.size <= 1

        if (!atStorageRoot) {
            entries.add(
                FileEntry(
                    name = "...",
                    type = "back",
                    path = "",
                    number = getString(R.string.parent_folder),
                    timestamp = 0
                )
            )
        }

        // If the listing is null, the loop below throws and the catch keeps only the entries added
        // so far.
        val files = dir!!.listFiles()

        try {
            for (file in files) {
                if (file.isDirectory && !file.isHidden) {
                    val children = file.listFiles().run {
                        var total = 0
                        this?.also { total = it.size }

                        total.let {
                            // Exactly 1 gets the singular string; 0 and higher counts get the
                            // plural.
                            val count = if (total == 1) "$total ${getString(R.string.item)}" else "$total ${getString(R.string.items)}"
                            count
                        }
                    }

                    entries.add(
                        FileEntry(
                            name = file.name,
                            type = "Folder",
                            path = file.absolutePath,
                            number = children,
                            timestamp = file.lastModified()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        entries.sort()
    }

    /**
     * Only the document-tree picker result is handled; a cancelled result changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }


        when (requestCode) {
            AppConstants.ResultCodes.ResultCodeValues.result6 -> {

                if (data != null) {
                    val uri = data.data

                    // An accepted URI is stored and its read and write grant is made persistent. A
                    // rejected one reopens the picker, which repeats until a suitable tree is
                    // picked or the user cancels.
                    if (uri != null && isSecondaryStorageUri(uri)) {
                        settingsStore.prefUri = uri.toString()

                        var flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        flags = flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

                        contentResolver.takePersistableUriPermission(uri, flags)

                        showToast(msg = getString(R.string.permission_granted_saf))

                    } else {
                        getString(R.string.wrong_root_selected).let { showToast(msg = it) }

                        launchSafPicker()
                    }

                } else {
                    getString(R.string.wrong_root_selected).let { showToast(msg = it) }
                }

            }
        }

    }

    /**
     * The summary is built by inserting the path between two strings; the positive action opens
     * the picker.
     */
    fun showPermissionDialog(path: String) {
        val hint0 = getString(R.string.needsaccess)

        val hint1 = getString(R.string.needsaccesssummary) + path + getString(R.string.needsaccesssummary1)

        val hint2 = getString(R.string.enable)

        val hint3 = getString(R.string.cancel)

        showStorageAccessDialog(hint0, hint1, hint2, hint3) { launchSafPicker() }
    }

    private fun launchSafPicker() {
        // A failure to start the picker is only logged, so the user sees no change.
        try {
            val safIntent = Intent("android.intent.action.OPEN_DOCUMENT_TREE").apply {
                putExtra("android.content.extra.SHOW_ADVANCED", true)
            }

            @Suppress("deprecation") startActivityForResult(safIntent, AppConstants.ResultCodes.ResultCodeValues.result6)

        } catch (e: Exception) {
            LogHelper.logException(tag = logTag, ex = e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbarAndList()

        bindClickListeners()

        // Without permission only the grant panel shows; storage is loaded later from the grant
        // button.
        if (!PermissionChecker.hasStoragePermission(this)) {
            viewPermissionActBrowseFolder.show()
        } else {
            // hide storage permission required panel
            viewPermissionActBrowseFolder.hide()
            loadStorageRoots() // bootstrap storage
        }

        // Show banner ad for free users only
        if (!settingsStore.isAddRemovePurchased) {
            adView = AdView(this)
            flAdActBrowseFolder.addView(adView)
            // The ad waits for layout so `buildAdSize` can read the container's real width.
            flAdActBrowseFolder.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }
    }

    /**
     * The ad is paused before the activity pauses and destroyed before the activity is destroyed.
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

    /**
     * The toolbar back arrow closes the activity without saving.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
