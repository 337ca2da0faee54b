// Stand-in for Google Mobile Ads' InterstitialAd (AdMob is an ad service that cannot be reached
// here): never loaded; loadAd reports failure to the AdListener and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.postToMainThread(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(MobileAds.noAdError());
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Like the real SDK, showing an ad that has not loaded does nothing. */
    public void show() {
    }
}
