/*
 * Runs splash-screen startup work and reports progress as SplashState values on LiveData that the
 * screen observes. Remote config fetch results become Success or Failure, navigate posts Loading
 * and then Release after a fixed delay, and the purchase check records an ad-removal purchase in
 * the preferences. Remote config and preferences come from Koin lazily, so neither is resolved
 * until a call first uses it.
 */
package splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import com.android.billingclient.api.AcknowledgePurchaseParams

import app.model.BaseViewModel

import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.DefaultDataSource
import app.contacts.FlowProvider
import app.contacts.UpdateChecker

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashViewModel(private val dispatchers: FlowProvider = DefaultDataSource()) :
    BaseViewModel() {

    /**
     * state exposes this same object as read-only LiveData.
     */
    val mutableState = MutableLiveData<SplashState>()
    val state: LiveData<SplashState>
        get() = mutableState

    // The registry is resolved when the view model is created, the instance on first use.
    private val remoteConfig by getKoin().let { registry ->
        lazy { registry.get<FirebaseRemoteConfig>(FirebaseRemoteConfig::class, null, null) }
    }
    private val settings by getKoin().let { registry ->
        lazy { registry.get<AppPreferences>(AppPreferences::class, null, null) }
    }

    /**
     * Runs on the leadingFlow dispatcher, and a null client gives a null result, so the job then
     * ends without changing anything.
     */
    fun checkAdRemovePurchase(billingClient: BillingClient?): Job {
        return viewModelScope.launch(dispatchers.leadingFlow) {
            val result = async {
                billingClient?.queryPurchases("inapp")
            }.await()
            // Only a zero response code with a non-empty purchase list is scanned, and no outcome
            // ever resets the stored flag to false.
            if (result != null && result.responseCode == 0) {
                if (!result.purchasesList
                        .isNullOrEmpty()
                ) {
                    for (purchaseItem in result.purchasesList!!) {
                        if (purchaseItem.skus.contains(AppConstants.removeAdsProductId)) {
                            // The acknowledgement completes through a callback, so the flag is
                            // stored before its result arrives, and the loop stops at the first
                            // purchase listing the ad-removal ID.
                            if (!purchaseItem.isAcknowledged) acknowledgePurchase(
                                billingClient,
                                purchaseItem.purchaseToken
                            )
                            settings.isAddRemovePurchased = true
                            break
                        }
                    }
                }
            }
        }
    }

    private fun acknowledgePurchase(billingClient: BillingClient?, purchaseToken: String) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
            onAcknowledged(it)
        }
    }

    // The acknowledgement result is not inspected.
    private fun onAcknowledged(billingResult: BillingResult) {
    }

    fun navigate(forceUpdate: Boolean?) {
        mutableState.postValue(SplashState.Loading)
        // postValue allows calls from any thread, and if the view model is cleared before the
        // timeout, the Release is never posted.
        viewModelScope.launch {
            delay(AppConstants.timeoutMillis)
            mutableState.postValue(SplashState.Release(forceUpdate))
        }

    }

    fun setFirebaseConfig(): Job {
        return viewModelScope.launch(
            dispatchers.leadingFlow
        ) {
            val fetchInterval = 3600L
            val configSettings =
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(fetchInterval)
                    .setFetchTimeoutInSeconds(15L)
                    .build()
            remoteConfig.setConfigSettingsAsync(configSettings)

            // These defaults, version 1.0.0 and no forced update, apply until fetched values are
            // activated.
            val map = mapOf(
                UpdateChecker.KEY_CURRENT_VERSION to "1.0.0",
                UpdateChecker.keyForceUpdateRequired to false
            )
            remoteConfig.setDefaultsAsync(map)
            // A minimum age of 0 overrides the one-hour interval above, so this call does not
            // reuse a cached fetch.
            remoteConfig.fetch(0L)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        remoteConfig.activate()
                        // Success follows the call to activate(), whose own result is not checked,
                        // and a failed fetch leaves the previously active values in place.
                        mutableState.postValue(SplashState.Success)
                    } else {
                        mutableState.postValue(SplashState.Failure)
                    }
                }
        }
    }
}
