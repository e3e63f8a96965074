/*
 * Drives an Open Measurement (OM SDK) session for one fullscreen VAST video ad and turns player
 * and user events into OM ad and media events. start builds a VIDEO configuration with native
 * owners. It creates the AdSession from the context that the native session wrapper provides,
 * stores the session with its AdEvents, MediaEvents, duration and skip offset in State.Started,
 * and then starts the session. Every notify, register, add and raiseError call reads that Started
 * state and throws IllegalStateException in any other state. They therefore work only between
 * start and finish. finish always leaves the object Destroyed. All OM object creation goes through
 * IDependencies.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.omsdk;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.AdSessionConfiguration;
import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.CreativeType;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.ImpressionType;
import com.iab.omid.library.fluctjp.adsession.Owner;
import com.iab.omid.library.fluctjp.adsession.media.InteractionType;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;
import com.iab.omid.library.fluctjp.adsession.media.PlayerState;
import com.iab.omid.library.fluctjp.adsession.media.Position;
import com.iab.omid.library.fluctjp.adsession.media.VastProperties;

import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class VideoOmsdkSessionImpl implements IVideoOmsdkSession {

    private static final String TAG = "VideoOmsdkSession";

    /**
     * Read only in start, for the creative's duration and skip offset.
     */
    private final VastAd vastAd;

    /**
     * Supplies the AdSessionContext in start and the verification-not-executed event list stored
     * in Started.
     */
    private final LorlevikOpenMeasurement.NativeAdSession lorlevikSession;
    private final IDependencies deps;
    private final LogWriter log;
    /**
     * Used only by finishWithLoadError to send tracking events.
     */
    private final AdEventTracker tracker;

    /**
     * Package-private and mutable. Transitions are ReadyToStart to Started in start and any state
     * to Destroyed in finish. Destroyed never returns to ReadyToStart, so start after finish
     * throws.
     */
    State state = new State.ReadyToStart();

    /**
     * Seam over the static OM SDK factory methods so they can be replaced. The four-argument
     * constructor forwards each method straight to the SDK.
     */
    interface IDependencies {
        AdSessionConfiguration createAdConfig(CreativeType creativeType,
                                              ImpressionType impressionType,
                                              Owner impressionOwner,
                                              Owner videoEventsOwner,
                                              boolean isolateVerificationScripts);

        /**
         * start does not catch this exception. If it is thrown, it reaches the caller with state
         * still ReadyToStart.
         */
        AdSession createAdSession(AdSessionConfiguration config,
                                  AdSessionContext adSessionContext) throws IllegalArgumentException;

        AdEvents createAdEvents(AdSession adSession);

        MediaEvents createMediaEvents(AdSession adSession);

        VastProperties createVastPropsSkippable(float skipOffset,
                                                boolean isAutoPlay,
                                                Position position);

        VastProperties createVastPropsNonSkippable(boolean isAutoPlay,
                                                   Position position);
    }

    /**
     * Uses the default dependencies, which call the static OM SDK factory methods directly.
     */
    VideoOmsdkSessionImpl(@NonNull final VastAd vastAd,
                          @NonNull final LorlevikOpenMeasurement.NativeAdSession session,
                          @NonNull final LogWriter log,
                          @NonNull final AdEventTracker tracker) {
        this(vastAd, session, log, tracker, new IDependencies() {
            @Override
            public AdSessionConfiguration createAdConfig(CreativeType creativeType,
                                                         ImpressionType impressionType,
                                                         Owner impressionOwner,
                                                         Owner videoEventsOwner,
                                                         boolean isolateVerificationScripts) {
                return AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType,
                        impressionType,
                        impressionOwner,
                        videoEventsOwner,
                        isolateVerificationScripts);
            }

            @Override
            public AdSession createAdSession(AdSessionConfiguration config,
                                             AdSessionContext adSessionContext)
                    throws IllegalArgumentException {
                return AdSession.createAdSession(config, adSessionContext);
            }

            @Override
            public AdEvents createAdEvents(AdSession adSession) {
                return AdEvents.createAdEvents(adSession);
            }

            @Override
            public MediaEvents createMediaEvents(AdSession adSession) {
                return MediaEvents.createMediaEvents(adSession);
            }

            @Override
            public VastProperties createVastPropsSkippable(float skipOffset,
                                                           boolean isAutoPlay,
                                                           Position position) {
                return VastProperties.createVastPropertiesForSkippableMedia(
                        skipOffset, isAutoPlay, position);
            }

            @Override
            public VastProperties createVastPropsNonSkippable(boolean isAutoPlay,
                                                              Position position) {
                return VastProperties.createVastPropertiesForNonSkippableMedia(isAutoPlay, position);
            }
        });
    }

    VideoOmsdkSessionImpl(
            @NonNull final VastAd vastAd,
            @NonNull final LorlevikOpenMeasurement.NativeAdSession session,
            @NonNull final LogWriter log,
            @NonNull final AdEventTracker tracker,
            final IDependencies dependencies) {
        this.vastAd = vastAd;
        this.lorlevikSession = session;
        this.log = log;
        this.tracker = tracker;
        this.deps = dependencies;
    }

    @Override
    public void start() {
        // Only a fresh object passes this check. A second start or a start after finish throws.
        if (!(state instanceof State.ReadyToStart)) {
            throw new IllegalStateException("Already started.");
        }

        // 動画広告には原則VIDEOで生成
        final AdSessionConfiguration adConfig = deps.createAdConfig(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false);
        // The context comes from the native session wrapper, which ties this AdSession to that
        // wrapper's setup.
        final AdSessionContext adContext = lorlevikSession.getAdSessionContext();

        final AdSession adSession = deps.createAdSession(adConfig, adContext);
        // State becomes Started before adSession.start(). If start() throws, finish can still
        // reach the session and finish it. Duration and skip offset go through floatValue, so
        // fractional seconds are kept.
        state = newStarted(
                adSession, lorlevikSession, deps,
                vastAd.creative.linear.duration.floatValue(),
                vastAd.creative.linear.skipoffset.floatValue());
        adSession.start();
    }

    /**
     * Creates AdEvents first and then MediaEvents from the new session, before start calls
     * adSession.start().
     */
    static State.Started newStarted(
            AdSession session,
            LorlevikOpenMeasurement.NativeAdSession nativeAdSession,
            IDependencies deps,
            float videoDuration,
            float videoSkippableOffset) {

        return newStarted(
                session,
                nativeAdSession,
                deps.createAdEvents(session),
                deps.createMediaEvents(session),
                videoDuration,
                videoSkippableOffset);
    }

    /**
     * Takes the native session's verification-not-executed list at this moment and stores it in
     * Started.
     */
    private static State.Started newStarted(
            AdSession session,
            LorlevikOpenMeasurement.NativeAdSession nativeAdSession,
            AdEvents adEvents,
            MediaEvents mediaEvents,
            float videoDuration,
            float videoSkippableOffset) {

        return new State.Started(
                session,
                nativeAdSession.getVerificationNotExecutedEvents(),
                adEvents,
                mediaEvents,
                videoDuration,
                videoSkippableOffset);
    }

    @Override
    public void notifyLoaded(boolean isSkippable) {
        // Both branches report autoplay as true and position STANDALONE. Only the skippable branch
        // passes the skip offset captured in start.
        final State.Started started = getStartedStateOrThrow();
        if (isSkippable) {
            notifyLoaded(deps.createVastPropsSkippable(
                    started.videoSkippableOffset, true, Position.STANDALONE));
        } else {
            notifyLoaded(deps.createVastPropsNonSkippable(true, Position.STANDALONE));
        }
    }

    /**
     * All load reports pass through here, so logging and the Started check happen in one place.
     */
    private void notifyLoaded(VastProperties vastProp) {
        log.debug(TAG, "notifyLoaded");

        getStartedStateOrThrow().omAdEvents.loaded(vastProp);
    }

    /**
     * 動画広告の上に表示されるviewをverificationに通知する。
     * <p>
     * 動画広告以外のviewは登録不要。
     * friendlyObstructionでは、viewabilityやsdk不正を無視するようverificationに通知できる。
     */
    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose obstructionPurpose) {
        // Passes null as the detailed reason, so only the view and its purpose are reported.
        getStartedStateOrThrow().omAdSession.addFriendlyObstruction(view, obstructionPurpose, null);
    }

    @Override
    public void notifyClickthroughInteraction() {
        log.debug(TAG, "notifyClickthroughInteraction");

        getStartedStateOrThrow().omMediaEvents.adUserInteraction(InteractionType.CLICK);
    }

    @Override
    public void notifyImpressionOccurred() {
        log.debug(TAG, "notifyImpressionOccurred");

        getStartedStateOrThrow().omAdEvents.impressionOccurred();
    }

    @Override
    public void registerAdView(View view) {
        getStartedStateOrThrow().omAdSession.registerAdView(view);
    }

    @Override
    public void notifyPlayerStarted(float videoPlayerVolume) {
        log.debug(TAG, "notifyPlayerStarted");

        final State.Started startedState = getStartedStateOrThrow();
        // Uses the duration captured at start together with the volume the player reports now.
        startedState.omMediaEvents.start(startedState.videoDuration, videoPlayerVolume);
    }

    @Override
    public void notifyPlayerFirstQuartile() {
        log.debug(TAG, "notifyPlayerFirstQuartile");

        getStartedStateOrThrow().omMediaEvents.firstQuartile();
    }

    @Override
    public void notifyPlayerMidpoint() {
        log.debug(TAG, "notifyPlayerMidpoint");

        getStartedStateOrThrow().omMediaEvents.midpoint();
    }

    @Override
    public void notifyPlayerThirdQuartile() {
        log.debug(TAG, "notifyPlayerThirdQuartile");

        getStartedStateOrThrow().omMediaEvents.thirdQuartile();
    }

    @Override
    public void notifyPlayerComplete() {
        log.debug(TAG, "notifyPlayerComplete");

        getStartedStateOrThrow().omMediaEvents.complete();
    }

    @Override
    public void notifyPlayerPauseByUserInteraction() {
        log.debug(TAG, "notifyPlayerPauseByUserInteraction");

        getStartedStateOrThrow().omMediaEvents.pause();
    }

    @Override
    public void notifyPlayerResumeByUserInteraction() {
        log.debug(TAG, "notifyPlayerResumeByUserInteraction");

        getStartedStateOrThrow().omMediaEvents.resume();
    }

    @Override
    public void notifyPlayerMute() {
        log.debug(TAG, "notifyPlayerMute");

        // Mute reports volume 0.
        getStartedStateOrThrow().omMediaEvents.volumeChange(0f);
    }

    @Override
    public void notifyPlayerUnmute() {
        log.debug(TAG, "notifyPlayerUnmute");

        // Unmute always reports full volume (1), whatever the player's real volume is.
        getStartedStateOrThrow().omMediaEvents.volumeChange(1f);
    }

    @Override
    public void notifyPlayerSkipped() {
        log.debug(TAG, "notifyPlayerSkipped");

        getStartedStateOrThrow().omMediaEvents.skipped();
    }

    @Override
    public void notifyPlayerEnterFullscreen() {
        log.debug(TAG, "notifyPlayerEnterFullscreen");

        final State.Started startedState = getStartedStateOrThrow();
        // Entering fullscreen reports EXPANDED and then FULLSCREEN. Exiting reports COLLAPSED and
        // then NORMAL. Keep each pair in this order.
        startedState.omMediaEvents.playerStateChange(PlayerState.EXPANDED);
        startedState.omMediaEvents.playerStateChange(PlayerState.FULLSCREEN);
    }

    @Override
    public void notifyPlayerExitFullscreen() {
        log.debug(TAG, "notifyPlayerExitFullscreen");

        final State.Started startedState = getStartedStateOrThrow();
        startedState.omMediaEvents.playerStateChange(PlayerState.COLLAPSED);
        startedState.omMediaEvents.playerStateChange(PlayerState.NORMAL);
    }

    @Override
    public void finish() {
        // The finally block sets Destroyed even when omAdSession.finish throws. A second call logs
        // "already finished" and does not throw.
        try {
            if (state instanceof State.Started) {
                log.debug(TAG, "Finishing session...");

                ((State.Started) state).omAdSession.finish();
            } else {
                log.debug(TAG, "Session already finished.");
            }
        } finally {
            state = new State.Destroyed();
        }
    }

    @Override
    public void finishWithLoadError() {
        log.debug(TAG, "Finish w/ ERROR_DURING_RESOURCE_LOAD.");

        // Builds the macro values for the tracking URLs: the basic macros plus the ad verification
        // reason ERROR_DURING_RESOURCE_LOAD.
        MacroKeyValue macroKeyValue = new MacroKeyValue();
        MacroKeyValue.mergeBasic(macroKeyValue);
        MacroKeyValue.mergeAdVerification(
                macroKeyValue,
                AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);

        // This read runs before finish. In any state other than Started it throws, so the session
        // is not finished and the state stays as it was.
        tracker.sendTrackingEvents(
                getStartedStateOrThrow().verificationNotExecutedEvents,
                macroKeyValue);
        finish();
    }

    @Override
    public void raiseError(@NonNull ErrorType errorType, @NonNull ErrorContainer errorContainer) {
        // Formats with Locale.ROOT so the code keeps ASCII digits whatever the device locale is.
        // For example, error code 100 with message "bad media" becomes "100: bad media".
        raiseError(
                errorType,
                String.format(
                        Locale.ROOT,
                        "%d: %s",
                        errorContainer.errorCode.value,
                        errorContainer.message));
    }

    @Override
    public void raiseError(@NonNull ErrorType errorType,
                           @NonNull String message) {
        log.debug(TAG, "Error raised.");

        getStartedStateOrThrow().omAdSession.error(errorType, message);
    }

    /**
     * The single state check behind every call that needs a live session.
     */
    private State.Started getStartedStateOrThrow() {
        if (state instanceof State.Started) {
            return (State.Started) state;
        }
        throw new IllegalStateException("Session not started.");
    }
}
