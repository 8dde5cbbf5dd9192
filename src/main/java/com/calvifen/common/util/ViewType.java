/*
 * Defines three integer view-mode constants and an annotation that lets lint check int values
 * against them.
 */
package com.calvifen.common.util;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViewType {

    public static final int VIEW_LOADING = 0;
    public static final int VIEW_ERROR = 1;
    public static final int VIEW_CONTENT = 2;

    /**
     * Only these three values pass the lint check, and nothing is enforced at runtime.
     */
    @IntDef({VIEW_LOADING, VIEW_ERROR, VIEW_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode{}
}
