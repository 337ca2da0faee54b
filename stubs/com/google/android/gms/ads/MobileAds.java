// Stand-in for Google Mobile Ads (AdMob), an ad service that cannot be reached here: no ad is ever
// loaded, and every load reports its failure to the listener the app set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    private MobileAds() {
    }

    /** There is no ad service to start. */
    public static void initialize(Context context) {
    }

    /**
     * Runs a load's outcome later on the main thread, as the real SDK does; listeners set right
     * after loadAd are then in place.
     */
    static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The error every load reports: the real SDK's network error code. */
    static LoadAdError noAdError() {
        return new LoadAdError(2, "No ad service here", "com.google.android.gms.ads");
    }
}
