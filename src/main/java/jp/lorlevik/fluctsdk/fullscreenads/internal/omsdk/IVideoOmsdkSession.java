/*
 * Defines the contract for an Open Measurement verification session of one fullscreen video ad.
 * The contract has lifecycle calls (start, view registration, finish), playback and interaction
 * notifications, and error reporting. It also declares the states that an implementation moves
 * through: ReadyToStart before start, Started holding the OM session and event objects captured at
 * start, and Destroyed after finish. VideoOmsdkSessionImpl enforces this order and throws when a
 * call comes out of order. VideoOmsdkSession_NoOp accepts every call and does nothing.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.omsdk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * Video広告のAdVerificationセッションを管理するインターフェース。
 * @see VideoOmsdkSessionImpl
 */
public interface IVideoOmsdkSession {

    void start();

    void registerAdView(View adView);

    void addFriendlyObstruction(View view, FriendlyObstructionPurpose obstructionPurpose);

    void finish();

    /**
     * In the real implementation this sends the verification-not-executed tracking events and then
     * finishes. It needs a started session.
     */
    void finishWithLoadError();

    void notifyLoaded(boolean isSkippable);

    void notifyImpressionOccurred();

    void notifyClickthroughInteraction();

    /**
     * The volume comes from the caller. The duration is the one captured at start.
     */
    void notifyPlayerStarted(float videoPlayerVolume);

    void notifyPlayerFirstQuartile();

    void notifyPlayerMidpoint();

    void notifyPlayerThirdQuartile();

    void notifyPlayerComplete();

    void notifyPlayerPauseByUserInteraction();

    void notifyPlayerResumeByUserInteraction();

    void notifyPlayerMute();

    void notifyPlayerUnmute();

    void notifyPlayerSkipped();

    void notifyPlayerEnterFullscreen();

    void notifyPlayerExitFullscreen();

    /**
     * The implementation turns the container into a "code: message" string and passes it on to the
     * String overload.
     */
    void raiseError(@NonNull ErrorType errorType, @NonNull ErrorContainer errorContainer);

    void raiseError(@NonNull ErrorType errorType, @NonNull String message);

    interface Callback {
        void onInitializeResult(@Nullable Throwable t);
    }

    /**
     * State Design Pattern.
     */
    abstract class State {
        /**
         * The private constructor means only classes nested in State can extend it. ReadyToStart,
         * Started and Destroyed are therefore the complete set of states.
         */
        private State() { }

        static class ReadyToStart extends State { }

        /**
         * Captured once in start and reused by every later notification, so nothing here changes
         * after start.
         */
        static class Started extends State {
            final AdSession omAdSession;
            /**
             * Read from the native session when start runs. finishWithLoadError sends these events
             * as tracking requests.
             */
            final List<String> verificationNotExecutedEvents;

            final AdEvents omAdEvents;
            final MediaEvents omMediaEvents;
            /**
             * Taken from the VAST linear duration and passed to the OM media start event.
             */
            final float videoDuration;
            /**
             * Taken from the VAST linear skipoffset and reported when the ad is loaded as
             * skippable.
             */
            final float videoSkippableOffset;

            Started(AdSession omAdSession,
                    List<String> verificationNotExecutedEvents,
                    AdEvents omAdEvents,
                    MediaEvents omMediaEvents,
                    float videoDuration,
                    float videoSkippableOffset) {
                this.omAdSession = omAdSession;

                this.verificationNotExecutedEvents = verificationNotExecutedEvents;

                this.omAdEvents = omAdEvents;
                this.omMediaEvents = omMediaEvents;
                this.videoDuration = videoDuration;
                this.videoSkippableOffset = videoSkippableOffset;
            }
        }

        static class Destroyed extends State { }
    }
}
