// Stand-in for Google Mobile Ads' FullScreenContentCallback (AdMob is an ad service that cannot be
// reached here): no full-screen ad is ever shown, so it is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
