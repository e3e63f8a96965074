// Stand-in for Google Mobile Ads: the ad network is not here, so requests load blank ads (see MobileAds).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
