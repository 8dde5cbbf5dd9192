/*
 * Wraps ContactsListActivity to bind its containers and dispatch its menu items, and adds an
 * intent builder for starting it. onCreate registers this activity on its own notifier, runs the
 * parent's onCreate, then sets activity_contact_list. Each setContentView variant fires the
 * notifier, so onViewChanged refreshes container and profileContainer and calls resetView after
 * every layout change.
 */
package com.calvifen.community.controller.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the views into ContactsListActivity. profile_container only exists in
 * the two-pane layout, so profileContainer stays null otherwise.
 */
@SuppressLint("Registered")
public final class ContactsListActivity_
    extends ContactsListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that registerOnViewChangedListener in init_ reaches
        // this instance's notifier. Restoring it after super.onCreate leaves the previous notifier
        // in place for other code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the application and extras are already in fields
        // when superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, yet it still reaches onViewChanged because the
        // override notifies the instance field directly.
        setContentView(R.layout.activity_contact_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Plain Activity lookup, which returns null for any id the current layout lacks.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The parent sets the layout first, so the lookups in onViewChanged find the new views.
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

    public static ContactsListActivity_.IntentBuilder_ intent(Context context) {
        return new ContactsListActivity_.IntentBuilder_(context);
    }

    public static ContactsListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ContactsListActivity_.IntentBuilder_(fragment);
    }

    public static ContactsListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new ContactsListActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the current layout stay null.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.main_container));
        profileContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.profile_container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        boolean returnValue_;
        if (itemId_ == android.R.id.home) {
            // The home button is always reported as handled, whatever showMenu does.
            showMenu();
            returnValue_ = true;
        } else if (itemId_ == R.id.menu_profile) {
            // profile_menu's item is menu_profile (the base annotation names action_profile).
            returnValue_ = showMenuProfile();
        } else {
            // Items not matched here go to the parent, and its result is returned unchanged.
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactsListActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor was used.
         * startForResult checks them so the result reaches that fragment's onActivityResult.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactsListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the context of the
            // intent.
            super(fragment.getActivity(), ContactsListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContactsListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, and it starts without the builder's options
            // bundle.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // An options bundle can only be passed from Jelly Bean on. Before that, the
                    // options are dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat itself decides whether the options bundle can be passed
                        // on the running release.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A context that is not an Activity cannot receive a result, so the
                            // request code is ignored and the screen is simply started.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned whichever branch ran, built from the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
