/*
 * Drawer entry pairing an app icon with a text label, inflated from view_app_icon and exposing
 * both widgets so callers can fill them.
 */
package com.calvifen.community.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.community.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_app_icon)
public class AppIconLeftNevigationDrawer extends LinearLayout {
    /**
     * Both fields are bound only after the layout is inflated; the plain constructors do not
     * inflate, so the getters return null until then.
     */
    @ViewById(R.id.imageView)
    protected ImageView imageView;
    @ViewById(R.id.textView)
    protected TextView textView;

    public AppIconLeftNevigationDrawer(Context context) {
        super(context);
    }

    public AppIconLeftNevigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconLeftNevigationDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
