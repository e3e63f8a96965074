// Stand-in for the AppsFlyer SDK, an ad-attribution service: it keeps each event it is handed, in
// order, and logs each one (see README for why not the served SDK).
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The events AppsFlyer was handed, oldest first, one line each. */
    public final List<String> received = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String line = "event " + eventName + " " + eventValues;
        Log.i("AppsFlyer", line);
        received.add(line);
    }
}
