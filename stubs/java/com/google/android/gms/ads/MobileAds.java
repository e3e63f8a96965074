// Stand-in for Google Mobile Ads: the ad network is not here. Initialisation completes at once;
// a request for a non-empty ad unit loads a blank ad and one for an empty unit fails as invalid;
// paid events come only when a test fires them. Callbacks arrive on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("MobileAds", "initialized");
            listener.onInitializationComplete(new InitializationStatus() {});
        });
    }
}
