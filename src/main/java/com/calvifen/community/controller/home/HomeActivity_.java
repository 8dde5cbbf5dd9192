/*
 * Adds field injection, view binding and menu dispatch to the home screen, plus an intent builder
 * to start it. onCreate injects the application, runs the superclass, then sets the home layout.
 * Every setContentView variant notifies the listener, which looks up the pager, the tabs and both
 * containers and calls resetView. Menu presses on the home and profile items go to superclass
 * handlers. The builder starts the activity from a context, a framework fragment or a support
 * fragment, and chooses how the result is delivered accordingly.
 */
package com.calvifen.community.controller.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.view.home.HomeSlidingTabLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the application and the views into HomeActivity and wires its menu items.
 * Start the screen through intent(...).
 */
@SuppressLint("Registered")
public final class HomeActivity_
    extends HomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ and super.onCreate run. Restoring
        // the previous one keeps later registrations elsewhere off it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the injected fields are already set when superclass
        // code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last because it triggers onViewChanged, which binds the views and calls resetView.
        setContentView(R.layout.activity_home);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This lookup is the activity's own findViewById, so it searches whatever content view is
        // current.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-runs binding, so replacing the layout later rebinds all four
        // views and calls resetView again. The same holds for the two overloads below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        // Each factory returns a fresh builder. Extras and options are added on it before it is
        // started.
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static HomeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HomeActivity_.IntentBuilder_(fragment);
    }

    public static HomeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new HomeActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the current layout stay null.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // The tabs and the two frame containers are looked up the same way; a wrong view type
        // would fail at the cast here.
        slidingTabs = ((HomeSlidingTabLayout) hasViews.internalFindViewById(R.id.sliding_tabs));
        homeContainerLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.main_container));
        tutoContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tuto_container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        boolean returnValue_;
        // Known menu ids go to the superclass handlers, and any other id falls through to super.
        if (itemId_ == android.R.id.home) {
            // The handler's boolean becomes the return value, so returning false lets the press
            // propagate as unconsumed.
            returnValue_ = showMenu();
        } else if (itemId_ == R.id.menu_profile) {
            returnValue_ = showMenuProfile();
        } else {
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_>
    {

        /**
         * At most one of these fields is set, by the matching constructor. A context-only builder
         * leaves both null and falls to the context branch.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, so a detached fragment would pass null here.
            super(fragment.getActivity(), HomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the support fragment first, then the framework fragment, then an
            // activity context. A context that is not an activity only starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Launch options are forwarded only on API 16 and up. Older devices start
                    // without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                      fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                      fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The starter wraps the same context so that the caller can chain follow-up calls
            // after launching.
            return new PostActivityStarter(context);
        }

    }

}
