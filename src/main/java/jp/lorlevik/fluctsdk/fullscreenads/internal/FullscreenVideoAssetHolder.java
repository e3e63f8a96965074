/*
 * Keeps prepared fullscreen video ad data in one shared holder, so that the code that loads an ad
 * can pass it to the code that shows it. put wraps the VAST ad, cached video URI, targeting,
 * advertising info, media file, PKV, skip flag, OM session and event tracker in a Container,
 * stored under a key built from a caller key and a request id. getAndDelete returns that Container
 * and removes it, so each stored entry can be taken out once. getInstance creates the shared
 * instance on its first call.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.fullscreenads.internal.omsdk.IVideoOmsdkSession;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

/**
 * 動画キャッシュ・広告トラッキングのデータを受け渡すクラス。
 */
public class FullscreenVideoAssetHolder {
    /**
     * Keys come from generateKey. A second put with the same key and requestId replaces the
     * earlier Container.
     */
    private final Map<String, Container> map = new HashMap<>();
    private static FullscreenVideoAssetHolder instance;

    /**
     * Package-private, so code in this package can still create instances apart from the one
     * getInstance returns.
     */
    FullscreenVideoAssetHolder() { }

    public static FullscreenVideoAssetHolder getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (instance == null) {
            instance = new FullscreenVideoAssetHolder();
        }
        return instance;
    }

    public void put(
            @NonNull String key,
            @NonNull String requestId,
            @NonNull VastAd vastAd,
            @NonNull String cachedVideoUri,
            @NonNull LorlevikAdRequestTargeting targeting,
            @NonNull AdvertisingInfo advertisingInfo,
            @NonNull VastMediaFile videoForFullscreenAds,
            @NonNull PKV pkv,
            boolean isSkippable,
            @NonNull IVideoOmsdkSession omSession,
            @NonNull AdEventTracker adEventTracker) {
        // The composite key lets one caller key hold several requests side by side, for example
        // key "abc" with requestIds "1" and "2" gives "abc_1" and "abc_2".
        map.put(generateKey(key, requestId), new Container(
                vastAd, cachedVideoUri, targeting, advertisingInfo, videoForFullscreenAds, pkv,
                isSkippable, omSession, adEventTracker));
    }

    /**
     * Joins the two parts with an underscore, so key "abc" and requestId "123" become "abc_123".
     */
    private String generateKey(@NonNull String key, @NonNull String requestId) {
        return key + "_" + requestId;
    }

    /**
     * Returns null when nothing was stored under this pair or it was already taken. The entry is
     * removed in both cases, so a second call with the same pair returns null.
     */
    @Nullable
    public Container getAndDelete(@NonNull String key, @NonNull String requestId) {
        final String mapKey = generateKey(key, requestId);
        final Container container = map.get(mapKey);
        // Removing right after the read makes the Container single-use. Removing an absent key
        // does nothing.
        map.remove(mapKey);
        return container;
    }

    /**
     * Immutable bundle holding exactly the values one put call received. Each getter returns its
     * field unchanged.
     */
    static class Container {
        private final VastAd vastAd;
        private final String cachedVideoUri;

        private final LorlevikAdRequestTargeting targeting;
        private final AdvertisingInfo adInfo;
        private final VastMediaFile vastMediaFile;
        private final PKV pkv;
        private final boolean isSkippable;
        private final IVideoOmsdkSession omSession;
        private final AdEventTracker adEventTracker;

        public Container(@NonNull VastAd vastAd,
                         @NonNull String cachedVideoUri,
                         @NonNull LorlevikAdRequestTargeting targeting,
                         @NonNull AdvertisingInfo adInfo,
                         @NonNull VastMediaFile vastMediaFile,
                         @NonNull PKV pkv,
                         boolean isSkippable,
                         @NonNull IVideoOmsdkSession omSession,
                         @NonNull AdEventTracker adEventTracker) {
            this.vastAd = vastAd;
            this.cachedVideoUri = cachedVideoUri;

            this.targeting = targeting;
            this.adInfo = adInfo;
            this.vastMediaFile = vastMediaFile;
            this.pkv = pkv;
            this.isSkippable = isSkippable;
            this.omSession = omSession;
            this.adEventTracker = adEventTracker;
        }

        public VastAd getVastAd() {
            return vastAd;
        }

        public String getCachedVideoUri() {
            return cachedVideoUri;
        }

        public LorlevikAdRequestTargeting getTargeting() {
            return targeting;
        }

        public AdvertisingInfo getAdInfo() {
            return adInfo;
        }

        public VastMediaFile getVastMediaFile() {
            return vastMediaFile;
        }

        public PKV getPkv() {
            return pkv;
        }

        public boolean isSkippable() {
            return isSkippable;
        }

        public IVideoOmsdkSession getOmSession() {
            return omSession;
        }

        @NonNull
        public AdEventTracker getAdEventTracker() {
            return adEventTracker;
        }
    }
}
