/*
 * Preloads app open ads and shows them when the whole process returns to the foreground. The
 * constructor registers the instance for two kinds of callback. The per-activity callbacks keep
 * currentActivity pointing at the latest started or resumed activity, and the process ON_START
 * event calls showAdIfAvailable. A show needs three things: no ad already on screen, a cached ad
 * in appOpenAd, and consentHelper.isAddRemovePurchased() false; otherwise loadAd requests one.
 * Dismissal clears the cached ad and immediately loads the next, so loading and showing alternate.
 */
package com.gartetix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

import app.contacts.AppPreferences;
import app.contacts.LogHelper;

/** Prefetches App Open Ads. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /**
     * Static, so every instance shares it. onAdShowedFullScreenContent sets it and
     * onAdDismissedFullScreenContent clears it, which keeps a second show from starting.
     */
    private static boolean isShowing;

    private final Application application;
    /**
     * Read on every show attempt; when isAddRemovePurchased() is true, showAdIfAvailable takes its
     * load branch instead of showing.
     */
    private AppPreferences consentHelper;
    /**
     * The single cached ad, where null means none is ready. onAdLoaded fills it and the dismiss
     * callback empties it.
     */
    private AppOpenAd appOpenAd = null;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * The activity ads are shown on; onActivityDestroyed clears it for whichever activity is
     * destroyed.
     */
    private Activity currentActivity;

    /** Constructor. */
    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        // Observing ProcessLifecycleOwner rather than one activity makes onStart fire when the app
        // as a whole comes to the foreground, not on each screen change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        consentHelper = new AppPreferences(application);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Request an ad. */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            // Returning here keeps a loaded but unshown ad from being replaced by a second
            // request.
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    // Holding the ad makes isAdAvailable true until the dismiss callback clears it.
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Only logged: appOpenAd stays null, so the next showAdIfAvailable call
                        // reaches its else branch and requests again.
                        Log.d("AppOpenManager", "error in loading");
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(this.application,
                AD_UNIT_ID,
                request,
                1,
                loadCallback);
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /** Show the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        try {
            // Example: with no ad on screen, an ad cached and no purchase, the ad is shown. If any
            // one condition fails, control falls to loadAd, which itself returns at once when an
            // ad is already cached.
            if (!isShowing && isAdAvailable() && !consentHelper.isAddRemovePurchased()) {

                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                appOpenAd = null;
                                isShowing = false;
                                // Preloads the next ad right after dismissal so one is ready for
                                // the next foreground start.
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                isShowing = true;
                            }
                        };
                appOpenAd.show(currentActivity, fullScreenContentCallback);

            } else {
                loadAd();
            }
        } catch (Exception e) {
            // Exceptions from the checks or the show are logged here and not rethrown to the
            // lifecycle caller.
            LogHelper.INSTANCE.logException("AppOpenMan", e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }
}
