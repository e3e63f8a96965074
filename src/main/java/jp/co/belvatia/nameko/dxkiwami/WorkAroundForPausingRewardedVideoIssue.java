package jp.co.belvatia.nameko.dxkiwami;

/**
 * Native hooks for pausing and resuming rewarded video playback.
 */

public class WorkAroundForPausingRewardedVideoIssue {

    /**
     * Calls throw UnsatisfiedLinkError unless the native library implementing these methods is
     * loaded first.
     */
    public static native void pauseRewardedVideo();

    public static native void resumeRewardedVideo();
}
