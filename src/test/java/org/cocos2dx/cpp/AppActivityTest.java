/*
 * Starts AppActivity under Robolectric and checks what the launch sets up, how deep links and key
 * events travel, and the device facts the game reads: language code, version code, display density
 * and connectivity. RealNameSDKManager.seen and Adjust.received are static, so both are cleared
 * before each test. The default locale, which one test changes, is restored after each test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.bz.simplesdk.realname.FakeApp;
import com.game.realname.sdk.RealNameSDKManager;
import com.pubmatic.sdk.common.OpenWrapSDK;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The start, deep links, keys and the device facts the game asks for. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void forgetEarlierTests() {
        RealNameSDKManager.seen.clear();
        Adjust.received.clear();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static AppActivity start() {
        // setup runs create, start and resume; idling the main looper then runs anything still
        // queued on it before the test looks.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsTheAppAsTheLauncherDoes() {
        AppActivity activity = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof FakeApp);
        // The real-name manager must have seen exactly these three lifecycle steps of AppActivity,
        // in this order, and no others.
        assertEquals(List.of("created AppActivity", "started AppActivity", "resumed AppActivity"), RealNameSDKManager.seen);
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertTrue(activity.getGLSurfaceView().isAttachedToWindow());
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.belvatia.nameko.dxkiwami",
            OpenWrapSDK.getApplicationInfo().getStoreURL().toString());
        // Only the three full-screen bits are masked out of the decor view's flags, so other flags
        // the activity sets do not affect the result.
        int fullScreen = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        assertEquals(fullScreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);
    }

    @Test
    public void deepLinksOfTheStartAndOfANewIntentReachAdjust() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("dxkiwami://open?from=mail"))).setup();
        // newIntent hands a second link to the running activity; the launch link and this one must
        // both reach Adjust, in that order.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dxkiwami://gift")));

        assertEquals(List.of("deep link dxkiwami://open?from=mail", "deep link dxkiwami://gift"), Adjust.received);
    }

    @Test
    public void keyEventsReachTheEngineView() {
        AppActivity activity = start();

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        // KEYCODE_BACK is 4, so the GL surface view must record the down and the up event with
        // that code, and dispatchKeyEvent must report both as handled.
        assertEquals(List.of("down 4", "up 4"), activity.getGLSurfaceView().keyEvents);
    }

    @Test
    public void langCodeFollowsTheDefaultLocale() {
        // Map.of gives no iteration order, so each locale is set and checked on its own, with the
        // tag as the assertion message. The table expects Hant, TW and HK to give zhtw, and Hans
        // and CN to give zhcn. zh-FR, like fr-FR, falls back to en.
        Map<String, String> expected = Map.of(
            "ja-JP", "ja", "zh-Hant-TW", "zhtw", "zh-Hans-CN", "zhcn", "zh-HK", "zhtw",
            "zh-CN", "zhcn", "zh-FR", "en", "ko-KR", "kr", "fr-FR", "en");
        AppActivity activity = start();

        for (Map.Entry<String, String> locale : expected.entrySet()) {
            Locale.setDefault(Locale.forLanguageTag(locale.getKey()));
            assertEquals(locale.getKey(), locale.getValue(), activity.GetLangCode());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void versionCodeDensityAndNetwork() {
        AppActivity activity = start();

        assertEquals(1, activity.getVersionCode());
        // The xhdpi qualifier makes the density 2.0; after the active network info is set to null,
        // isConnected must turn false.
        assertEquals(2.0f, activity.getDisplayDensity(), 0f);
        assertTrue(activity.isConnected());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(activity.isConnected());
    }
}
