package com.calvifen.community.helper.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts sizes between density independent pixels and pixels.
 */
public class DimensionHelper {

    /**
     * @return the number of pixels of dp density independent pixels on the screen of context
     */
    public static float convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
