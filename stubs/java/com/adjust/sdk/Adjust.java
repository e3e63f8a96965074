// Stand-in for the Adjust SDK, an ad-attribution service: it keeps each deep link, event and ad
// revenue it is handed, in order, and logs each one (see README for why not the served SDK).
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    /** What Adjust was handed, oldest first, one line each. */
    public static final List<String> received = new ArrayList<>();

    private static void keep(String line) {
        Log.i("Adjust", line);
        received.add(line);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        keep("deep link " + url);
    }

    public static void trackEvent(AdjustEvent event) {
        keep("event " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        keep("ad revenue " + adRevenue);
    }
}
