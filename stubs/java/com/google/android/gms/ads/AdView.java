// Stand-in for Google Mobile Ads: the ad network is not here, so requests load blank ads (see MobileAds).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/** A banner: a blank view of its ad size once an ad has loaded. */
public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "request for " + adUnitId);
        mainHandler.post(() -> {
            LoadAdError error = AdRequest.check(adUnitId);
            if (error != null) {
                Log.i(TAG, "failed to load: " + error.getMessage());
                adListener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = new ResponseInfo();
            setMinimumWidth(adSize.getWidthInPixels(getContext()));
            setMinimumHeight(adSize.getHeightInPixels(getContext()));
            Log.i(TAG, "loaded " + adSize.getWidth() + "x" + adSize.getHeight());
            adListener.onAdLoaded();
            MobileAds.impression(onPaidEventListener);
        });
    }

    /**
     * Only logs here, while the real AdView pauses the banner's processing, such as its refresh.
     */
    public void pause() {
        Log.i(TAG, "paused");
    }

    public void resume() {
        Log.i(TAG, "resumed");
    }

    public void destroy() {
        Log.i(TAG, "destroyed");
        // This only drops pending load callbacks; the real destroy also releases the banner's ad.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
