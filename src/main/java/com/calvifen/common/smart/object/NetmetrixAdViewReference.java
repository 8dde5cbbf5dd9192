package com.calvifen.common.smart.object;

/**
 * This class is an SmartAdViewReference made for Netmetrix ads.
 */
public class NetmetrixAdViewReference extends SmartAdViewReference {

    /**
     * As this class is merely a fake SmartAdViewReference, set the adView to null and the formatId
     * to -1
     */
    public NetmetrixAdViewReference() {
        // No view and a format id of -1; the loading state still starts as WAITING.
        super(null, -1);
    }

}
