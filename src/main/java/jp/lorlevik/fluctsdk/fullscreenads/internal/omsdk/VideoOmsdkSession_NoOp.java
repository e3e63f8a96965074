/*
 * Implements every IVideoOmsdkSession method with an empty body, so calls can come in any order,
 * state is never tracked, nothing is reported to Open Measurement, and no method throws, unlike
 * VideoOmsdkSessionImpl's checks.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.omsdk;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * {@link VideoOmsdkSessionImpl}の代わりに使用される、何もしない実装。
 */
public class VideoOmsdkSession_NoOp implements IVideoOmsdkSession {
    /**
     * Can be called any number of times. The real implementation allows only one call.
     */
    @Override
    public void start() { }

    @Override
    public void registerAdView(View adView) { }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose obstructionPurpose) { }

    @Override
    public void finish() { }

    /**
     * Sends no verification-not-executed tracking events.
     */
    @Override
    public void finishWithLoadError() { }

    @Override
    public void notifyLoaded(boolean isSkippable) { }

    @Override
    public void notifyImpressionOccurred() { }

    @Override
    public void notifyClickthroughInteraction() { }

    /**
     * The volume argument is ignored.
     */
    @Override
    public void notifyPlayerStarted(float videoPlayerVolume) { }

    @Override
    public void notifyPlayerFirstQuartile() { }

    @Override
    public void notifyPlayerMidpoint() { }

    @Override
    public void notifyPlayerThirdQuartile() { }

    @Override
    public void notifyPlayerComplete() { }

    @Override
    public void notifyPlayerPauseByUserInteraction() { }

    @Override
    public void notifyPlayerResumeByUserInteraction() { }

    @Override
    public void notifyPlayerMute() { }

    @Override
    public void notifyPlayerUnmute() { }

    @Override
    public void notifyPlayerSkipped() { }

    @Override
    public void notifyPlayerEnterFullscreen() { }

    @Override
    public void notifyPlayerExitFullscreen() { }

    /**
     * Both raiseError overloads ignore their arguments, so nothing is formatted or reported.
     */
    @Override
    public void raiseError(@NonNull ErrorType errorType, @NonNull ErrorContainer messageProps) { }

    @Override
    public void raiseError(@NonNull ErrorType errorType, @NonNull String message) { }
}
