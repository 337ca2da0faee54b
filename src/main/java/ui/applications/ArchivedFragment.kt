/*
 * Lists backed-up app archives found under a folder path read from settings, and lets the user
 * share, install or delete them. Each onResume reads the path and checks file access. It then
 * either asks the view model to load the archive list or shows a permission panel. renderState
 * fills localAppData from a Loaded state and sorts it before the adapter is rebound. A tap opens a
 * more-options sheet whose actions go through performAction, a long press starts an action mode
 * for multi-select delete, and banner and interstitial ads load unless ad removal was purchased.
 */
package ui.applications

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import app.backup.util.isSafRequired
import app.backup.util.hasSafPermission
import app.backup.util.hide
import app.backup.util.show
import app.backup.util.showStorageAccessDialog
import app.backup.util.showThemedConfirmDialog
import app.backup.util.showToast
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.AppUtils
import app.contacts.FileUtils
import app.contacts.LogHelper
import app.contacts.SortComparators
import app.sortfilter.MoreOptionsBottomSheet
import app.sortfilter.SortFilterBottomSheet
import app.storage.StorageBaseFragment
import app.ui.binding.ArchiveListBaseBinding
import com.gartetix.ui.activity.InstallerAppActivity
import com.gartetix.ui.browse.BrowseFileActivity
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import kotlinx.android.synthetic.main.frag_archieved_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.AppItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import java.io.File
import java.net.URLConnection
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements SortFilterBottomSheet.SortFilterListener so the sort sheet's choice returns through
 * onSortFilterApplied and re-sorts the shown list.
 */
class ArchivedFragment : StorageBaseFragment<ArchivedViewModel, ArchiveListBaseBinding>(R.layout.frag_archieved_list),
    SortFilterBottomSheet.SortFilterListener {

    companion object {
        /**
         * Shared by every instance; renderState reads it, and when it is true a Loaded state
         * disables and hides the banner host instead of offering the interstitial.
         */
        private var sLoading = false
    }

    /**
     * Set in setupList from onViewCreated and built over localAppData, so the adapter shows
     * whatever that list holds once it is notified or reattached.
     */
    lateinit var mainAppAdapter: ApkListAdapter
    /**
     * Non-null only while multi-select is active; onItemClick uses it to choose between toggling a
     * row and opening the options sheet.
     */
    var actionMode: ActionMode? = null
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Read from preferences on every onResume and null before the first one; the non-null
     * assertions elsewhere rely on onResume having run.
     */
    var savedAppsPath: String? = null
        private set
    private lateinit var interstitial: InterstitialAd
    /**
     * The global layout listener fires on every layout pass, so this flag limits the banner to a
     * single load.
     */
    private var adLoaded = false
    private var bannerAdView: AdView? = null
    /**
     * 0 sorts by name, 1 by date, 2 by size, as mapped in sortAppList; sortDirection 0 is
     * ascending and 1 descending.
     */
    var sortType = 0
    var sortDirection = 0
    /**
     * The same list instance the adapter reads; it is cleared on Loading and appended on Loaded.
     */
    val localAppData = ArrayList<AppItem>()
    private val sizeFormat = DecimalFormat("#.##")
    private val dateFormat = SimpleDateFormat("dd MMM, yy", Locale.getDefault())
    /**
     * Fallback folder used when the settings key holds no path.
     */
    private val defaultAppsPath =
        android.os.Environment.getExternalStorageDirectory().path + "/AllBackup/Applications"

    private val sharedPreferences: SharedPreferences by inject(named("setting_pref"))
    private val settingsRepo: AppPreferences by inject()

    override val viewModel: ArchivedViewModel by viewModel()

    /**
     * Sorts localAppData in place on Main, where the list is also read and filled, then reattaches
     * the adapter so the new order is rebound. Direction 1 reverses each of the three sort types of
     * direction 0. A type outside 0..2 or any other direction leaves the order as it was, but the
     * adapter is still reattached.
     */
    private fun sortAppList() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if (sortDirection == 0) {
                    when (sortType) {
                        0 -> java.util.Collections.sort(localAppData, SortComparators.byNameAsc)
                        1 -> java.util.Collections.sort(localAppData, SortComparators.byDateAsc)
                        2 -> java.util.Collections.sort(localAppData, SortComparators.bySizeAsc)
                    }
                } else if (sortDirection == 1) {
                    when (sortType) {
                        0 -> java.util.Collections.sort(localAppData, SortComparators.byNameDesc)
                        1 -> java.util.Collections.sort(localAppData, SortComparators.byDateDesc)
                        2 -> java.util.Collections.sort(localAppData, SortComparators.bySizeDesc)
                    }
                }
            } catch (e: Exception) {
                LogHelper.logException("ArchievedFrag", e)
            }

            // The coroutine already runs on Main, so this does not switch threads; setting the
            // adapter again makes the RecyclerView rebind every row in the new order.
            withContext(Dispatchers.Main) {
                rvListFragArchList?.adapter = mainAppAdapter
            }
        }
    }

    /**
     * Opens the system folder-tree picker. The extra asks it to list advanced storage roots, and
     * the chosen tree returns to onActivityResult under result6.
     */
    private fun requestFolderAccess() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
            startActivityForResult(intent, AppConstants.ResultCodes.ResultCodeValues.result6)
        } catch (e: Exception) {
            LogHelper.logException("ArchievedFrag", e)
        }
    }

    private fun requestPermission(isInstall: Boolean, position: Int?, isAppBundle: Boolean) {
        // The base class reports the outcome as an Int; only 1 continues to handleAccess, and any
        // other value leaves the screen unchanged.
        requestPermission(2) { granted: Int ->
            if (granted == 1) {
                handleAccess(isInstall, position, isAppBundle)
            }
        }
    }

    /**
     * Decides between acting and asking for access. A folder status of 2 always shows the
     * permission dialog. Any other status proceeds unless the path needs SAF and either no tree
     * uri is stored or the grant is gone. For example, a SAF path with a stored uri but a revoked
     * grant still ends at the dialog. Install requires a non-null position, which the options
     * sheet always supplies.
     */
    private fun handleAccess(isInstall: Boolean, position: Int?, isAppBundle: Boolean) {
        val context = context ?: return

        val file = File(savedAppsPath)
        val backupStatus = FileUtils.checkFolderStatus(file, context)
        if (backupStatus != 2) {
            val safPath = savedAppsPath!!
            // A path that needs SAF also needs a stored tree uri and a granted permission
            val needsSafGrant = context.isSafRequired(safPath) &&
                (settingsRepo.prefUri.isNullOrEmpty() || !context.hasSafPermission())
            if (!needsSafGrant) {
                if (isInstall) {
                    performAction(position!!, 3, isAppBundle)
                } else {
                    viewModel.loadArchiveList(savedAppsPath!!, false)
                }
                return
            }
        }
        showPermissionDialog()
    }

    /**
     * hasFileAccess comes from the base class. With access, the list loads with showAd false, so a
     * plain resume never triggers the interstitial.
     */
    private fun updateViewVisibility() {
        if (context == null) return
        if (hasFileAccess()) {
            llPermissionFragArchList.hide()
            rvListFragArchList.show()
            viewModel.loadArchiveList(savedAppsPath!!, false)
        } else {
            llProgressBar.hide()
            llPermissionFragArchList.show()
            rvListFragArchList.hide()
        }
    }

    /**
     * Counts only regular files that existed and were removed; directories and missing paths count
     * as failures. Each path's exception is logged and the loop goes on, so three paths with one
     * missing return 2.
     */
    private fun deleteFiles(selectedPaths: ArrayList<String>): Int {
        var count = 0
        for (path in selectedPaths) {
            try {
                val file = File(path)
                if (file.isFile && file.exists() && file.delete()) {
                    count++
                }
            } catch (e: Exception) {
                LogHelper.logException("ArchievedFrag", e)
            }
        }
        return count
    }

    private fun deleteSavedFiles(toDelete: ArrayList<String>) {
        showDialogForActivity()
        CoroutineScope(Dispatchers.IO).launch {
            val deletedCount = async { deleteFiles(toDelete) }.await()
            withContext(Dispatchers.Main) {
                dismissIfActive()
                // The toast depends on the count: 1 of 1 gives the single-file message, 3 of 3 the
                // all-selected one, 2 of 3 the partial one, and 0 the generic error.
                if (toDelete.size == 1 && toDelete.size == deletedCount) {
                    requireContext().showToast(getString(R.string.archieved_file_deleted))
                } else if (toDelete.size == deletedCount) {
                    requireContext().showToast(getString(R.string.all_selected_archieved_file_deleted))
                } else if (deletedCount > 0) {
                    requireContext().showToast(getString(R.string.some_archived_file_deleted))
                } else {
                    requireContext().showToast(getString(R.string.something_wrong))
                }
                // Reloads with showAd true, so renderState may show the interstitial after a
                // delete.
                viewModel.loadArchiveList(savedAppsPath!!, true)
            }
        }
    }

    /**
     * Only the first long press starts the mode and tints the status bar; later ones just toggle
     * the row, because updateActionModeTitle also toggles.
     */
    private fun startActionMode(position: Int) {
        if (actionMode == null) {
            actionMode = (activity as AppCompatActivity).startSupportActionMode(actionModeCallback!!)
            requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.actionModeBackColor)
        }
        updateActionModeTitle(position)
    }

    /**
     * Builds an adaptive banner size from the container width in dp. An unmeasured container has
     * width 0, so the full screen width is used instead. For example, 1080 px at density 2.625
     * gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val activity = activity!!
        val windowManager = activity.windowManager
        val defaultDisplay = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        defaultDisplay.getMetrics(outMetrics)
        var density = outMetrics.density
        val lr = rlAdViewFragArchList
        var adWidthPixels = lr.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }

    /**
     * Walks the selection map from its last entry back, keeping keys whose value is true and using
     * each key as an adapter position, so the paths come out in reverse order.
     */
    private fun getSelectedPaths(): ArrayList<String> {
        val selectedPaths = ArrayList<String>()
        val selected = mainAppAdapter.getSelectedItems()
        var i = selected.size() - 1
        while (i >= 0) {
            if (selected.valueAt(i)) {
                selectedPaths.add(mainAppAdapter.getItem(selected.keyAt(i)).path)
            }
            i--
        }
        return selectedPaths
    }

    /**
     * Must run before setupButtons, which attaches this ad's listener, and before any Loaded state
     * can call showInterstitialIfReady.
     */
    private fun initInterstitial() {
        interstitial = InterstitialAd(activity)
        interstitial.setAdUnitId(AppConstants.adUnitInterstitial)
        val adRequest = AdRequest.Builder().build()
        interstitial.loadAd(adRequest)
    }

    private fun setupList() {
        // Created here so the non-null assertion in startActionMode holds once the list exists.
        actionModeCallback = ActionModeCallback()
        mainAppAdapter = ApkListAdapter(requireContext(), localAppData, { pos, isAppBundle, item ->
            onItemClick(pos, isAppBundle, item)
        }, { pos, isAppBundle ->
            onItemLongPress(pos, isAppBundle)
        })
        ContextCompat.getDrawable(requireContext(), R.drawable.divider)
        val rvMain = rvListFragArchList
        rvMain.itemAnimator = DefaultItemAnimator()
        rvMain.adapter = mainAppAdapter
    }

    /**
     * The banner view is created only when ad removal was not purchased. Loading waits for a
     * layout pass so getAdSize can read the container's measured width.
     */
    private fun setupBanner() {
        if (!settingsRepo.isAddRemovePurchased) {
            bannerAdView = AdView(requireContext())
            val flBanner = rlAdViewFragArchList
            flBanner.addView(bannerAdView)
            rlAdViewFragArchList.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadBannerAd()
                }
            }
        }
    }

    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        // Does nothing when no banner was created.
        bannerAdView?.let { bnrAd ->
            bnrAd.setAdUnitId(AppConstants.adUnitBanner)
            bnrAd.setAdSize(getAdSize())
            bnrAd.loadAd(adRequest)
            bnrAd.setAdListener(BannerAdListener())
        }
    }

    /**
     * Toggles the row first, then reads the count. Dropping to zero finishes the mode, and
     * onDestroyActionMode resets the selection state; otherwise the title shows the count.
     */
    private fun updateActionModeTitle(position: Int) {
        mainAppAdapter.toggle(position)
        val count: Int = mainAppAdapter.getSelectedCount()
        if (actionMode != null) {
            if (count == 0) {
                actionMode?.finish()
            } else {
                actionMode?.title = count.toString()
                actionMode?.invalidate()
            }
        }
    }

    /**
     * In selection mode a tap only toggles. Otherwise isAppBundle is asserted non-null, so the
     * adapter must supply it for normal taps.
     */
    private fun onItemClick(position: Int, isAppBundle: Boolean?, item: AppItem) {
        if (actionMode != null) {
            updateActionModeTitle(position)
        } else {
            showMoreOptions(position, isAppBundle!!, item)
        }
    }

    /**
     * Maps the sheet's actions to performAction codes: share is 1, upload is 2, install is 3
     * (after the permission check) and delete is 4. isAppBundle is passed on to each.
     */
    fun showMoreOptions(position: Int, isAppBundle: Boolean, appItemModel: AppItem) {
        val bsMoreOptions = MoreOptionsBottomSheet.newInstance(object : MoreOptionsBottomSheet.Callback {
            override fun backup() {}
            override fun share() {
                performAction(position, 1, isAppBundle)
            }
            override fun uninstall() {}
            override fun install() {
                requestPermission(true, position, isAppBundle)
            }
            override fun upload() {
                performAction(position, 2, isAppBundle)
            }
            override fun launch() {}
            override fun openPlayStore() {}
            override fun showInfo() {}
            override fun delete() {
                performAction(position, 4, isAppBundle)
            }
        }, appItemModel, true)
        bsMoreOptions.show(childFragmentManager, "more_opt_dlg")
    }

    /**
     * Returning true consumes the long press so it does not also register as a click.
     */
    private fun onItemLongPress(position: Int, isAppBundle: Boolean?): Boolean {
        startActionMode(position)
        return true
    }

    private fun openFileBrowser(requestCode: Int) {
        startActivityReorder(BrowseFileActivity.createIntent(requireContext(), AppConstants.appType))
    }

    /**
     * Paths are gathered before actionMode.finish, because finishing runs onDestroyActionMode,
     * which changes the adapter's selection mode.
     */
    private fun processDelete() {
        showDialogForActivity()
        CoroutineScope(Dispatchers.IO).launch {
            val selectedPaths = async { getSelectedPaths() }.await()
            withContext(Dispatchers.Main) {
                dismissIfActive()
                actionMode?.finish()
                showDeleteConfirmation(selectedPaths)
            }
        }
    }

    /**
     * Loading clears localAppData and notifies the adapter, so the next Loaded appends to an empty
     * list without duplicates. LoadError only hides the spinner and leaves the other views as
     * Loading left them. Any other state is ignored.
     */
    private fun renderState(state: AppListState) {
        when (state) {
            is AppListState.Loading -> {
                llProgressBar.show()
                llPermissionFragArchList.hide()
                rvListFragArchList.hide()
                llNoArchievedFragArchList.hide()
                rlAdViewFragArchList?.hide()
                localAppData.clear()
                mainAppAdapter.notifyDataSetChanged()
            }
            is AppListState.LoadError -> {
                llProgressBar.hide()
            }
            is AppListState.Loaded -> {
                llProgressBar.hide()
                val list = state.items
                if (list != null && list.isNotEmpty()) {
                    rvListFragArchList?.show()
                    rlAdViewFragArchList?.show()
                    llNoArchievedFragArchList?.hide()
                    localAppData.addAll(list)
                    sortAppList()
                } else {
                    rvListFragArchList?.hide()
                    llNoArchievedFragArchList?.show()
                    rlAdViewFragArchList?.show()
                }
                if (sLoading) {
                    val rlAdHost = rlAdViewFragArchList
                    if (rlAdHost != null) rlAdHost.isEnabled = false
                    val rlBanner = rlAdViewFragArchList
                    if (rlBanner != null) rlBanner.hide()
                } else if (state.showAd) {
                    showInterstitialIfReady()
                }
            }
            else -> {}
        }
    }

    /**
     * Deletes only after the user picks yes; no leaves the files in place.
     */
    private fun showDeleteConfirmation(selectedPaths: ArrayList<String>) {
        requireContext().showThemedConfirmDialog(
            R.style.AlertDialogTheme_DeleteBtnStyle,
            getString(R.string.delete),
            getString(R.string.delete_files_confirm_msg),
            getString(R.string.yes),
            getString(R.string.no),
            { deleteSavedFiles(selectedPaths) }
        )
    }

    private fun setupButtons() {
        // Each time the interstitial closes, a new one is requested so the next
        // showInterstitialIfReady has an ad ready.
        interstitial.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                val adRequest = AdRequest.Builder().build()
                interstitial.loadAd(adRequest)
            }
        })

        btnAllowAccessFragArchList.setOnClickListener {
            // With no install pending, a granted permission leads handleAccess to load the list or
            // show the SAF dialog.
            requestPermission(false, null, false)
        }

        btnSelectFolderFragArchList.setOnClickListener {
            requestPermission(2) { granted ->
                if (granted == 1) {
                    openFileBrowser(AppConstants.appType)
                }
            }
        }
    }

    /**
     * Codes 1 and 2 both share the file. Code 3 sends bundles to InstallerAppActivity with the
     * item uri and others to ACTION_INSTALL_PACKAGE with the file's content uri, and an install failure is
     * dropped without a log. Code 4 deletes only after confirmation. An out-of-range position is
     * caught and logged.
     */
    private fun performAction(position: Int, actionType: Int, isAppBundle: Boolean) {
        if (actionType == 1 || actionType == 2) {
            try {
                val path = localAppData[position].path
                shareFile(path)
            } catch (e: Exception) {
                LogHelper.logException("ArchievedFrag", e)
                // A stale position throws when localAppData is indexed; the notify brings the rows
                // back in line with the list.
                mainAppAdapter.notifyDataSetChanged()
            }
        } else if (actionType == 3) {
            try {
                if (isAppBundle) {
                    val intent = Intent(requireContext(), InstallerAppActivity::class.java)
                    intent.action = Intent.ACTION_VIEW
                    intent.data = localAppData[position].uri
                    startActivity(intent)
                } else {
                    val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                    installIntent.data = AppUtils.getFileUri(requireContext(), File(localAppData[position].path))
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(installIntent)
                }
            } catch (ignored: Exception) {
            }
        } else if (actionType == 4) {
            try {
                val toDelete = ArrayList<String>()
                toDelete.add(localAppData[position].path)
                showDeleteConfirmation(toDelete)
            } catch (e: Exception) {
                LogHelper.logException("ArchievedFrag", e)
                mainAppAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The MIME type is guessed from the uri's name, and the read grant lets the chosen app open
     * the content uri.
     */
    private fun shareFile(path: String) {
        try {
            val file = File(path)
            val uri = AppUtils.getFileUri(requireContext(), file)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.data = uri
            shareIntent.type = URLConnection.guessContentTypeFromName(uri.toString())
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.str_share_with)))
        } catch (e: Exception) {
            LogHelper.logException("ArchievedFrag", e)
        }
    }

    fun showSortFilterDialog() {
        // This fragment is the listener, so a sheet the system recreates reports to the live one.
        val dialog = SortFilterBottomSheet.create(this, sortType, sortDirection, 0, true)
        dialog.show(childFragmentManager, "sort_filter_opt_dlg")
    }

    /**
     * The parameter shadows the sortDirection property, so both fields are written through the
     * qualified receiver before re-sorting.
     */
    override fun onSortFilterApplied(selectedSortType: Int, sortDirection: Int, filterType: Int) {
        this@ArchivedFragment.sortType = selectedSortType
        this@ArchivedFragment.sortDirection = sortDirection
        sortAppList()
    }

    /**
     * Called because onCreate enabled the options menu; its filter item opens the sort sheet.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.app_dashboard, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_filter) {
            showSortFilterDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Releases the banner along with the fragment.
     */
    override fun onDestroy() {
        bannerAdView?.destroy()
        super.onDestroy()
    }

    /**
     * Ends any selection mode when the fragment pauses. The adapter is switched first, and the
     * field is cleared here as well as in onDestroyActionMode.
     */
    override fun onPause() {
        bannerAdView?.pause()
        super.onPause()
        if (actionMode != null) {
            mainAppAdapter.enterSelectionMode()
            actionMode!!.finish()
            actionMode = null
        }
    }

    /**
     * The message puts the current folder path between two string resources. Enable opens the tree
     * picker.
     */
    fun showPermissionDialog() {
        (activity as AppCompatActivity).showStorageAccessDialog(
            getString(R.string.needsaccess),
            getString(R.string.needsaccesssummary) + savedAppsPath + getString(R.string.needsaccesssummary1),
            getString(R.string.enable),
            getString(R.string.cancel),
            { requestFolderAccess() }
        )
    }

    /**
     * Shows only an ad that has finished loading and never after ad removal was purchased.
     */
    fun showInterstitialIfReady() {
        if (interstitial.isLoaded && !settingsRepo.isAddRemovePurchased) {
            interstitial.show()
        }
    }

    /**
     * Rereads the folder path on each resume so a path changed in settings takes effect. It also
     * clears the view cache of any options sheet still open.
     */
    override fun onResume() {
        super.onResume()
        if (bannerAdView != null) {
            bannerAdView?.resume()
        }
        savedAppsPath = sharedPreferences.getString(resources.getString(R.string.app_key), defaultAppsPath)
        updateViewVisibility()

        try {
            val fragment = childFragmentManager.findFragmentByTag("more_opt_dlg")
            if (fragment != null) {
                (fragment as MoreOptionsBottomSheet).clearViewCache()
            }
        } catch (e: Exception) {
            LogHelper.logException("ArchievedFrag", e)
        }
    }

    /**
     * When the page is hidden while resumed, ends selection mode as onPause does, but posts
     * exitSelectionMode to run after the current frame.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (isResumed) {
            if (!visible) {
                if (actionMode != null) {
                    mainAppAdapter.enterSelectionMode()
                    val rv = rvListFragArchList
                    rv.post { mainAppAdapter.exitSelectionMode() }
                    actionMode!!.finish()
                    actionMode = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Order matters: the list and adapter must exist before renderState runs, and the interstitial
     * before setupButtons attaches its listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        initInterstitial()
        setupButtons()
        setupBanner()
        viewModel.getState().observe(
            this,
            Observer { newState -> renderState(newState) }
        )
    }

    /**
     * A cancel ends here. For the tree picker, only a uri that isSecondaryStorageUri accepts is
     * stored, with persistable read and write access so the grant outlives a restart. Any other
     * pick shows a toast and reopens the picker, which repeats until a valid root is chosen or the
     * user cancels.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) return

        if (requestCode == AppConstants.ResultCodes.ResultCodeValues.result6) {
            val uri = data!!.data
            if (uri != null && isSecondaryStorageUri(uri)) {
                settingsRepo.prefUri = uri.toString()
                val activity = activity
                activity?.contentResolver?.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                context?.let { it.showToast(getString(R.string.permission_granted_saf)) }
            } else {
                context?.let { it.showToast(getString(R.string.wrong_root_selected)) }
                requestFolderAccess()
            }
        }
    }

    /**
     * Drives the multi-select toolbar; its delete item starts processDelete.
     */
    inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.delete_menu, menu)
            return true
        }

        /**
         * Returning false tells the toolbar its menu needs no update on refresh.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return if (item.itemId == R.id.action_delete) {
                processDelete()
                true
            } else {
                false
            }
        }

        /**
         * Restores the status bar color and resets the selection mode, whatever ended the mode:
         * the back button, the last row deselected, or a delete.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark)
            actionMode = null
            mainAppAdapter.enterSelectionMode()
            val rv = rvListFragArchList
            rv.post { mainAppAdapter.exitSelectionMode() }
        }
    }

    /**
     * A banner that fails to load is left empty and is not retried.
     */
    class BannerAdListener : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
        }
    }
}
