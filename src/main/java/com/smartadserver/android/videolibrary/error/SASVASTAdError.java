package com.smartadserver.android.videolibrary.error;

/**
 * A VAST error reported by the ad player for one ad of a break.
 */
public class SASVASTAdError extends SASAdError {

    private final String sequenceType;
    private final String breakId;
    private final int vastErrorCode;

    public SASVASTAdError(String sequenceType, String breakId, int vastErrorCode, String message) {
        super(message);
        this.sequenceType = sequenceType;
        this.breakId = breakId;
        this.vastErrorCode = vastErrorCode;
    }
}
