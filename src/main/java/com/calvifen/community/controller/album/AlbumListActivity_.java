/*
 * Wraps AlbumListActivity: before the parent onCreate it registers on a private notifier, loads
 * two deep link strings from resources and reads the category and initial index extras; after it,
 * the prior notifier is restored and the album list layout is set. Setting content fires
 * onViewChanged, which binds container and calls resetView. Up in the action bar opens the menu
 * through showMenu. The nested builder writes the same extra keys and chooses a support fragment,
 * fragment, activity or plain context to start from.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Category;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects resources, extras and views into AlbumListActivity. Start the screen
 * through intent(...) so these keys are used.
 */
@SuppressLint("Registered")
public final class AlbumListActivity_
    extends AlbumListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key for the Category; category(...) writes it and injectExtras_ reads it. Its text
     * equals AlbumListByCategoryFragment_.CATEGORY_ARG.
     */
    public final static String CATEGORY_EXTRA = "category_key";
    /**
     * Same text as AlbumCreationActivity_.INIT_INDEX_SELECTED_EXTRA, but each class reads only its
     * own constant.
     */
    public final static String INIT_INDEX_SELECTED_EXTRA = "initIndexSelected";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the current notifier so it can be restored after the parent onCreate; listeners
        // registered in between go onto onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the deep link strings and extras are in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView; notifications use onViewChangedNotifier_ directly, so
        // this only undoes the registration swap.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the views and calls resetView.
        setContentView(R.layout.activity_album_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; an id absent from the layout gives null.
        return ((T) findViewById(id));
    }

    /**
     * Resources are read here rather than in field initializers because getResources needs the
     * activity to be attached, which holds by onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both strings are set before super.onCreate, so the parent's onCreate can already use
        // them.
        deeplinkAlbum = resources_.getString(R.string.deeplink_album);
        deeplinkParamCategoryId = resources_.getString(R.string.deeplink_param_categoryid);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is installed, so each setContentView binds container again and
        // reruns resetView.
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

    public static AlbumListActivity_.IntentBuilder_ intent(Context context) {
        return new AlbumListActivity_.IntentBuilder_(context);
    }

    public static AlbumListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlbumListActivity_.IntentBuilder_(fragment);
    }

    public static AlbumListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AlbumListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only container is bound; the cast is to ViewGroup, so any layout type under that id
        // works.
        container = ((ViewGroup) hasViews.internalFindViewById(R.id.container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            // showMenu's boolean becomes the result; false lets the system go on handling the
            // item.
            return showMenu();
        }
        return false;
    }

    private void injectExtras_() {
        // Without extras, category and initIndexSelected keep their declared values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CATEGORY_EXTRA)) {
                // A key mapped to null sets category to null; a non-Category value throws
                // ClassCastException.
                this.category = ((Category) extras_.getSerializable(CATEGORY_EXTRA));
            }
            if (extras_.containsKey(INIT_INDEX_SELECTED_EXTRA)) {
                // getInt gives 0 when the stored value is not an int.
                this.initIndexSelected = extras_.getInt(INIT_INDEX_SELECTED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keys absent from the new intent leave the old field values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlbumListActivity_.IntentBuilder_>
    {

        /**
         * Set only by the matching constructor; when both are null the launch goes through
         * context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlbumListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AlbumListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlbumListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // No options bundle is passed here, so lastOptions is lost on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // The overload taking options needs API 16; older devices drop them.
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // The result is delivered to this activity's onActivityResult.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            // A plain Context cannot receive a result, so requestCode is ignored
                            // here.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Lets the caller chain a transition after starting.
            return new PostActivityStarter(context);
        }

        public AlbumListActivity_.IntentBuilder_ category(Category category) {
            // Written as a Serializable extra, matching the getSerializable read in injectExtras_.
            return super.extra(CATEGORY_EXTRA, category);
        }

        public AlbumListActivity_.IntentBuilder_ initIndexSelected(int initIndexSelected) {
            // Written as an int, matching the getInt read in injectExtras_.
            return super.extra(INIT_INDEX_SELECTED_EXTRA, initIndexSelected);
        }

    }

}
