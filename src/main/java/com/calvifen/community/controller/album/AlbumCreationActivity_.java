/*
 * Wraps AlbumCreationActivity so its fields are filled around the parent's setup. onCreate swaps
 * in a private notifier, reads the album and initial index extras from the launching intent, runs
 * the parent onCreate, restores the prior notifier and sets the album creation layout. Each
 * setContentView variant fires that notifier, so onViewChanged looks up the two frame containers
 * and calls resetView whenever the content changes. setIntent reads the extras again, and the
 * nested builder writes the same two keys and picks how to start the screen.
 */
package com.calvifen.community.controller.album;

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

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Album;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects extras and views into AlbumCreationActivity. Start the screen through
 * intent(...) so these keys are used.
 */
@SuppressLint("Registered")
public final class AlbumCreationActivity_
    extends AlbumCreationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key under which the Album travels; album(...) writes it and injectExtras_ reads it, so
     * both sides stay in step.
     */
    public final static String ALBUM_EXTRA = "album_key";
    /**
     * Extra key for the int initIndexSelected; its text equals the field name, unlike the album
     * key.
     */
    public final static String INIT_INDEX_SELECTED_EXTRA = "initIndexSelected";
    /**
     * Only this activity registers on this notifier, so notifyViewChanged reaches only this
     * activity's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Registers on whichever notifier is current, which onCreate has just made
     * onViewChangedNotifier_, then copies the intent extras into fields; the saved state bundle is
     * not read.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the notifier that was current so it can be put back once the parent onCreate
        // returns; registrations made in between land on this activity's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so resources and extras are in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView, but notifications go through onViewChangedNotifier_
        // directly, so the swap only matters for registration.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the views and calls resetView.
        setContentView(R.layout.activity_album_creation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: a mismatch surfaces as ClassCastException where the
        // result is assigned, and an id absent from the layout gives null.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the parent has installed the layout, so findViewById can see the new
        // views; every later setContentView call binds the fields and runs resetView again.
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

    /**
     * Entry point for launching: chain album(...) and initIndexSelected(...), then start or
     * startForResult.
     */
    public static AlbumCreationActivity_.IntentBuilder_ intent(Context context) {
        return new AlbumCreationActivity_.IntentBuilder_(context);
    }

    /**
     * With a platform fragment, startForResult sends the result to that fragment's
     * onActivityResult.
     */
    public static AlbumCreationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlbumCreationActivity_.IntentBuilder_(fragment);
    }

    /**
     * Support fragment variant; PhotoCreationFragment uses it so the result returns to that
     * fragment.
     */
    public static AlbumCreationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AlbumCreationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent; keys missing from it leave the fields at their
        // previous values instead of resetting them.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids are cast to FrameLayout; an id absent from the layout leaves the field null
        // when resetView runs.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        controlContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.control_container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent's handling wins; Up (android.R.id.home) goes to back() only when the parent
        // returns false, and back()'s result becomes this method's result.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            return back();
        }
        return false;
    }

    private void injectExtras_() {
        // Without extras the fields keep their declared values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ALBUM_EXTRA)) {
                // A key mapped to null sets album to null; a value that is not an Album throws
                // ClassCastException.
                this.album = ((Album) extras_.getSerializable(ALBUM_EXTRA));
            }
            if (extras_.containsKey(INIT_INDEX_SELECTED_EXTRA)) {
                // Bundle.getInt gives 0 when the value under the key is not an int.
                this.initIndexSelected = extras_.getInt(INIT_INDEX_SELECTED_EXTRA);
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlbumCreationActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor; with neither, startForResult
         * launches through context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlbumCreationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, which PostActivityStarter is
            // later built from.
            super(fragment.getActivity(), AlbumCreationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlbumCreationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an activity context (through
            // ActivityCompat, so the result comes back to that activity). A plain Context can only
            // start the activity, without a result.
            if (fragmentSupport_!= null) {
                // This path passes no options bundle, so lastOptions is dropped.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options overload needs API 16; below it the options are dropped.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // The result returns to this activity's onActivityResult with requestCode.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            // requestCode is unused on this path, so no result comes back.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned so the caller can chain a transition call such as withAnimation.
            return new PostActivityStarter(context);
        }

        public AlbumCreationActivity_.IntentBuilder_ album(Album album) {
            // Stored as a Serializable extra and read back with getSerializable in injectExtras_.
            return super.extra(ALBUM_EXTRA, album);
        }

        public AlbumCreationActivity_.IntentBuilder_ initIndexSelected(int initIndexSelected) {
            return super.extra(INIT_INDEX_SELECTED_EXTRA, initIndexSelected);
        }

    }

}
