package com.smartadserver.android.videolibrary.error;

/**
 * An error of the video ad player, sent to SASVideoView.OnAdErrorListener. The message describes
 * it and the subclass tells its kind.
 */
public class SASAdError extends Exception {

    public SASAdError(String message) {
        super(message);
    }
}
