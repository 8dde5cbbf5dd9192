package com.smartadserver.android.videolibrary.error;

/**
 * The HTML ad player could not be reached or initialised.
 */
public class SASAdPlayerError extends SASAdError {

    public SASAdPlayerError(String message) {
        super(message);
    }
}
