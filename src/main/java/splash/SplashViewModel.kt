package splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import billing.AcknowledgeParams

import app.model.BaseViewModel

import app.contacts.AppConstants
import app.contacts.AppPreferences
import app.contacts.DefaultDataSource
import app.contacts.DispatcherProvider
import app.contacts.UpdateChecker

import config.RemoteConfigSettings

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashViewModel(private val dispatchers: DispatcherProvider = DefaultDataSource()) :
    BaseViewModel() {

    val mutableState = MutableLiveData<SplashState>()
    val state: LiveData<SplashState>
        get() = mutableState

    // The registry is resolved when the view model is created, the instance on first use.
    private val remoteConfig by navigator.rootRegistry().let { registry ->
        lazy { registry.get<FirebaseRemoteConfig>(FirebaseRemoteConfig::class, null, null) }
    }
    private val settings by navigator.rootRegistry().let { registry ->
        lazy { registry.get<AppPreferences>(AppPreferences::class, null, null) }
    }

    fun checkAdRemovePurchase(billingClient: BillingClient?): Job {
        return viewModelScope.launch(dispatchers.io()) {
            val result = async {
                billingClient?.queryPurchases("inapp")
            }.await()
            if (result != null && result.responseCode == 0) {
                if (!result.purchasesList
                        .isNullOrEmpty()
                ) {
                    for (purchaseItem in result.purchasesList!!) {
                        if (purchaseItem.g() == AppConstants.removeAdsProductId) {
                            if (!purchaseItem.h()) acknowledgePurchase(
                                billingClient,
                                purchaseItem.purchaseToken
                            )
                            settings.isRemoveAdsPurchased = true
                            break
                        }
                    }
                }
            }
        }
    }

    private fun acknowledgePurchase(billingClient: BillingClient?, purchaseToken: String) {
        val acknowledgePurchaseParams = AcknowledgeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient?.a(acknowledgePurchaseParams) {
            onAcknowledged(it)
        }
    }

    // The acknowledgement result is not inspected.
    private fun onAcknowledged(billingResult: BillingResult) {
    }

    fun doNavigate(s: Boolean?) {
        mutableState.l(SplashState.Loading)
        GlobalScope.launch {
            delay(AppConstants.timeoutMillis)
            mutableState.l(SplashState.Release(s))
        }

    }

    fun setFirebaseConfig(): Job {
        return viewModelScope.launch(
            dispatchers.io()
        ) {
            val fetchInterval = 3600L
            val configSettings =
                RemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(fetchInterval)
                    .setFetchTimeoutInSeconds(15L)
                    .build()
            remoteConfig.r(configSettings)

            val map = mapOf(
                UpdateChecker.keyCurrentVersion to "1.0.0",
                UpdateChecker.keyForceUpdateRequired to false
            )
            remoteConfig.s(map)
            remoteConfig.fetch(0L)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        remoteConfig.f()
                        mutableState.l(SplashState.Success)
                    } else {
                        mutableState.l(SplashState.Failure)
                    }
                }
        }
    }
}
