/*
 * Reports one VAST video ad's playback to the Open Measurement SDK, translating the player's
 * VideoSession calls into OM ad session, ad event and media event calls. The state moves from
 * ready to started in start and to destroyed in finishSession. Every state-dependent call goes
 * through dispatchToStartedState, so it reaches the OM SDK only while started; otherwise it
 * becomes a generic error that is logged and passed to each ErrorListener. All OM objects are
 * built through a SessionFactory, which the five-argument constructor lets callers supply.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class VideoOmsdkSession implements VideoSession {
    /**
     * Supplies the linear creative's duration and skip offset, which are read once in start.
     */
    private final VastAd vastAd;
    /**
     * Provides the OM session context and the verification events that are sent on a resource load
     * error.
     */
    private final LorlevikOpenMeasurement.NativeAdSession nativeAdSession;

    private final LogWriter logWriter;

    /**
     * Sends the verification events with their macros when resources fail to load.
     */
    private final AdEventTracker eventTracker;

    private final SessionFactory sessionFactory;
    /**
     * Each listener receives the current state's name whenever a call arrives in a state that
     * cannot handle it.
     */
    private final List<ErrorListener> listeners = new ArrayList<>();

    /**
     * Starts as ReadyState; start moves it to StartedState once, and finishSession moves it to
     * DestroyedState, which no method leaves.
     */
    SessionState state = new SessionState.ReadyState();

    /**
     * Supplies a factory that calls the OM SDK's static create methods directly.
     */
    VideoOmsdkSession(
            final VastAd vastAd,
            final LorlevikOpenMeasurement.NativeAdSession nativeAdSession,
            final LogWriter logWriter,
            final AdEventTracker eventTracker
    ) {
        this(
                vastAd,
                nativeAdSession,
                logWriter,
                eventTracker,
                new SessionFactory() {
                    public AdSessionConfiguration createSessionConfiguration(
                            CreativeType creativeType,
                            ImpressionType impressionType,
                            Owner impressionOwner,
                            Owner videoEventsOwner,
                            boolean isolateVerificationScripts
                    ) {
                        return AdSessionConfiguration.createAdSessionConfiguration(
                                creativeType, impressionType, impressionOwner, videoEventsOwner, isolateVerificationScripts
                        );
                    }

                    public AdEvents createAdEvents(AdSession session) {
                        return AdEvents.createAdEvents(session);
                    }

                    public AdSession createSession(AdSessionConfiguration adSessionConfig, AdSessionContext adSessionContext) {
                        return AdSession.createAdSession(adSessionConfig, adSessionContext);
                    }

                    public MediaEvents createMediaEvents(AdSession adSession) {
                        return MediaEvents.createMediaEvents(adSession);
                    }

                    public VastProperties createSkippableVastProperties(float skipOffset, boolean autoplay, Position position) {
                        return VastProperties.createVastPropertiesForSkippableMedia(skipOffset, autoplay, position);
                    }

                    public VastProperties createNonSkippableVastProperties(boolean autoplay, Position position) {
                        return VastProperties.createVastPropertiesForNonSkippableMedia(autoplay, position);
                    }
                }
        );
    }

    /**
     * Works only from ReadyState; a second call, or a call after finishSession, reports a generic
     * error instead of opening another session. The resulting StartedState keeps the creative's
     * duration and skip offset, which notifyStarted and notifyLoaded use later.
     */
    @Override
    public void start() {
        if (!(state instanceof SessionState.ReadyState)) {
            reportGenericError();
            return;
        }

        final AdSessionConfiguration config = sessionFactory.createSessionConfiguration(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false
        );
        final AdSession adSession = sessionFactory.createSession(config, nativeAdSession.getAdSessionContext());
        state = createStartedState(
                adSession,
                nativeAdSession,
                sessionFactory.createAdEvents(adSession),
                sessionFactory.createMediaEvents(adSession),
                vastAd.creative.linear.duration,
                vastAd.creative.linear.skipoffset
        );

        adSession.start();
    }

    VideoOmsdkSession(
            final VastAd vastAd,
            final LorlevikOpenMeasurement.NativeAdSession nativeAdSession,
            final LogWriter logWriter,
            final AdEventTracker eventTracker,
            final SessionFactory sessionFactory
    ) {
        this.vastAd = vastAd;
        this.nativeAdSession = nativeAdSession;
        this.logWriter = logWriter;
        this.eventTracker = eventTracker;
        this.sessionFactory = sessionFactory;
    }

    /**
     * Reports the current state name as a GENERIC error and then passes it to each listener.
     * Outside the started state, reportError can only log it, because no OM session exists to
     * receive it.
     */
    private void reportGenericError() {
        reportError(ErrorType.GENERIC, state.toString());
        for (int i = 0; i < listeners.size(); i++) {
            ErrorListener listener = listeners.get(i);
            listener.onError(state.toString());
        }
    }

    /**
     * Work that may run only with a StartedState in hand; dispatchToStartedState decides whether
     * it runs.
     */
    private interface StateAction {
        void perform(SessionState.StartedState state);
    }

    /**
     * Reads the verification-not-executed events from the native session at start and keeps them
     * in the state for a later resource load error.
     */
    private static SessionState.StartedState createStartedState(
            AdSession adSession,
            LorlevikOpenMeasurement.NativeAdSession nativeAdSession,
            AdEvents adEvent,
            MediaEvents mediaEvents,
            float duration,
            float skipOffset) {
        return new SessionState.StartedState(
                adSession,
                nativeAdSession.getVerificationNotExecutedEvents(),
                adEvent,
                mediaEvents,
                duration,
                skipOffset
        );
    }

    /**
     * Every OM object the session uses is created through these methods.
     */
    interface SessionFactory {
        AdSessionConfiguration createSessionConfiguration(
                CreativeType creativeType,
                ImpressionType impressionType,
                Owner impressionOwner,
                Owner videoEventsOwner,
                boolean isolateVerificationScripts
        );

        AdEvents createAdEvents(AdSession session);

        AdSession createSession(AdSessionConfiguration adSessionConfig, AdSessionContext adSessionContext);

        MediaEvents createMediaEvents(AdSession adSession);

        VastProperties createSkippableVastProperties(float skipOffset, boolean autoplay, Position position);

        VastProperties createNonSkippableVastProperties(boolean autoplay, Position position);
    }

    /**
     * With a skip button, the properties are skippable at the creative's skip offset; otherwise
     * they are non-skippable. Both variants are autoplay and standalone. dispatchLoaded checks the
     * state again before sending loaded.
     */
    @Override
    public void notifyLoaded(final boolean hasSkipButton) {
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                final VastProperties properties;
                if (hasSkipButton) {
                    properties = sessionFactory.createSkippableVastProperties(state.skipOffset, true, Position.STANDALONE);
                } else {
                    properties = sessionFactory.createNonSkippableVastProperties(true, Position.STANDALONE);
                }
                VideoOmsdkSession.this.dispatchLoaded(properties);
            }
        });
    }

    private void dispatchLoaded(final VastProperties properties) {
        logWriter.debug("VideoOmsdkSession", "notifyLoaded");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.adEvents.loaded(properties);
            }
        });
    }

    /**
     * Sends the duration captured at start together with the player's current volume.
     */
    @Override
    public void notifyStarted(final float volume) {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerStarted");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.start(state.duration, volume);
            }
        });
    }

    @Override
    public void notifyFirstQuartile() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerFirstQuartile");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.firstQuartile();
            }
        });
    }

    @Override
    public void notifyMidpoint() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerMidpoint");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.midpoint();
            }
        });
    }

    @Override
    public void notifyThirdQuartile() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerThirdQuartile");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.thirdQuartile();
            }
        });
    }

    @Override
    public void registerAdView(final View adView) {
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(SessionState.StartedState state) {
                state.session.registerAdView(adView);
            }
        });
    }

    @Override
    public void addFriendlyObstruction(final View obstructionView, final FriendlyObstructionPurpose obstructionType) {
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(SessionState.StartedState state) {
                state.session.addFriendlyObstruction(obstructionView, obstructionType, null);
            }
        });
    }

    @Override
    public void notifyImpression() {
        logWriter.debug("VideoOmsdkSession", "notifyImpressionOccurred");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.adEvents.impressionOccurred();
            }
        });
    }

    @Override
    public void notifyComplete() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerComplete");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.complete();
            }
        });
    }

    @Override
    public void notifySkipped() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerSkipped");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.skipped();
            }
        });
    }

    /**
     * Mute and unmute report fixed volumes of 0 and 1, whatever volume the player had before.
     */
    @Override
    public void notifyMute() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerMute");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.volumeChange(0f);
            }
        });
    }

    @Override
    public void notifyUnmute() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerUnmute");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.volumeChange(1f);
            }
        });
    }

    @Override
    public void resumeByUser() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerResumeByUserInteraction");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.resume();
            }
        });
    }

    @Override
    public void notifyPauseByUser() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerPauseByUserInteraction");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.pause();
            }
        });
    }

    /**
     * Macros are built before the state check: basic macros plus the ERROR_DURING_RESOURCE_LOAD
     * reason. In the started state, the unexecuted verification events are sent with these macros
     * and the session is finished; in any other state, nothing is sent and a generic error is
     * reported.
     */
    @Override
    public void notifyResourceLoadError() {
        logWriter.debug("VideoOmsdkSession", "Finish w/ ERROR_DURING_RESOURCE_LOAD.");
        final MacroKeyValue macros = new MacroKeyValue();
        MacroKeyValue.mergeBasic(macros);
        MacroKeyValue.mergeAdVerification(macros, AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                eventTracker.sendTrackingEvents(state.unexecutedVerificationEvents, macros);
                // Finishing here moves the state to destroyed, so every later notify call reports
                // a generic error.
                VideoOmsdkSession.this.finishSession();
            }
        });
    }

    @Override
    public void notifyClickthrough() {
        logWriter.debug("VideoOmsdkSession", "notifyClickthroughInteraction");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                state.mediaEvents.adUserInteraction(InteractionType.CLICK);
            }
        });
    }

    @Override
    public void notifyEnterFullscreen() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerEnterFullscreen");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                // Entering fullscreen reports EXPANDED then FULLSCREEN. Exiting mirrors this with
                // COLLAPSED then NORMAL.
                state.mediaEvents.playerStateChange(PlayerState.EXPANDED);
                state.mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
            }
        });
    }

    @Override
    public void notifyExitFullscreen() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerExitFullscreen");
        dispatchToStartedState(new StateAction() {
            @Override
            public void perform(final SessionState.StartedState state) {
                // Exiting fullscreen reverses notifyEnterFullscreen's two steps in the opposite
                // order.
                state.mediaEvents.playerStateChange(PlayerState.COLLAPSED);
                state.mediaEvents.playerStateChange(PlayerState.NORMAL);
            }
        });
    }

    /**
     * May be called in any state. It finishes the OM session only when started, and the finally
     * block sets DestroyedState even if session.finish throws, so a later call never finishes the
     * same session twice.
     */
    @Override
    public void finishSession() {
        try {
            if (state instanceof SessionState.StartedState) {
                logWriter.debug("VideoOmsdkSession", "Finishing session...");
                SessionState.StartedState state = (SessionState.StartedState) this.state;
                state.session.finish();
            } else {
                logWriter.debug("VideoOmsdkSession", "Session already finished.");
            }
        } finally {
            state = new SessionState.DestroyedState();
        }
    }

    /**
     * Passes the error to the OM session only while started; in any other state it logs at error
     * level with an "[AdSession not defined]" prefix instead.
     */
    @Override
    public void reportError(ErrorType errorType, String message) {
        logWriter.debug("VideoOmsdkSession", "Error raised.");
        final AdSession adSession = state instanceof SessionState.StartedState ? ((SessionState.StartedState) state).session : null;
        if (adSession != null) {
            adSession.error(errorType, message);
            logWriter.warn("VideoOmsdkSession", String.format(Locale.ROOT, "%s: %s", errorType.toString(), message));
        } else {
            logWriter.error("VideoOmsdkSession", String.format(Locale.ROOT, "[AdSession not defined] %s: %s", errorType.toString(), message));
        }
    }

    @Override
    public void reportErrorContainer(ErrorType errorType, ErrorContainer errorContainer) {
        // Formats the code and then the message; for example, code 7 with message "timeout"
        // becomes "7: timeout".
        String message = String.format(Locale.ROOT, "%d: %s", errorContainer.errorCode.value, errorContainer.message);
        reportError(errorType, message);
    }

    /**
     * Single guard for every state-dependent call. The action runs with the current StartedState;
     * any other state becomes a generic error naming that state, such as "Destroyed" after
     * finishSession.
     */
    private void dispatchToStartedState(StateAction action) {
        if (state instanceof SessionState.StartedState) {
            action.perform((SessionState.StartedState) state);
        } else {
            reportGenericError();
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per error, and removeListener
     * drops only one occurrence.
     */
    @Override
    public void addListener(ErrorListener errorListener) {
        listeners.add(errorListener);
    }

    @Override
    public void removeListener(ErrorListener errorListener) {
        listeners.remove(errorListener);
    }

}
