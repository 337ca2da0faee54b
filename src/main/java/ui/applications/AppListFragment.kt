/*
 * Lists apps from the view model's appData, lets a long press open a contextual action mode for
 * picking several apps, and saves the chosen apps to a storage folder through
 * viewModel.loadAppFiles. onViewCreated builds the list, ads and state observer, then asks the
 * view model to load the list. Every AppListState that comes back goes through renderState, which
 * switches the progress view, sorts the shared appData list in place and reports copy outcomes.
 * Before saving, handleAppAction checks access to the folder and may send the user to the folder
 * picker, whose result onActivityResult stores. Sort, order and filter choices live both in this
 * fragment's fields and in settings.
 */
package ui.applications

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.storage.StorageBaseFragment
import app.ui.binding.AppListBaseBinding
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.sortfilter.MoreOptionsBottomSheet
import app.sortfilter.SortFilterBottomSheet
import app.backup.util.hasSafPermission
import app.backup.util.hide
import app.backup.util.isSafRequired
import app.backup.util.show
import app.backup.util.showStorageAccessDialog
import app.backup.util.showToast
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.LogHelper
import app.contacts.PermissionChecker
import app.contacts.SortComparators
import app.contacts.FileUtils
import app.model.AppItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Shows the list of installed applications, with an action mode for
 * saving selected apps to the backup folder.
 */
class AppListFragment : StorageBaseFragment<AppsViewModel, AppListBaseBinding>(R.layout.frag_app_list),
    SortFilterBottomSheet.SortFilterListener {

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance of this fragment for as
         * long as the process lives. showInterstitial sets it only when an ad is actually shown,
         * and renderState stops calling showInterstitial once it is true.
         */
        private var interstitialShown = false
    }

    /**
     * The view model is supplied lazily by Koin. appData is the list object handed to the adapter,
     * so sorting or clearing it here changes what the list shows once the adapter is notified.
     */
    override val viewModel: AppsViewModel by viewModel()

    private val settings: AppPreferences by inject()
    private val crashlytics: FirebaseCrashlytics by inject()

    // Preferences
    var filterType = 2
    /**
     * sortBy 0, 1 and 2 select the name, date and size comparators. sortOrder 0 sorts ascending
     * and 1 descending, and any other value leaves the view model's order. setupList overwrites
     * all three fields from settings before the first loadAppList.
     */
    var sortBy = 0
    var sortOrder = 0
    private val prefs: SharedPreferences by inject(named("setting_pref"))
    /**
     * Stays null until onResume reads it from prefs. ensureBackupFolder runs in onViewCreated,
     * before the first onResume, so on first creation it sees null and takes the default-folder
     * branch.
     */
    var storagePath: String? = null
    /**
     * ensureBackupFolder creates only the parent of this path, found by cutting at the last "/":
     * "<root>/AllBackup/Applications" gives "<root>/AllBackup".
     */
    private val defaultPath = Environment.getExternalStorageDirectory().path + "/AllBackup/Applications"

    // Vars
    private val appList = ArrayList<ApplicationInfo>()
    private val sizeFormat = DecimalFormat("#.##")

    /**
     * Assigned in setupList. Selection, action mode and renderState all use it, so none of them
     * may run before onViewCreated.
     */
    lateinit var mainAppAdapter: ApkListAdapter

    // Floating CAB mode
    var actionMode: ActionMode? = null

    // Callback for Cab
    private var actionModeCallback: ActionModeCallback? = null

    // AdMob interstitial and banner
    private lateinit var interstitial: InterstitialAd
    /**
     * The global layout listener fires on every layout pass. This flag limits it to one
     * loadBannerAd per banner, and setupBannerAd resets it when it creates a new AdView.
     */
    private var adLayoutDone = false
    private var adView: AdView? = null

    // Asks for the storage permission, then saves the item at the given position
    private fun confirmAction(isAll: Boolean, position: Int?) {
        // requestPermission comes from the base class. Only a result of 1 together with isAll true
        // leads to a save, and position must then be non-null because of the !!.
        requestPermission(2) { result ->
            if (result == 1 && isAll) {
                handleAppAction(true, position!!)
            }
        }
    }

    // ── Storage access dialog ──
    fun showPermissionDialog() {
        val activity = activity as AppCompatActivity
        val title = getString(R.string.needsaccess)
        // The message puts the current storagePath between the two summary strings, so the dialog
        // names the folder that needs access.
        val message = getString(R.string.needsaccesssummary) + storagePath + getString(
            R.string.needsaccesssummary1,
        )
        val positiveText = getString(R.string.enable)
        val negativeText = getString(R.string.cancel)
        val openFolderPicker: () -> Unit = {
            openFolderPicker()
        }
        // The positive button runs openFolderPicker. The chosen tree arrives later in
        // onActivityResult.
        activity.showStorageAccessDialog(title, message, positiveText, negativeText, openFolderPicker)
    }

    // ── Interstitial ad ──
    fun showInterstitial() {
        // interstitial is lateinit and is set by loadInterstitial during onViewCreated. The ad is
        // shown only when it has finished loading and ad removal has not been bought.
        if (interstitial.isLoaded && !settings.isAddRemovePurchased) {
            interstitial.show()
            interstitialShown = true
        }
    }

    // ── Ad size computation ──
    private fun computeAdSize(): AdSize? {
        // The ad width in dp is the container's pixel width divided by the display density. For
        // example, 1080 px at density 2.625 gives 411 dp. Any exception is logged and null is
        // returned, and loadBannerAd passes that null straight to setAdSize.
        return try {
            val display: Display?
            val outMetrics = DisplayMetrics()
            // On API 30 and later the activity's own display gives the real metrics. Older
            // versions use the deprecated window manager default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = activity?.display
                display?.getRealMetrics(outMetrics)
            } else {
                @Suppress("DEPRECATION")
                display = activity?.windowManager?.defaultDisplay
                @Suppress("DEPRECATION")
                display?.getMetrics(outMetrics)
            }
            val density = outMetrics.density
            val adWidthPixels = requireView().findViewById<RelativeLayout>(
                R.id.ad_container
            ).width.toFloat()
            // The container measures 0 before it has been laid out. In that case the full display
            // width is used, so the banner spans the screen.
            val adWidth = if (adWidthPixels == 0f) {
                outMetrics.widthPixels.toFloat()
            } else {
                adWidthPixels
            }
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                requireContext(), (adWidth / density).toInt()
            )
        } catch (e: Exception) {
            LogHelper.logException("AppFrag", e)
            null
        }
    }

    // ── Interstitial load ──
    private fun loadInterstitial() {
        // A new interstitial is created on each view creation. setInterstitialCallbacks must run
        // after this, because it reads the same lateinit field.
        interstitial = InterstitialAd(activity)
        interstitial.setAdUnitId(AppConstants.adUnitInterstitial)
        interstitial.loadAd(AdRequest.Builder().build())
    }

    // ── List setup ──
    private fun setupList() {
        // The callback must exist before any long press, because startActionMode dereferences it
        // with !!.
        actionModeCallback = ActionModeCallback()
        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.divider)
        // The adapter receives the view model's appData list itself, not a copy made here. appData
        // must already hold a value when the view is created, or the !! throws.
        mainAppAdapter = ApkListAdapter(
            requireContext(),
            viewModel.appData.value!!,
            { p, isSplit, item -> onItemClick(p, isSplit, item) },
            { p, isSplit -> onItemLongPress(p, isSplit) }
        )

        // Set up recyclerview
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvListFragAppList)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mainAppAdapter

        // These are read before onViewCreated calls loadAppList(filterType), so the first load
        // uses the stored filter.
        filterType = settings.filterType
        sortBy = settings.sortType
        sortOrder = settings.sortOrder
    }

    // ── Banner ad load ──
    private fun setupBannerAd() {
        // If ad removal has been bought, no AdView is created, and every later adView?. call does
        // nothing.
        if (!settings.isAddRemovePurchased) {
            // A view created again gets a new banner, loaded once; the earlier one is destroyed.
            adView?.destroy()
            adLayoutDone = false
            adView = AdView(requireContext())
            val rl: RelativeLayout = requireView().findViewById(R.id.ad_container)
            rl.addView(adView)
            // The listener is never removed. Its first run happens after the container has a size,
            // which gives computeAdSize a real width.
            rl.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLayoutDone) {
                    adLayoutDone = true
                    loadBannerAd()
                }
            }
        }
    }

    /**
     * Load failures are ignored. The listener is attached after loadAd has already been called.
     */
    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.apply {
            setAdUnitId(AppConstants.adUnitBanner)
            setAdSize(computeAdSize())
            loadAd(adRequest)
            setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // no-op
                }
            })
        }
    }

    // ── Action mode ──
    private fun selectItem(position: Int) {
        // Used by select all. Unlike toggleItem it never finishes the mode; it only sets the title
        // to the selected count.
        mainAppAdapter.select(position)
        val count = mainAppAdapter.getSelectedCount()
        actionMode?.setTitle(count.toString())
    }

    /**
     * When the count drops to 0, the mode is finished, and onDestroyActionMode clears actionMode.
     * Otherwise the title shows the count. invalidate leaves the menu as it is, because
     * onPrepareActionMode returns false.
     */
    private fun toggleItem(position: Int) {
        mainAppAdapter.toggle(position)
        val count = mainAppAdapter.getSelectedCount()
        actionMode?.let {
            if (count == 0) {
                it.finish()
            } else {
                it.setTitle(count.toString())
                it.invalidate()
            }
        }
    }

    private fun startActionMode(position: Int) {
        // The mode starts only once. Later long presses just toggle items. The status bar colour
        // set here is restored in onDestroyActionMode.
        if (actionMode == null) {
            actionMode = (activity as AppCompatActivity).startSupportActionMode(actionModeCallback!!)
            requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.actionModeBackColor)
        }
        // Example: a long press on row 3 with no mode open starts the mode, selects row 3 and sets
        // the title to "1".
        toggleItem(position)
    }

    // ── Adapter callbacks ──
    private fun onItemClick(position: Int, isSplit: Boolean?, selectedApp: AppItem) {
        // While the mode is active a tap only changes the selection. Otherwise isSplit must be
        // non-null.
        if (actionMode != null) {
            toggleItem(position)
        } else {
            showMoreOptions(position, isSplit!!, selectedApp)
        }
    }

    /**
     * Returning true consumes the long press, so it does not also count as a tap.
     */
    private fun onItemLongPress(position: Int, isSplit: Boolean?): Boolean {
        startActionMode(position)
        return true
    }

    // ── Storage Access Framework folder picker ──
    private fun openFolderPicker() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
            // The same request code is checked in onActivityResult, where the chosen tree is
            // checked and stored. A failure to start the picker is only logged.
            startActivityForResult(intent, AppConstants.ResultCodes.ResultCodeValues.result7)
        } catch (e: Exception) {
            LogHelper.logException("AppFrag", e)
        }
    }

    private fun openPlayStore(appId: String) {
        // Opens the app's store details page with ACTION_VIEW on an http URL, which any handler
        // for that URL can take.
        val uri = Uri.parse("http://play.google.com/store/apps/details?id=$appId")
        val goToMarket = Intent(Intent.ACTION_VIEW , uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appId")
                )
            )
        }
    }

    private fun openAppInfo(appId: String) {
        try {
            // Opens the system app details screen for "package:<appId>". If nothing can handle it,
            // the click does nothing.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$appId")
            startActivity(intent)
        } catch (anf: ActivityNotFoundException) {
            // ignored
        }
    }
    /**
     * checkFolderStatus returns a code. 2 means access is needed. 1 and 3 allow saving. Any other
     * code does nothing. With isAll the single row at position is saved. Otherwise position is
     * ignored and the adapter's selection is saved.
     */
    private fun handleAppAction(isAll: Boolean, position: Int) {
        // Returns quietly when the fragment is no longer attached.
        val context = context ?: return
        val writeOutFile = File(storagePath)
        val uriAccessType = FileUtils.checkFolderStatus(writeOutFile, context)
        var permissionNeeded = uriAccessType == 2

        if (!permissionNeeded) {
            // a folder that needs SAF also needs a persisted and still granted tree URI
            if (context.isSafRequired(storagePath!!)) {
                val cfgActionTreeUri = settings.prefUri
                if (cfgActionTreeUri.isNullOrEmpty() || !context.hasSafPermission()
                ) {
                    permissionNeeded = true
                }
            }
        }

        // The dialog's positive button opens the picker. Nothing is saved in this call, so the
        // user has to start the save again after granting access.
        if (permissionNeeded) {
            showPermissionDialog()
            return
        }

        if (uriAccessType == 1 || uriAccessType == 3) {
            if (isAll) {
                performAppAction(position, 2)
                return
            }

            val selectedItems = mainAppAdapter.getSelectedItems()
            val selected = ArrayList<AppItem>()

            // Walks the adapter's key/value selection map from the highest index down and skips
            // entries marked false. For example, selected rows 1, 4 and 6 give the items in the
            // order 6, 4, 1.
            for (i in selectedItems.size() - 1 downTo 0) {
                if (selectedItems.valueAt(i)) {
                    selected.add(mainAppAdapter.getItem(selectedItems.keyAt(i)))
                }
            }

            // The view model does the copying. The Copying, Done and failure states are handled in
            // renderState.
            viewModel.loadAppFiles(storagePath!!, selected)
        }
    }

    // Creates the parent of the default backup folder when the default path is in use
    private fun ensureBackupFolder() {
        // Without storage permission nothing is created. With a custom storagePath, bkFolder stays
        // null and nothing is created either.
        if (PermissionChecker.hasStoragePermission(requireContext())) {
            var bkFolder: File? = null

            storagePath?.let {
                if (storagePath!! == defaultPath) {
                    bkFolder = File(
                        defaultPath.substring(
                            0, defaultPath.lastIndexOf("/")
                        )
                    )
                }
            } ?: run {
                bkFolder = File(defaultPath.substring(0, defaultPath.lastIndexOf("/")))
            }

            // A failed mkdirs is only recorded as a Crashlytics key. Saving still goes ahead.
            if (bkFolder != null && !bkFolder!!.exists()) {
                if (!bkFolder!!.mkdirs()) {
                    crashlytics.setCustomKey("AppFrag", "Folder not created: " + bkFolder!!.absolutePath)
                }
            }
        }
    }

    /**
     * Adds the save and select-all menu to the floating mode and restores normal list state when
     * the mode ends.
     */
    inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.save_menu, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.save -> {
                    // mode.finish() runs right after the permission request is made, not after its
                    // result arrives.
                    requestPermission(2) { result ->
                        if (result == 1) {
                            ensureBackupFolder()
                            handleAppAction(false, -1) // position as -1 means selected items
                        }
                    }
                    mode.finish()
                    return true
                }

                R.id.selectall -> {
                    // Selects every index of the current appData list. The mode stays open, and
                    // its title ends at the full count.
                    val size = viewModel.appData.value!!.size
                    for (i in 0 until size) {
                        selectItem(i)
                    }
                    return true
                }
            }
            return false
        }

        /**
         * Clearing actionMode sends taps back to the options sheet and lets the next long press
         * start a new mode. exitSelectionMode is posted, so it runs on a later pass of the main
         * thread than enterSelectionMode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            requireActivity().window.statusBarColor =
                ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark)
            actionMode = null
            mainAppAdapter.enterSelectionMode()
            val v = requireView().findViewById<RecyclerView>(R.id.rvListFragAppList)
            v.post { mainAppAdapter.exitSelectionMode() }
        }
    }

    /**
     * whichAction 1 launches the app, 2 saves it and 3 uninstalls it; any other value does
     * nothing. position indexes appData in its current sorted order.
     */
    private fun performAppAction(position: Int, whichAction: Int) {
        when (whichAction) {
            1 -> {
                // Launch
                try {
                    val pm = requireActivity().packageManager
                    // getLaunchIntentForPackage returns null for packages with no launch activity.
                    // startActivity then throws, and the exception is swallowed.
                    val intent = pm.getLaunchIntentForPackage(viewModel.appData.value!![position].packageName)
                    startActivity(intent)
                } catch (e: Exception) {
                    // ignored
                }
            }
            2 -> {
                // Save (Backup)
                ensureBackupFolder()

                // The single app is wrapped in a one-element list, so it goes through the same
                // loadAppFiles path as a multi-selection.
                val selectedInFlow = viewModel.appData.value!![position]
                val appsToSave = ArrayList<AppItem>()
                appsToSave.add(selectedInFlow)
                viewModel.loadAppFiles(storagePath!!, appsToSave)
                return
            }
            3 -> {
                // Uninstall
                try {
                    if (context != null) {
                        // ACTION_DELETE with a package URI hands the uninstall to the system. The
                        // list is not reloaded here.
                        val intent = Intent(Intent.ACTION_DELETE)
                        val appAction = viewModel.appData.value!![position]
                        intent.data = Uri.parse("package:" + appAction.packageName)
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    LogHelper.logException("AppFrag", e)
                }
            }
            else -> {}
        }
    }

    // ── More options dialog ──
    fun showMoreOptions(position: Int, isSplit: Boolean, selectedApp: AppItem) {
        // The sheet's callbacks capture the position and app at the moment it opens. install,
        // share, delete and upload do nothing. backup goes through confirmAction, so the storage
        // permission is asked first.
        val pkgName = selectedApp.packageName
        MoreOptionsBottomSheet.newInstance(object :
            MoreOptionsBottomSheet.Callback {
            override fun launch() {
                performAppAction(position, 1)
            }

            override fun uninstall() {
                performAppAction(position, 3)
            }

            override fun backup() {
                confirmAction(true, position)
            }

            override fun install() = Unit
            override fun share() = Unit
            override fun delete() = Unit

            override fun showInfo() {
                openAppInfo(pkgName)
            }

            override fun openPlayStore() {
                // The call is qualified so it reaches the fragment's method, not the callback's
                // own openPlayStore, which would call itself.
                this@AppListFragment.openPlayStore(pkgName)
            }

            override fun upload() = Unit
        }, selectedApp)
            .show(childFragmentManager, "more_opt_dlg")
    }

    // ── Sort and filter dialog ──
    fun showSortFilter() {
        // This fragment is the listener, so a sheet the system recreates reports to the live one.
        val dialog = SortFilterBottomSheet.create(
            this,
            sortBy = sortBy,
            sortOrder = sortOrder,
            filterType = filterType
        )
        dialog.show(childFragmentManager, "sort_filter_opt_dlg")
    }

    /**
     * The values are stored in both the fields and settings, and then the list is reloaded with
     * the new filter. Sorting happens when renderState handles Loaded, using these fields.
     */
    override fun onSortFilterApplied(sortBy: Int, sortOrder: Int, filterType: Int) {
        this@AppListFragment.filterType = filterType
        this@AppListFragment.sortBy = sortBy
        this@AppListFragment.sortOrder = sortOrder
        settings.filterType = filterType
        settings.sortType = sortBy
        settings.sortOrder = sortOrder
        viewModel.loadAppList(this@AppListFragment.filterType)
    }

    // ── Options menus ──
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // Only called because onCreate sets setHasOptionsMenu(true).
        inflater.inflate(R.menu.app_dashboard, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the filter item is handled here. Every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> showSortFilter()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // ── State observation ──
    private fun renderState(state: AppListState) {
        // Loading empties the shared appData list in place and notifies the adapter, so the list
        // stays blank until Loaded. Loaded sorts that same list in place.
        when (state) {
            is AppListState.Loading -> {
                requireView().findViewById<LinearLayout>(R.id.llProgressBar).show()
                requireView().findViewById<RecyclerView>(R.id.rvListFragAppList).hide()
                viewModel.appData.value!!.clear()
                appList.clear()
                mainAppAdapter.notifyDataSetChanged()
            }

            is AppListState.Loaded -> {
                requireView().findViewById<LinearLayout>(R.id.llProgressBar).hide()
                requireView().findViewById<RecyclerView>(R.id.rvListFragAppList).show()
                try {
                    val list = viewModel.appData.value!!
                    // Example: sortBy 2 with sortOrder 1 picks bySizeDesc. A sortBy outside 0 to 2
                    // leaves the view model's order unchanged.
                    if (sortOrder == 0) {
                        when (sortBy) {
                            0 -> Collections.sort(list, SortComparators.byNameAsc)
                            // sortBy 1 is the date: order 0 puts the oldest first, order 1 the newest.
                            1 -> Collections.sort(list, SortComparators.byDateAsc)
                            2 -> Collections.sort(list, SortComparators.bySizeAsc)
                        }
                    } else if (sortOrder == 1) {
                        when (sortBy) {
                            0 -> Collections.sort(list, SortComparators.byNameDesc)
                            1 -> Collections.sort(list, SortComparators.byDateDesc)
                            2 -> Collections.sort(list, SortComparators.bySizeDesc)
                        }
                    }
                    mainAppAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    LogHelper.logException("AppFrag", e)
                }
            }

            is AppListState.LoadError -> {
                requireView().findViewById<LinearLayout>(R.id.llProgressBar).hide()
                context?.let { ctx -> ctx.showToast(getString(R.string.something_wrong)) }
            }

            is AppListState.Copying -> showDialogForActivity()

            is AppListState.Done -> {
                notifyIfActive()
                try {
                    // If formatting the localized saved_at string throws, a generic toast is shown
                    // instead. The path and the device's display language are then recorded as
                    // Crashlytics keys.
                    context?.let { ctx -> ctx.showToast(String.format(getString(R.string.saved_at), state.path)) }
                } catch (e: Exception) {
                    context?.let { ctx -> ctx.showToast(getString(R.string.archieved)) }
                    crashlytics.setCustomKey("storage path", state.path)
                    val currentLang = Locale.getDefault().displayLanguage
                    crashlytics.setCustomKey("App Lang", currentLang)
                    LogHelper.logException("AppListFrag", e)
                }
                // Because the flag is shared across the process, only the first Done that finds a
                // loaded ad shows an interstitial.
                if (!interstitialShown) showInterstitial()
            }

            is AppListState.NoSpace -> {
                notifyIfActive()
                context?.let { ctx -> ctx.showToast(getString(R.string.out_of_space_error)) }
            }

            is AppListState.PartialCopy -> {
                notifyIfActive()
                context?.let { ctx -> ctx.showToast(getString(R.string.some_selected_apk_not_saved)) }
            }

            is AppListState.Failed -> {
                notifyIfActive()
                context?.let { ctx -> ctx.showToast(getString(R.string.something_wrong)) }
            }

            is AppListState.InternalStorageError -> {
                notifyIfActive()
                context?.let { ctx -> ctx.showToast(getString(R.string.save_error_internal_storage)) }
            }

            is AppListState.StorageUnavailable -> {
                notifyIfActive()
                context?.let { ctx -> ctx.showToast(getString(R.string.str_sd_card_not_available)) }
            }

            is AppListState.NoPermission -> {
                notifyIfActive()
                // Asks for permission again, but the result is ignored. The user has to start the
                // save again.
                requestPermission(2) { }
            }

            is AppListState.Cancelled -> {
                notifyIfActive()
                context?.let { ctx -> ctx.showToast(getString(R.string.installerx_dsas_meta_resolver_error_no_apks)) }
            }

            else -> {}
        }
    }

    // ── Lifecycle ──
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and the filter item would not be used.
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        // The banner is destroyed with the fragment. setupBannerAd also destroys the previous
        // banner when the view is created again.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()

        // Read again on every resume, so a path changed elsewhere takes effect when the user
        // returns. defaultPath is used when nothing is stored.
        storagePath = prefs.getString(resources.getString(R.string.app_key), defaultPath)

        try {
            // A more-options sheet still attached under its tag gets clearViewCache called. A
            // failed cast or any other exception is only logged.
            val f1 = childFragmentManager.findFragmentByTag("more_opt_dlg")
            if (f1 != null) {
                (f1 as MoreOptionsBottomSheet).clearViewCache()
            }
        } catch (ex: Exception) {
            LogHelper.logException("AppFrag", ex)
        }
    }

    // Closes the action mode when the page is no longer shown to the user
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs only while the fragment is visible, is being hidden, and has a mode open. Finishing
        // the mode also triggers onDestroyActionMode, which repeats the adapter calls and clears
        // actionMode.
        if (isVisible && !isVisibleToUser && actionMode != null) {
            mainAppAdapter.enterSelectionMode()
            val v = requireView().findViewById<RecyclerView>(R.id.rvListFragAppList)
            v.post { mainAppAdapter.exitSelectionMode() }
            actionMode!!.finish()
            actionMode = null
        }
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
        // finish() triggers onDestroyActionMode, which posts exitSelectionMode and restores the
        // status bar colour.
        if (actionMode != null) {
            mainAppAdapter.enterSelectionMode()
            actionMode!!.finish()
            actionMode = null
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker changes nothing, and the stored URI stays as it was.
        if (resultCode == Activity.RESULT_CANCELED) return
        if (requestCode == AppConstants.ResultCodes.ResultCodeValues.result7 && data != null) {
            val uri = data.data
            // validate root directory selection
            if (uri == null || !isSecondaryStorageUri(uri)) {
                context?.let { ctx ->
                    ctx.showToast(
                        getString(R.string.wrong_root_selected)
                    )
                }
                // The picker reopens until the user picks a valid root or cancels.
                openFolderPicker()
                return
            }
            // handleAppAction later needs this stored URI to be non-empty, and the permission
            // taken next must still be held.
            settings.prefUri = uri.toString()
            // apply and persist permission grant
            activity?.contentResolver?.takePersistableUriPermission(
                uri,
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
            )
            context?.let { ctx ->
                ctx.showToast(
                    getString(R.string.permission_granted_saf)
                )
            }
        }
    }

    /**
     * Order matters here. The folder check runs before storagePath is read, so it uses the
     * default. The adapter exists before the observer can call renderState. The interstitial is
     * created before its listener. The list is loaded last, once the observer is in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ensureBackupFolder()
        setupList()
        loadInterstitial()
        setInterstitialCallbacks()
        setupBannerAd()

        viewModel.resultStateLiveData.observe(viewLifecycleOwner) { state ->
            renderState(state)
        }
        viewModel.loadAppList(filterType)
    }

    // Reloads the interstitial once it has been closed
    private fun setInterstitialCallbacks() {
        // Once an ad is closed, a new one is loaded so a later showInterstitial finds it ready.
        // renderState itself stops calling showInterstitial once the companion flag is set.
        interstitial.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                interstitial.loadAd(AdRequest.Builder().build())
            }
        })
    }
}
