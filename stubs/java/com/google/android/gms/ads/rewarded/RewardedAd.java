// Stand-in for Google Mobile Ads: the ad network is not here, so requests load blank ads (see MobileAds).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/** A loaded blank rewarded ad: showing it reports shown, then a reward of one, then dismissed. */
public class RewardedAd {
    private static final String TAG = "RewardedAd";

    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback callback) {
        Log.i(TAG, "request for " + adUnitId);
        final LoadAdError error = AdRequest.check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                Log.i(TAG, "failed to load: " + error.getMessage());
                callback.onAdFailedToLoad(error);
            } else {
                Log.i(TAG, "loaded");
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        // The real ad goes full screen and waits for the user, but here nothing is displayed.
        // Shown, impression, reward and dismissed all fire back to back in one posted task, and
        // each further show repeats them.
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "shown");
            fullScreenContentCallback.onAdShowedFullScreenContent();
            MobileAds.impression(onPaidEventListener);
            Log.i(TAG, "reward: 1 reward");
            rewardListener.onUserEarnedReward(new RewardItem() {
                public int getAmount() {
                    return 1;
                }

                public String getType() {
                    return "reward";
                }
            });
            Log.i(TAG, "dismissed");
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
