/*
 * Holds one process-wide KoinApplication that can be set only once; reading it before it is set
 * throws IllegalStateException.
 */
package koin.start

import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

object KoinContext {
    private var koinApplication: KoinApplication? = null
    @JvmStatic
    fun getKoinApplication(): KoinApplication = checkNotNull(koinApplication) {
        "KoinApplication has not been started"
    }
    @JvmStatic
    fun setKoinApplication(koinApplication: KoinApplication) {
        // A second set throws instead of replacing, so the first application stays in place.
        if (this.koinApplication != null) throw KoinAppAlreadyStartedException(
            "A Koin Application has already been started"
        )
        this.koinApplication = koinApplication
    }
}
