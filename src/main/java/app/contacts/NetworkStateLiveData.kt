package app.contacts

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.LiveData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Reports whether the device is online using the Koin-injected ConnectivityManager. On API 23 and
 * later, it counts only an active network with Wi-Fi or cellular transport, so an Ethernet-only
 * connection reports false. Older versions accept any active network that is connected or
 * connecting.
 */
object NetworkStateLiveData : LiveData<Boolean>(), KoinComponent {
    private val connectivityManager: ConnectivityManager by inject()

    fun isOnline(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or no capabilities for it, means offline.
            val networkCapabilities = connectivityManager.activeNetwork ?: return false

            val actNw = connectivityManager.getNetworkCapabilities(networkCapabilities) ?: return false

            return when {
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            connectivityManager.activeNetworkInfo?.run {
                if (isConnectedOrConnecting) {
                    return true
                }
            }
        }

        return false
    }
}
