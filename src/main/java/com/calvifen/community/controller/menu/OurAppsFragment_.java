/*
 * Subclass of OurAppsFragment that passes one app to it through the fragment arguments and binds
 * its views. builder().moreApp(app).build() stores the app in a Bundle. onCreate reads the app
 * back before the superclass runs and sets application. After onViewCreated, five view fields are
 * looked up in the view returned by onCreateView. onDestroyView clears the view and those fields.
 */
package com.calvifen.community.controller.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.AppSettings;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of OurAppsFragment that reads the app to show from the arguments and binds the views.
 * Create it through builder().moreApp(..) so the app ends up in the fragment's bundle.
 */
public final class OurAppsFragment_
    extends OurAppsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder and injectFragmentArguments_ both use this key, so the two must stay in step.
     */
    public final static String MORE_APP_ARG = "moreApp";
    /**
     * Receives the listener that init_ registers, because onCreate makes it the current notifier
     * first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, and it is put back once
        // super.onCreate has run. Only registrations made in between land on this fragment's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so moreApp and application are already set when
        // superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins, and the layout is inflated only when it returns null.
        // attachToRoot is false because the framework attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_our_apps, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view and its five fields cleared, the old view tree is not held and lookups
        // return null until the next onCreateView.
        contentView_ = null;
        titleTextview = null;
        subTitleTextview = null;
        iconImageView = null;
        downloadButton = null;
        appsContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OurAppsFragment_.FragmentBuilder_ builder() {
        return new OurAppsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks the id, and a cast throws ClassCastException
        // when the view has another type.
        titleTextview = ((TextView) hasViews.internalFindViewById(R.id.title));
        subTitleTextview = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        iconImageView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        downloadButton = ((Button) hasViews.internalFindViewById(R.id.download_button));
        appsContainer = hasViews.internalFindViewById(R.id.apps_container);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, moreApp keeps its current value, which is null for
        // a new instance.
        if (args_!= null) {
            if (args_.containsKey(MORE_APP_ARG)) {
                moreApp = ((AppSettings.MoreApp) args_.getSerializable(MORE_APP_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OurAppsFragment_.FragmentBuilder_, OurAppsFragment>
    {


        @Override
        public OurAppsFragment build() {
            // The new instance gets the builder's args bundle. That bundle is also what the
            // framework hands back when it re-creates the fragment.
            OurAppsFragment_ fragment_ = new OurAppsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OurAppsFragment_.FragmentBuilder_ moreApp(AppSettings.MoreApp moreApp) {
            // Returns the builder so calls can be chained, as in builder().moreApp(app).build().
            args.putSerializable(MORE_APP_ARG, moreApp);
            return this;
        }

    }

}
