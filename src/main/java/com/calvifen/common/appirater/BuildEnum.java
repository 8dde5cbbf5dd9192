package com.calvifen.common.appirater;

/**
 * Store the app was built for: decides which store page the rating prompt opens.
 */
public enum BuildEnum {
	PLAY_STORE,
	AMAZON
}
