package com.smartadserver.android.videolibrary;

/**
 * Debug switch and logging of the video ad library.
 */
public class SASVideoUtil {

    /**
     * When true, the library logs its steps (player page loading, bridge calls, JS executed).
     */
    public static boolean debugModeEnabled = false;

    public static class Log {

        /**
         * Debug log, written only when debug mode is enabled.
         */
        public static void d(String tag, String msg) {
            if (debugModeEnabled) {
                android.util.Log.d(tag, msg);
            }
        }
    }
}
