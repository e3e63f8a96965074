// Stand-in for the real-name verification SDK: its service is not here, so its lifecycle
// callbacks only log the activities they see.
package com.game.realname.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RealNameSDKManager {
    /** The lifecycle events seen, oldest first, as "created AppActivity". */
    public static final List<String> seen = new ArrayList<>();

    public static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private void see(String event, Activity activity) {
            String line = event + " " + activity.getClass().getSimpleName();
            Log.i("RealNameSDK", line);
            seen.add(line);
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            see("created", activity);
        }

        public void onActivityStarted(Activity activity) {
            see("started", activity);
        }

        public void onActivityResumed(Activity activity) {
            see("resumed", activity);
        }

        public void onActivityPaused(Activity activity) {
            see("paused", activity);
        }

        public void onActivityStopped(Activity activity) {
            see("stopped", activity);
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
            see("destroyed", activity);
        }
    };
}
