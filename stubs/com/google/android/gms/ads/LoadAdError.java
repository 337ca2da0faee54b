// Stand-in for Google Mobile Ads' LoadAdError (AdMob is an ad service that cannot be reached
// here): the error every ad load reports.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
