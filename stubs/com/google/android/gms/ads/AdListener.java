// Stand-in for Google Mobile Ads' AdListener (AdMob is an ad service that cannot be reached here):
// the app overrides what it needs; only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
