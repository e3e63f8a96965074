/*
 * Declares the calls a VAST video player makes to report playback, view registration and errors to
 * a measurement session, plus a listener for state errors. It also defines the three states an
 * implementation moves through. Because SessionState's constructor is private, only the nested
 * ready, started and destroyed states can extend it. StartedState bundles the OM objects created
 * when a session starts.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * Session interface for VAST Video player
 */
public interface VideoSession {
    void notifyLoaded(boolean hasSkipButton);

    void notifyStarted(float volume);

    void notifyFirstQuartile();

    void notifyMidpoint();

    void notifyThirdQuartile();

    void notifyImpression();

    void notifyComplete();

    void notifySkipped();

    void notifyMute();

    void notifyPauseByUser();

    void notifyResourceLoadError();

    void notifyUnmute();

    void notifyClickthrough();

    void notifyEnterFullscreen();

    void notifyExitFullscreen();

    void registerAdView(View adView);

    void addFriendlyObstruction(View obstructionView, FriendlyObstructionPurpose obstructionType);

    void resumeByUser();

    void finishSession();

    void start();

    void reportError(ErrorType errorType, String message);

    void reportErrorContainer(ErrorType errorType, ErrorContainer errorContainer);

    void addListener(ErrorListener errorListener);

    void removeListener(ErrorListener errorListener);

    /**
     * In VideoOmsdkSession the reason passed here is the name of the state that rejected the call.
     */
    interface ErrorListener {
        void onError(String errorReason);
    }

    abstract class SessionState {
        /**
         * The initial state, and the only one from which start proceeds.
         */
        static class ReadyState extends SessionState {
            @Override
            public String toString() {
                return "ReadyToStart";
            }
        }

        /**
         * All fields are final and set once, so a started session's OM objects and timing never
         * change. duration and skipOffset come from the VAST linear creative.
         */
        static class StartedState extends SessionState {
            final AdSession session;
            /**
             * Sent only when a resource load error is reported while started.
             */
            final List<String> unexecutedVerificationEvents;
            final AdEvents adEvents;
            final MediaEvents mediaEvents;
            final float duration;
            final float skipOffset;

            StartedState(
                    AdSession session,
                    List<String> unexecutedVerificationEvents,
                    final AdEvents adEvents,
                    final MediaEvents mediaEvents,
                    final float duration,
                    final float skipOffset
            ) {
                this.session = session;
                this.unexecutedVerificationEvents = unexecutedVerificationEvents;
                this.adEvents = adEvents;
                this.mediaEvents = mediaEvents;
                this.duration = duration;
                this.skipOffset = skipOffset;
            }

            @Override
            public String toString() {
                return "Started";
            }
        }

        /**
         * A terminal state: no method in VideoOmsdkSession moves out of it.
         */
        static class DestroyedState extends SessionState {
            DestroyedState() {
            }

            @Override
            public String toString() {
                return "Destroyed";
            }
        }

        private SessionState() {
        }

        // #toString names the state in error reports
        @Override
        public abstract String toString();
    }
}
