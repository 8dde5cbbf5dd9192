/*
 * Stand-in for the Smart AdServer Android SDK
 * (com.smartadserver.android.library.model.SASNativeParallaxAdElement): only tested with
 * instanceof by the app.
 */
package com.smartadserver.android.library.model;

public class SASNativeParallaxAdElement extends SASAdElement {
}
