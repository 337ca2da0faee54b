/*
 * Shows the launch screen, checks Google Play for an app update, and then routes the user to the
 * next screen. onCreate asks the update manager for update info. If an immediate update is allowed
 * it starts that flow; otherwise it asks the view model for the remote config. View model states
 * either run UpdateChecker, whose callbacks feed back into viewModel.navigate, or pick the next
 * activity. onResume builds the billing client once and reconnects it, and restarts any immediate
 * update that is already in progress. A cancelled or failed update flow finishes the activity.
 */
package com.gartetix.ui.splash

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import app.storage.ViewModelBindingActivity
import app.ui.binding.ActSplashBinding
import com.gartetix.ui.activity.ForceUpdateActivity
import com.gartetix.ui.activity.IntroActivity
import com.gartetix.ui.activity.MiuiActivity
import com.gartetix.ui.home.HomeActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.cts.allbackup.R
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import app.backup.util.showToast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import splash.SplashState
import splash.SplashViewModel
import app.contacts.AppPreferences
import app.contacts.LogHelper
import app.contacts.NetworkStateLiveData
import app.contacts.UpdateChecker

/**
 * Displayed on app launch. Checks for in-app updates and purchases before opening the next screen.
 */
class SplashActivity :
    ViewModelBindingActivity<SplashViewModel, ActSplashBinding>(
        R.layout.act_splash
    ),
    UpdateChecker.UpdateListener,
    PurchasesUpdatedListener {

    private val splashViewModel: SplashViewModel by viewModel()
    /**
     * Returns the same Koin-provided instance, so the base class and this activity share one view
     * model.
     */
    override val viewModel: SplashViewModel get() = splashViewModel
    private val prefs: AppPreferences by inject()
    private val notificationManager: NotificationManager by inject()
    /**
     * Stays null until the first onResume, which builds it with this activity as the purchase
     * listener and reuses it afterwards.
     */
    private var billingClient: BillingClient? = null
    private val billingClientBuilder: BillingClient.Builder by inject()
    /**
     * Assigned in onCreate before checkForUpdate runs, and before onResume reads it.
     */
    private lateinit var mAppUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        notificationManager.cancelAll()

        // The activity is the lifecycle owner, so dispatchState only receives states while the
        // activity is active.
        viewModel.state.observe(this) { dispatchState(it) }

        mAppUpdateManager = AppUpdateManagerFactory.create(this)
        checkForUpdate()
    }

    override fun onResume() {
        super.onResume()
        // The guard keeps a single client across resumes, but connectBilling below still calls
        // startConnection on every resume.
        if (billingClient == null) {
            billingClient = billingClientBuilder
                .setListener(this)
                .build()
        }
        connectBilling()
        // Each resume makes a new update-info request, so an immediate update left mid-way is
        // picked up again when the user returns.
        mAppUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                resumeUpdateInProgress(appUpdateInfo)
            }
    }

    /**
     * Success and Failure take the same path: UpdateChecker reports back through onUpToDate or
     * onUpdateNeeded, and both call viewModel.navigate. Loading leaves the screen as it is.
     */
    private fun dispatchState(state: SplashState) = when (state) {
        is SplashState.Release -> handleReleaseState(state)
        is SplashState.Success -> UpdateChecker.builder(this).listener(this).buildAndCheck()
        is SplashState.Failure -> UpdateChecker.builder(this).listener(this).buildAndCheck()
        is SplashState.Loading -> Unit
    }

    /**
     * A null forceUpdate goes on with updateRequired false, true opens ForceUpdateActivity, and
     * false goes on with updateRequired true.
     */
    private fun handleReleaseState(state: SplashState.Release) =
        if (state.forceUpdate != null) {
            if (state.forceUpdate)
                navigateTo(ForceUpdateActivity.intentFor(this))
            else
                navigateNext(true)
        } else
            navigateNext(false)

    /**
     * The intro screen takes priority until prefs.isIntroShown is set. Only HomeActivity receives
     * updateRequired.
     */
    private fun navigateNext(updateRequired: Boolean) =
        if (!prefs.isIntroShown)
            navigateTo(IntroActivity.intentFor(this))
        else if (MiuiActivity.isMiui() && !prefs.isMiuiWarningShown)
            navigateTo(MiuiActivity.createIntent(this))
        else
            navigateTo(HomeActivity.createIntent(this, updateRequired))

    private fun connectBilling() {
        // Does nothing while billingClient is null. Only an OK setup result passes the client on
        // for the ad-remove purchase check. A disconnect is ignored and is not retried.
        billingClient?.apply {
            startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        viewModel.checkAdRemovePurchase(billingClient)
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Every outcome leads to exactly one next step: the immediate update flow, the config fetch,
     * or viewModel.navigate(null).
     */
    private fun checkForUpdate() {
        mAppUpdateManager.appUpdateInfo.apply {
            addOnSuccessListener { appUpdateInfo ->
                when (appUpdateInfo.updateAvailability()) {
                    UpdateAvailability.UPDATE_AVAILABLE -> {
                        // If IMMEDIATE is not allowed, startup goes on through the config check.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    this@SplashActivity,
                                    UPDATE_REQUEST_CODE
                                )
                            } catch (e: Exception) {
                                // If the update flow fails to start, startup still continues
                                // through the config fetch instead of stopping on the splash.
                                LogHelper.logException("Splash", e)
                                viewModel.setFirebaseConfig()
                            }
                        } else {
                            viewModel.setFirebaseConfig()
                        }
                    }
                    else -> viewModel.navigate(null)
                }
            }
            addOnFailureListener {
                // The toast only explains the failure when the device is offline. The config fetch
                // below runs either way.
                if (!NetworkStateLiveData.isOnline()) {
                    this@SplashActivity.showToast(getString(R.string.no_internet))
                }
                viewModel.setFirebaseConfig()
            }
        }
    }

    private fun resumeUpdateInProgress(appUpdateInfo: AppUpdateInfo) {
        val updateAvailability = appUpdateInfo.updateAvailability()
        // Only a developer-triggered update that is still in progress is restarted. Errors are
        // logged and nothing else happens.
        if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                mAppUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    UPDATE_REQUEST_CODE
                )
            } catch (e: Exception) {
                LogHelper.logException("Splash", e)
            }
        }
    }

    override fun onUpToDate() {
        viewModel.navigate(null)
    }

    override fun onUpdateNeeded(show: Boolean) {
        viewModel.navigate(show)
    }

    override fun onPurchasesUpdated(
        p0: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
    }

    /**
     * Both update flows use this request code. Any result other than RESULT_OK, for example the
     * user backing out of an immediate update, closes the splash.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK)
                finish()
        }
    }

    companion object {
        private const val UPDATE_REQUEST_CODE = 100
    }
}
