/*
 * Holds no state: both constructors ignore their arguments, and onTouchEvent returns false,
 * reporting every touch as unhandled.
 */
package com.calvifen.community.helper.smart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AASmartViewPager {

    public AASmartViewPager(Context context) {
    }

    public AASmartViewPager(Context context, AttributeSet attrs) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
