package com.calvifen.common.appirater;

/**
 * When the rating prompt shows: NORMAL follows the action counters and delays, ALWAYS shows it at
 * each check, NEVER never shows it. Stored by ordinal.
 */
public enum AppiraterModeEnum {
	NORMAL,
	ALWAYS,
	NEVER
}
