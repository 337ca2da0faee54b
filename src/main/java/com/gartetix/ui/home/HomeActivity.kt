/*
 * Runs the dashboard screen. On create it builds a billing client, sets up the toolbar, the update
 * banner, the feature cards and an optional banner ad, then shows the storage figures that the
 * view model publishes. Tapping a card runs chained permission requests, and the inner home screen
 * opens with a type value only when the last step in the chain reports 1. The ad-removal purchase
 * starts from the options menu. onPurchasesUpdated stores the outcome in
 * prefs.isAddRemovePurchased, and that flag decides whether the ad is created, whether the menu
 * item shows and which dialog the back button opens.
 */
package com.gartetix.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.storage.BindingActivity
import com.gartetix.customview.Banner
import com.gartetix.ui.activity.MySettingsActivity
import com.gartetix.ui.applications.AppsMainActivity
import com.gartetix.ui.innerhome.InnerHomeActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.cts.allbackup.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import app.ui.binding.HomeBaseBinding
import app.backup.util.DocumentFileHelper
import app.backup.util.hide
import app.backup.util.openAppInPlayStore
import app.backup.util.setupToolbarColored
import app.backup.util.show
import app.backup.util.showConfirmDialog
import app.backup.util.showExitDialog
import app.backup.util.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.AppUtils
import app.contacts.LogHelper
import app.home.HomeState
import app.home.HomeViewModel

/**
 * Implements PurchasesUpdatedListener so that the billing client built in initBilling delivers
 * purchase results back to this activity.
 */
class HomeActivity : BindingActivity<HomeViewModel, HomeBaseBinding>(R.layout.activity_home), PurchasesUpdatedListener {

    companion object {
        /**
         * The flag goes into a nested Bundle stored under AppConstants.bundleKey, not into a
         * top-level extra. initUi reads it back with getBundleExtra, so both keys must stay in
         * step.
         */
        fun createIntent(context: Context, updateRequired: Boolean): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean(AppConstants.updateRequiredKey, updateRequired)
            intent.putExtra(AppConstants.bundleKey, bundle)
            return intent
        }
    }

    override val viewModel: HomeViewModel by viewModel()
    private val prefs: AppPreferences by inject()
    private val analytics: FirebaseAnalytics by inject()
    /**
     * The builder is injected without a listener. initBilling attaches this activity and calls
     * build() once per onCreate.
     */
    private val billingClientBuilder: BillingClient.Builder by inject()

    private var menuItem: MenuItem? = null
    private var adView: AdView? = null
    /**
     * Assigned in initBilling, which onCreate runs before anything else. queryInAppSkus and
     * acknowledgePurchase both read it.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Keeps loadAd to a single run, because the global layout listener fires on every layout pass.
     */
    private var layoutReady = false
    
    /**
     * Holds one product id, which is passed as the SKU list when querying in-app details.
     */
    private val skus = listOf(AppConstants.removeAdsProductId)

    override fun onBackPressed() = handleBackPress()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Billing is started before any menu tap can reach queryInAppSkus. viewModel.load runs
        // last, after the state observer is registered.
        DocumentFileHelper.initialize(this)
        initBilling()
        initUi()
        setupListeners()
        observeState()
        viewModel.load()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dashboard, menu)
        menuItem = menu.findItem(R.id.action_remove_ads)
        // Hidden once the purchase flag is set. onPurchasesUpdated also hides it directly, because
        // the menu is not inflated again after a purchase.
        menuItem?.isVisible = !prefs.isAddRemovePurchased
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_remove_ads -> {
                // The tap only starts an asynchronous details query. If the client is not ready,
                // nothing is shown, but the click event is still logged.
                queryInAppSkus()
                analytics.logEvent(AppConstants.AdEventNames.clickAdRemove, null)
                true
            }
            R.id.action_settings -> {
                launchActivity(MySettingsActivity.createIntent(this))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initUi() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = findViewById<AppCompatTextView>(R.id.toolbar_title)
        this@HomeActivity.setupToolbarColored(toolbar, title, R.string.dashboard)

        // The banner is scheduled only when the nested bundle exists, holds the key and the value
        // is true. For false, takeIf yields null and let is skipped.
        val bundleKey = AppConstants.updateRequiredKey
        val bundle = this@HomeActivity.intent.getBundleExtra(AppConstants.bundleKey)
        if (bundle != null && bundle.containsKey(bundleKey)) {
            bundle.getBoolean(bundleKey).takeIf { it }?.let {
                // The banner is shown after a 200 ms delay on the main dispatcher rather than
                // straight away.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    findViewById<Banner>(R.id.update_banner).showBanner()
                }
            }
        }

        // The ad view exists only for users without the purchase. Otherwise adView stays null, and
        // every later adView?. call does nothing.
        if (!prefs.isAddRemovePurchased) {
            adView = AdView(this)
            findViewById<FrameLayout>(R.id.ad_container).addView(adView)
            // The ad load waits for a layout pass so that getAdSize can read the container's
            // measured width. The listener stays attached, and layoutReady turns repeat calls into
            // no-ops.
            findViewById<FrameLayout>(R.id.ad_container)
                .viewTreeObserver.addOnGlobalLayoutListener { onLayoutReady() }
        }
    }

    private fun initBilling() {
        // The listener has to be set before build() so that the built client reports purchase
        // results to onPurchasesUpdated.
        billingClientBuilder.setListener(this)
        billingClient = billingClientBuilder.build()
        startBillingConnection()
    }

    protected fun setupListeners() {
        // The left button only dismisses the banner. The right button also opens this app's store
        // listing.
        findViewById<Banner>(R.id.update_banner).setLeftButtonAction {
            findViewById<Banner>(R.id.update_banner).dismiss()
        }
        findViewById<Banner>(R.id.update_banner).setRightButtonAction {
            findViewById<Banner>(R.id.update_banner).dismiss()
            openAppInPlayStore(this.packageName)
        }

        findViewById<CardView>(R.id.cardApps).setOnClickListener {
            launchActivity(AppsMainActivity.createIntent(this))
        }

        findViewById<CardView>(R.id.cardBackup).setOnClickListener {
            // Backup needs checkAccess to return 1 and then requestPermission(12) to return 1. Any
            // other value in either callback leaves the screen unchanged.
            checkAccess { result ->
                if (result == 1) {
                    requestPermission(12) { permissionResult ->
                        if (permissionResult == 1) {
                            openInnerHome(AppConstants.oneValue)
                        }
                    }
                }
            }
        }

        findViewById<CardView>(R.id.cardRestore).setOnClickListener {
            // The first callback ignores its argument. Only the result of requestPermission(5)
            // decides whether the restore screen opens.
            requestPermission(13) {
                requestPermission(5) { permissionResult ->
                    if (permissionResult == 1) {
                        openInnerHome(AppConstants.twoValue)
                    }
                }
            }
        }

        findViewById<CardView>(R.id.cardSettings).setOnClickListener {
            checkAccess { result ->
                if (result == 1) {
                    // The callback of requestCallLogPermissions takes no result, so only the
                    // following requestPermission(5) gates opening type threeValue.
                    requestCallLogPermissions {
                        requestPermission(5) { permissionResult ->
                            if (permissionResult == 1) {
                                openInnerHome(AppConstants.threeValue)
                            }
                        }
                    }
                }
            }
        }

        findViewById<CardView>(R.id.cardCategory).setOnClickListener {
            // This card has a single gate: the calendar request must report 1.
            requestCalendarPermissions { result ->
                if (result == 1) {
                    openInnerHome(AppConstants.fourValue)
                }
            }
        }
    }

    /**
     * Each card passes one of the AppConstants type values, and InnerHomeActivity.createIntent
     * carries it to the next screen.
     */
    fun openInnerHome(type: Int) {
        launchActivity(InnerHomeActivity.createIntent(this, type))
    }

    private fun observeState() {
        // Each state updates only its own views. SdCardUnavailable hides the SD section and
        // SdCardStorage shows it again, so a later SD state restores its visibility.
        viewModel.state.observe(this, { state ->
            when (state) {
                is HomeState.InternalStorage -> {
                    // toInt truncates the percentage, so 73.9 puts the bar at 73.
                    findViewById<ProgressBar>(R.id.pbInternalStorage).progress = state.percentage.toInt()
                    // Both storage kinds use the same format string, filled with the used size
                    // followed by the total size.
                    findViewById<AppCompatTextView>(R.id.tvInternalStorage).text =
                        String.format(getString(R.string.str_storage_size_val), AppUtils.formatFileSize(state.usedSize), AppUtils.formatFileSize(state.totalSize))
                }
                is HomeState.SdCardUnavailable -> findViewById<ConstraintLayout>(R.id.clSDViewActHome).hide()
                is HomeState.SdCardStorage -> {
                    findViewById<ConstraintLayout>(R.id.clSDViewActHome).show()
                    findViewById<ProgressBar>(R.id.pbSdCardStorage).progress = state.percentage.toInt()
                    findViewById<AppCompatTextView>(R.id.tvSdCardStorage).text =
                        String.format(getString(R.string.str_storage_size_val), AppUtils.formatFileSize(state.usedSize), AppUtils.formatFileSize(state.totalSize))
                }
            }
        })
    }

    private fun onLayoutReady() {
        if (!layoutReady) {
            layoutReady = true
            loadAd()
        }
    }

    private fun loadAd() {
        try {
            // Any exception while building the request or loading the ad is logged under "Home",
            // and the container stays empty.
            val adRequest = AdRequest.Builder().build()
            // Inside run, unqualified names resolve to AdView members, so the activity's getAdSize
            // needs the this@HomeActivity qualifier.
            adView?.run {
                adUnitId = AppConstants.adUnitBanner
                adSize = this@HomeActivity.getAdSize()
                loadAd(adRequest)
            }
        } catch (e: Exception) {
            LogHelper.logException("Home", e)
        }
    }

    private fun getAdSize(): AdSize {
        // The width in dp is the container's pixel width divided by density, truncated. For
        // example, 1080 px at density 2.75 gives 392.7, which becomes 392 dp.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_container).width.toFloat()
        // The container reports zero width before it is laid out, so the full display width is
        // used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Purchases are processed only for an OK code with a non-null list. Entries in any state
        // other than PURCHASED are skipped.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // For each purchased entry the flag is stored, the menu item and ad are
                    // hidden, the purchase is acknowledged and an event is logged.
                    prefs.isAddRemovePurchased = true
                    menuItem?.isVisible = false
                    adView?.hide()
                    // The token is acknowledged through the client, whose completion callback does
                    // nothing.
                    acknowledgePurchase(purchase.purchaseToken)
                    val params = Bundle()
                    // Account and profile ids are added only when the purchase carries account
                    // identifiers. The order id is always put.
                    purchase.accountIdentifiers?.let {
                        params.putString(AppConstants.PurchaseKeys.accountIdKey, it.obfuscatedAccountId)
                        params.putString(AppConstants.PurchaseKeys.profileIdKey, it.obfuscatedProfileId)
                    }
                    params.putString(AppConstants.PurchaseKeys.orderIdKey, purchase.orderId)
                    analytics.logEvent(AppConstants.AdEventNames.purchaseAdRemove, params)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancellation logs its event with no parameters.
            analytics.logEvent(AppConstants.AdEventNames.cancelAdRemove, null)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An item that is already owned is treated as purchased locally, but it is not
            // acknowledged and no purchase event is logged.
            prefs.isAddRemovePurchased = true
            menuItem?.isVisible = false
            adView?.hide()
        } else {
            val params = Bundle()
            // Every other response code is logged with its numeric value.
            params.putInt(AppConstants.PurchaseKeys.errorCodeKey, billingResult.responseCode)
            analytics.logEvent(AppConstants.AdEventNames.errorAdRemove, params)
        }
    }

    private fun startBillingConnection() {
        // Both callbacks are empty. Readiness is checked later through isReady in queryInAppSkus.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun queryInAppSkus() {
        // Without a ready client the remove-ads tap has no visible effect.
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build()
            // Runs when the query finishes. A billing flow is launched for each returned detail,
            // and skus holds one id.
            billingClient.querySkuDetailsAsync(params) { it, skuDetails ->
                if (it.responseCode == BillingClient.BillingResponseCode.OK && skuDetails?.isNotEmpty() == true) {
                    for (skuDetail in skuDetails) {
                        val billingParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .build()
                        // This lambda is not an extension, so this refers to the activity, as
                        // launchBillingFlow requires.
                        billingClient.launchBillingFlow(this, billingParams)
                    }
                }
            }
        }
    }

    private fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) {}
    }

    private fun handleBackPress() {
        // Priority order: the rate dialog comes first after a completed restore, unless the user
        // opted out. Next, non-purchasers get the exit dialog. Everyone else leaves normally.
        if (prefs.isRestoreComplete && !prefs.isRateDialogNeverShow) {
            showRateDialog()
        } else if (!prefs.isAddRemovePurchased) {
            displayExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun displayExitDialog() {
        // No dialog is shown while the activity is already finishing.
        if (!isFinishing) {
            val title = getString(R.string.exit)
            val ok = getString(R.string.ok)
            val cancel = getString(R.string.cancel)
            // Takes five callbacks. The first finishes the activity, and each of the other four
            // logs its own event and opens another package.
            this.showExitDialog(title, ok, cancel,
                { finish() },
                {
                    analytics.logEvent(AppConstants.AdEventNames.eventAppOpenUnitConv, null)
                    openApp(AppConstants.packageNameE)
                },
                {
                    analytics.logEvent(AppConstants.AdEventNames.eventAppOpenDeviceInfo, null)
                    openApp(AppConstants.packageNameF)
                },
                {
                    analytics.logEvent(AppConstants.AdEventNames.eventAppOpenCodeScann, null)
                    openApp(AppConstants.packageNameG)
                },
                {
                    analytics.logEvent(AppConstants.AdEventNames.eventAppOpenCompass, null)
                    openApp(AppConstants.packageNameH)
                })
        }
    }

    private fun showRateDialog() {
        if (!isFinishing) {
            val title = getString(R.string.title_rate_app)
            val content = getString(R.string.summary_rate_app)
            val action = getString(R.string.str_rate)
            val cancel = getString(R.string.cancel)
            // The positive action clears the restore flag and sets never-show, so later back
            // presses skip this dialog, then opens the store. The negative action finishes the
            // activity.
            showConfirmDialog(title, content, action, cancel, {
                analytics.logEvent(AppConstants.AdEventNames.eventRateDialogOpen, null)
                prefs.isRestoreComplete = false
                prefs.isRateDialogNeverShow = true
                openStore()
            }, {
                finish()
            })
        }
    }

    private fun openStore() {
        try {
            // Opens this app's own store listing. If starting the view intent throws, the catch
            // shows a toast instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        } catch (e: Exception) {
            val msg = getString(R.string.no_app_found)
            showToast(msg)
        }
    }

    private fun openApp(packageName: String) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity. Any
            // exception while starting it sends the user to that package's store page instead.
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            // NEW_TASK starts the other app in its own task rather than on top of this one.
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            openAppInPlayStore(packageName)
        }
    }

}
