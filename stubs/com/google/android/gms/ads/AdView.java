// Stand-in for Google Mobile Ads' banner AdView (AdMob is an ad service that cannot be reached
// here): an empty view; loadAd reports failure to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad comes: the listener set by the time the main thread runs hears of the failure. */
    public void loadAd(AdRequest adRequest) {
        MobileAds.postToMainThread(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(MobileAds.noAdError());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
