package com.calvifen.common.smart.object;

/**
 * States used by SmartAdViewReference to describe the loading state.
 */
public enum SmartLoadingState {
	/**
	 * The ad can now be loaded
	 */
	WAITING,
	/**
	 * The ad is being loaded
	 */
	PENDING,
	/**
	 * The ad loading is complete and can be displayed
	 */
	COMPLETE,
    /**
     * The ad loading has failed
     */
    FAIL,
    /**
     * The ad has been printed
     */
    PRINTED
}
