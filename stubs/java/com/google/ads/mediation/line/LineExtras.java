// Stand-in for the LINE mediation adapter for Google Mobile Ads: the ad network is not here.
package com.google.ads.mediation.line;

import android.os.Bundle;

/** The extras of one request for the LINE adapter. */
public class LineExtras {
    private final boolean enableAdSound;

    public LineExtras(boolean enableAdSound) {
        this.enableAdSound = enableAdSound;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableAdSound", enableAdSound);
        return bundle;
    }
}
