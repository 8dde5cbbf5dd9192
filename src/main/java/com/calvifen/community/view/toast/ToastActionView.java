/*
 * Base for small action views shown as toasts: each subclass supplies the message text and decides
 * which child receives clicks.
 */
package com.calvifen.community.view.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ToastActionView extends RelativeLayout {

    public ToastActionView(Context context) {
        super(context);
    }

    protected ToastActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ToastActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setMessage(String message);
    /**
     * Redeclared abstract so every subclass must route clicks to its own action widget instead of
     * the whole RelativeLayout.
     */
    @Override
    public abstract void setOnClickListener(View.OnClickListener onClickListener);
}
