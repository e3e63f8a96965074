// Stand-in for Google Mobile Ads: the ad network is not here, so requests load blank ads (see MobileAds).
package com.google.android.gms.ads;

import android.os.Bundle;

/** Mediation extras are for the networks' adapters, none of which is here, so none is kept. */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** The stand-in's rule: a request for an empty ad unit is invalid; any other loads a blank ad. */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit ID is empty.");
        }
        return null;
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
