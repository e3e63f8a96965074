/*
 * Wraps one Google Mobile Ads rewarded ad so that callers can start a load, show the ad, and later
 * poll the results through synchronized getters. loadAd and showAd only set flags and post work to
 * the UI thread. The real outcomes arrive in SDK callbacks, which write back into the same fields,
 * so callers poll isLoading, isReady, isLoadingAdSucceeded, isShowingAdSucceeded and isRewarded
 * rather than reading a return value. A loaded ad is held until it is dismissed or fails to show,
 * and after that a new loadAd is needed. Each paid event from the loaded ad is forwarded to Adjust
 * as ad revenue.
 */
package jp.co.belvatia.bwglib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.ads.mediation.line.LineExtras;
import com.google.ads.mediation.line.LineMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedVideoAd
{
    private static final String TAG = "RewardedVideoAd";
    
    /**
     * Non-null only while a loaded ad is waiting to be shown; isReady reports exactly this. It is
     * cleared on dismissal, on a show failure, and on a show attempt made with no ad.
     */
    private RewardedAd rewardedAd;
    /**
     * Set before the load is posted and cleared in either load callback, so loadAd ignores further
     * calls while a request is in flight.
     */
    private boolean isLoading;
    /**
     * Cleared at the start of each showAd and set only when the SDK reports an earned reward. It
     * stays set after dismissal until the next showAd.
     */
    private boolean isRewarded;
    private boolean isLoadingAdSucceeded;
    /**
     * 0 after a reset or a successful load; otherwise the SDK error code of the last failed load.
     * Because 0 also means "not finished yet", read it together with isLoadingAdSucceeded and
     * isLoading.
     */
    private long lastErrorCodeForLoadingAd;
    private boolean isShowingAdSucceeded;
    /**
     * 0 after a reset, a dismissal, or a show attempt with no ad ready; otherwise the code from
     * onAdFailedToShowFullScreenContent.
     */
    private long lastErrorCodeForShowingAd;

    public synchronized boolean isReady()
    {
        return rewardedAd != null;
    }

    public synchronized void setRewardedAd(RewardedAd rewardedAd)
    {
        this.rewardedAd = rewardedAd;
    }

    public synchronized boolean isLoading()
    {
        return this.isLoading;
    }

    
    public synchronized void setLoading(boolean isLoading)
    {
        this.isLoading = isLoading;
    }
    
    
    public synchronized boolean isRewarded()
    {
        return this.isRewarded;
    }

    
    public synchronized void setRewarded(boolean isRewarded)
    {
        this.isRewarded = isRewarded;
    }
    
    public synchronized boolean isLoadingAdSucceeded()
    {
        return isLoadingAdSucceeded;
    }

    public synchronized void setLoadingAdSucceeded(boolean isLoadingAdSucceeded)
    {
        this.isLoadingAdSucceeded = isLoadingAdSucceeded;
    }

    public synchronized long getLastErrorCodeForLoadingAd()
    {
        return lastErrorCodeForLoadingAd;
    }

    public synchronized void setLastErrorCodeForLoadingAd(long lastErrorCodeForLoadingAd)
    {
        this.lastErrorCodeForLoadingAd = lastErrorCodeForLoadingAd;
    }

    public synchronized boolean isShowingAdSucceeded()
    {
        return isShowingAdSucceeded;
    }

    /**
     * Run at the start of loadAd so a poller sees false and 0 until the new callback arrives,
     * instead of the previous attempt's result.
     */
    public synchronized void resetLastResultForLoadingAd()
    {
        setLoadingAdSucceeded(false);
        setLastErrorCodeForLoadingAd(0);
    }
    
    public synchronized void setShowingAdSucceeded(boolean isShowingAdSucceeded)
    {
        this.isShowingAdSucceeded = isShowingAdSucceeded;
    }

    public synchronized long getLastErrorCodeForShowingAd()
    {
        return lastErrorCodeForShowingAd;
    }

    public synchronized void setLastErrorCodeForShowingAd(long lastErrorCodeForShowingAd)
    {
        this.lastErrorCodeForShowingAd = lastErrorCodeForShowingAd;
    }
    
    /**
     * Run at the start of showAd for the same reason as the load reset: results from an earlier
     * show must not be read as this one's.
     */
    public synchronized void resetLastResultForShowingAd()
    {
        setShowingAdSucceeded(false);
        setLastErrorCodeForShowingAd(0);
    }

    /**
     * Does nothing while an ad is held or a request is in progress, so repeated calls do not queue
     * extra requests. The flags are set on the caller's thread before posting, so isLoading reads
     * true at once, even though the request only starts later on the UI thread.
     */
    public void loadAd(final Activity activity, final String adUnitId)
    {
        if (!isReady() && !isLoading()) {
            setLoading(true);
            resetLastResultForLoadingAd();

            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Network extras registered under LineMediationAdapter's class are delivered
                    // only to that mediation adapter with this request.
                    Bundle extras = new LineExtras(true).build();
                    AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(LineMediationAdapter.class, extras)
                        .build();
                    
                    RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback()
                    {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd)
                        {
                            Log.d(TAG, "onAdLoaded");
                            // The ad is stored before isLoading is cleared, so once isLoading
                            // reads false after a success, isReady already reads true.
                            setRewardedAd(rewardedAd);
                            setLoading(false);
                            setLoadingAdSucceeded(true);
                            setLastErrorCodeForLoadingAd(0);

                            RewardedVideoAd.this.rewardedAd.setOnPaidEventListener(new OnPaidEventListener()
                            {
                                @Override
                                public void onPaidEvent(AdValue adValue)
                                {
                                    AdapterResponseInfo loadedAdapterResponseInfo = RewardedVideoAd.this.rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
                                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");

                                    // AdValue reports revenue in micros, and dividing by
                                    // 1,000,000.0 gives currency units; for example, 2,500 micros
                                    // becomes 0.0025 in the given currency code.
                                    adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());

                                    // Records the source name of the adapter that actually served
                                    // the ad, so mediated revenue is attributed to that source.
                                    adRevenue.setAdRevenueNetwork(loadedAdapterResponseInfo.getAdSourceName());
                                    
                                    Adjust.trackAdRevenue(adRevenue);
                                }
                            });
                        }
                        
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError)
                        {
                            Log.d(TAG, "onAdFailedToLoad: " + adError.getMessage());
                            // On failure the ad is dropped and the SDK error code is kept for
                            // polling. Clearing isLoading lets the next loadAd retry.
                            setRewardedAd(null);
                            setLoading(false);
                            setLoadingAdSucceeded(false);
                            setLastErrorCodeForLoadingAd(adError.getCode());
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears the last show result and the reward flag on the caller's thread first. With an ad
     * ready, the show runs on the UI thread and callbacks fill in the outcome later; with none,
     * the failure is recorded immediately.
     */
    public void showAd(final Activity activity)
    {
        resetLastResultForShowingAd();
        setRewarded(false);
        
        if (isReady()) {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The callback is attached before show so that dismissal and show-failure
                    // events for this ad are caught.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdShowedFullScreenContent()
                        {
                            Log.d(TAG, "onAdShowedFullScreenContent");
                        }
                        
                        @Override
                        public void onAdDismissedFullScreenContent()
                        {
                            Log.d(TAG, "onAdDismissedFullScreenContent");
                            // A dismissal counts as a successful show. The ad is discarded, so
                            // isReady turns false and the next loadAd requests a fresh one.
                            setRewardedAd(null);
                            setShowingAdSucceeded(true);
                            setLastErrorCodeForShowingAd(0);
                        }
                        
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                            Log.d(TAG, "onAdFailedToShowFullScreenContent");
                            setRewardedAd(null);
                            setShowingAdSucceeded(false);
                            setLastErrorCodeForShowingAd(adError.getCode());
                        }
                    });

                    // Earning the reward and dismissing the ad arrive as separate callbacks, so
                    // isRewarded and isShowingAdSucceeded are set independently of each other.
                    rewardedAd.show(activity, new OnUserEarnedRewardListener()
                    {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                        {
                            Log.d(TAG, "onUserEarnedReward: The user earned the reward.");
                            setRewarded(true);
                        }
                    });
                }
            });
        } else {
            // With no ad, the show fails at once with error code 0, the same value a success
            // leaves, so callers must check isShowingAdSucceeded rather than the code.
            setRewardedAd(null);
            setShowingAdSucceeded(false);
            setLastErrorCodeForShowingAd(0);
        }
    }
}
