/*
 * Reports whether the running app is debuggable by testing the debuggable bit in its application
 * flags.
 */
package com.calvifen.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugHelper {
    public static boolean isDebugBuild(Context context) {
        int appFlags = context.getApplicationInfo().flags;
        return (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
