// Stand-in for Google Mobile Ads: the ad network is not here, so requests load blank ads (see MobileAds).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
