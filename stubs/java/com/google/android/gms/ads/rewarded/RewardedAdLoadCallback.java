// Stand-in for Google Mobile Ads: the ad network is not here, so requests load blank ads (see MobileAds).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
