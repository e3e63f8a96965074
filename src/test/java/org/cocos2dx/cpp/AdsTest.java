/*
 * Drives AppActivity's banner and the rewarded ad it holds under Robolectric, reading their
 * progress from ShadowLog lines under the AdView and RewardedAd tags and from the entries Adjust
 * collects. Each test clears Adjust's static list and then builds and sets up a fresh activity.
 * After each test the impression value given to MobileAds is cleared, so later tests see no paid
 * events. Tests idle the main looper after each load or show, so work queued there has run before
 * anything is asserted.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import jp.co.belvatia.bwglib.RewardedVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The banner through AppActivity and rewarded videos through RewardedVideoAd, against the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Adjust entry expected for one paid impression; the 1_500_000 passed to AdValue with USD,
     * read as micros, is the 1.5 USD in this text.
     */
    private static final String PAID = "ad revenue admob_sdk 1.5 USD network Blank ad stand-in";

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        // Adjust.received is static and outlives a test, so it is emptied before the activity is
        // built.
        Adjust.received.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void noMorePaidImpressions() {
        MobileAds.setImpressionValue(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Counts the AdView children of the content frame, so a test can tell whether the banner view
     * was added more than once.
     */
    private int banners() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int banners = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            banners += content.getChildAt(i) instanceof AdView ? 1 : 0;
        }
        return banners;
    }

    @Test
    public void bannerIsAddedOnceOnItsFirstLoadAndHiddenOrShown() {
        activity.InitializeBannerAd(null, "banner-unit");
        activity.loadAd();
        idle();
        assertEquals(1, banners());
        activity.loadAd();
        idle();

        // Two loads must log two loaded lines, yet the second load must not add a second AdView to
        // the layout.
        assertEquals(2, logs("AdView").stream().filter(log -> log.startsWith("loaded")).count());
        assertEquals(1, banners());
        assertTrue(activity.IsBannerAdShown());
        activity.HideBannerAd();
        assertFalse(activity.IsBannerAdShown());
        activity.ShowBannerAd();
        assertTrue(activity.IsBannerAdShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void bannerIsAsWideAsTheWindowInDp() {
        assertEquals(411, activity.getAdSize().getWidth());
    }

    @Test
    public void activityLifecycleReachesTheBanner() {
        activity.InitializeBannerAd(null, "banner-unit");

        // Only log lines without a space are kept, which leaves out lines such as the loaded ones.
        // Stop adds no line of its own, and after destroy the banner counts as not shown.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(List.of("paused", "resumed", "paused", "destroyed"),
            logs("AdView").stream().filter(log -> !log.contains(" ")).collect(Collectors.toList()));
        assertFalse(activity.IsBannerAdShown());
    }

    @Test
    public void paidEventsReachAdjustFromBannerAndRewardedAd() throws Exception {
        MobileAds.setImpressionValue(new AdValue(1_500_000, "USD"));
        activity.InitializeBannerAd(null, "banner-unit");
        activity.loadAd();
        idle();
        // subList(1, ...) leaves out the first entry Adjust holds after setup, so only paid events
        // are compared; one banner load must give exactly one PAID entry.
        assertEquals(List.of(PAID), Adjust.received.subList(1, Adjust.received.size()));

        // Launcher.rewardedVideoAd reads AppActivity's private rewardedVideoAd field by
        // reflection.
        RewardedVideoAd rewarded = Launcher.rewardedVideoAd(activity);
        rewarded.loadAd(activity, "rewarded-unit");
        idle();
        rewarded.showAd(activity);
        idle();
        // Showing the rewarded ad must add a second entry with the same value.
        assertEquals(List.of(PAID, PAID), Adjust.received.subList(1, Adjust.received.size()));
    }

    @Test
    public void rewardedAdLoadsOnceThenShowsWithReward() throws Exception {
        RewardedVideoAd rewarded = Launcher.rewardedVideoAd(activity);
        rewarded.loadAd(activity, "rewarded-unit");
        assertTrue(rewarded.isLoading());
        // A second load while the first is pending, and a third once the ad is ready, must send no
        // new request: the log holds one request line and one loaded line.
        rewarded.loadAd(activity, "rewarded-unit");
        idle();
        assertTrue(rewarded.isReady());
        assertTrue(rewarded.isLoadingAdSucceeded());
        rewarded.loadAd(activity, "rewarded-unit");
        assertEquals(List.of("request for rewarded-unit", "loaded"), logs("RewardedAd"));

        rewarded.showAd(activity);
        idle();

        assertTrue(rewarded.isRewarded());
        assertTrue(rewarded.isShowingAdSucceeded());
        // After a successful show the ad is no longer ready, so another load is needed before it
        // can be shown again.
        assertFalse(rewarded.isReady());
    }

    @Test
    public void rewardedAdFailuresKeepTheirCodes() throws Exception {
        RewardedVideoAd rewarded = Launcher.rewardedVideoAd(activity);
        // An empty unit id makes the load fail with code 1; showing the ad that never loaded then
        // fails with code 0 and grants no reward.
        rewarded.loadAd(activity, "");
        idle();
        assertFalse(rewarded.isLoading());
        assertFalse(rewarded.isLoadingAdSucceeded());
        assertEquals(1, rewarded.getLastErrorCodeForLoadingAd());

        rewarded.showAd(activity);
        idle();
        assertFalse(rewarded.isShowingAdSucceeded());
        assertEquals(0, rewarded.getLastErrorCodeForShowingAd());
        assertFalse(rewarded.isRewarded());
    }
}
