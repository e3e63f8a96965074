/*
 * Registers RealNameSDKManager's activity lifecycle callbacks once the parent Application has
 * finished creating, and exposes static hooks so another Application can run the same setup steps.
 */
package com.bz.simplesdk.realname;

import android.content.Context;

import com.game.realname.sdk.RealNameSDKManager;

import jp.co.belvatia.nameko.dxkiwami.Application;

public class FakeApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        FakeApp.attachBaseContextInit(base);
    }

    /**
     * Empty for now, so attach time adds nothing beyond the parent's own attachBaseContext.
     */
    public static void attachBaseContextInit(Context base) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        FakeApp.onCreateInit(this);
    }

    public static void onCreateInit(android.app.Application application) {
        // Takes any Application, so one registration serves every activity that application starts
        // from here on.
        application.registerActivityLifecycleCallbacks(RealNameSDKManager.activityLifecycleCallbacks);
    }
}
