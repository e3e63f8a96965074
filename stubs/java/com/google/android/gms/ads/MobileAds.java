// Stand-in for Google Mobile Ads: the ad network is not here. Initialisation completes at once;
// a request for a non-empty ad unit loads a blank ad and one for an empty unit fails as invalid;
// an impression (a banner's load, a rewarded ad's show) pays only what a test has set. Callbacks
// arrive on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static AdValue impressionValue;

    /** Test-only: each ad impression from now on earns this value (null, the default: none does). */
    public static void setImpressionValue(AdValue value) {
        impressionValue = value;
    }

    /** The stand-in's own: an ad's impression pays its listener, if a test has set a value. */
    public static void impression(OnPaidEventListener listener) {
        if (impressionValue != null && listener != null) {
            listener.onPaidEvent(impressionValue);
        }
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("MobileAds", "initialized");
            listener.onInitializationComplete(new InitializationStatus() {});
        });
    }
}
