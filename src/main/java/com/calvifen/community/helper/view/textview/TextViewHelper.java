package com.calvifen.community.helper.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Helper for a TextView
 */
public class TextViewHelper {

    /**
     * Set the font of a textview
     * @param context
     * Context used to get the asset font
     * @param textview
     * TextView to update
     * @param type
     * Type of typeface
     */
    public static void setFont(Context context, TextView textview, AufTypeface type) {
        // Only the context is checked. A null textview or type throws.
        if(context != null) {
            // The font is read from assets again on every call. For BOLD the path is
            // "fonts/open-sans-bold.ttf".
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + type.getFontName());
            textview.setTypeface(typeface);
        }
    }
}
