/*
 * Shows one promoted app from its moreApp argument. On each resume it copies the title, subtitle
 * and button label into their views and loads the icon URL through ImageLoader. A field is applied
 * only when its view is bound, moreApp is present and the value is non-null and non-empty;
 * otherwise the layout's own content stays.
 */
package com.calvifen.community.controller.menu;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.AppSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_our_apps)
public class OurAppsFragment extends Fragment
{
    @App
    protected AufApplication application;

    /**
     * This is filled from the fragment's arguments and stays null if no argument was passed.
     */
    @FragmentArg
    protected AppSettings.MoreApp moreApp;

    @ViewById(R.id.title)
    protected TextView titleTextview;

    @ViewById(R.id.subtitle)
    protected TextView subTitleTextview;

    @ViewById(R.id.icon)
    protected ImageView iconImageView;

    @ViewById(R.id.download_button)
    protected Button downloadButton;

    @ViewById(R.id.apps_container)
    protected View appsContainer;

    /**
     * Because this runs on every resume, the views are set again each time the fragment returns to
     * the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(titleTextview!=null && moreApp!=null && moreApp.getTitle()!=null && !moreApp.getTitle().isEmpty())
        {
            titleTextview.setText(moreApp.getTitle());
        }

        if(subTitleTextview!=null && moreApp!=null && moreApp.getSubtitle()!=null && !moreApp.getSubtitle().isEmpty())
        {
            subTitleTextview.setText(moreApp.getSubtitle());
        }

        if(iconImageView!=null && moreApp!=null && moreApp.getIcon()!=null && !moreApp.getIcon().isEmpty())
        {
            // The ImageLoader singleton must already be configured when this runs.
            ImageLoader.getInstance().displayImage(moreApp.getIcon(),iconImageView);
        }

        if(downloadButton!=null && moreApp!=null && moreApp.getButtonTitle()!=null && !moreApp.getButtonTitle().isEmpty())
        {
            downloadButton.setText(moreApp.getButtonTitle());
        }
    }

    /**
     * Gives the holder of this fragment access to the app entry it shows.
     */
    public AppSettings.MoreApp getMoreApp()
    {
        return moreApp;
    }
}
