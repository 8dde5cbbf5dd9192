package com.smartadserver.android.videolibrary.error;

/**
 * A whole ad break (pre-, mid- or post-roll) failed.
 */
public class SASAdBreakError extends SASAdError {

    private final String sequenceType;

    public SASAdBreakError(String sequenceType, String message) {
        super(message);
        this.sequenceType = sequenceType;
    }
}
