// Stand-in for PubMatic OpenWrap: the ad network is not here, so the settings it is handed are
// kept and logged.
package com.pubmatic.sdk.common;

import android.util.Log;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {
    private static final String TAG = "OpenWrapSDK";
    private static POBApplicationInfo applicationInfo;

    public static void setApplicationInfo(POBApplicationInfo appInfo) {
        Log.i(TAG, "app info: " + appInfo);
        applicationInfo = appInfo;
    }

    public static POBApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static void setUseInternalBrowser(boolean useInternalBrowser) {
        Log.i(TAG, "internal browser: " + useInternalBrowser);
    }
}
