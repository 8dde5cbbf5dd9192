/*
 * Extends FullWebviewActivity with the wiring it needs at runtime. onCreate puts in its own
 * view-change notifier and reads the start address from the launching intent, then sets the
 * layout; that binds the web view and progress bar and queues resetView on the main thread. Menu
 * presses go to the superclass's refresh and menu handlers before the default handling. The nested
 * builder writes the start address under the same key that injectExtras_ reads, and picks the
 * fragment or activity that should receive any result.
 */
package com.calvifen.community.controller;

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
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.calvifen.community.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the start address and the views into FullWebviewActivity
 * and wires its menu items. Start the screen through intent(...).startUrl(..).
 */
@SuppressLint("Registered")
public final class FullWebviewActivity_
    extends FullWebviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.startUrl and injectExtras_; if it changes on one side only,
     * startUrl keeps its default.
     */
    public final static String START_URL_EXTRA = "startUrl";
    /**
     * Notifier owned by this instance: the listener registered in init_ attaches to it, and each
     * setContentView variant fires it directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate; while this one is current, init_ registers this activity with it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the injected fields are already set when superclass
        // code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // From here new registrations go back to the earlier notifier, while this activity stays
        // attached to onViewChangedNotifier_.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last because it triggers onViewChanged, which binds the views and calls resetView.
        setContentView(R.layout.activity_fullwebview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current layout; the type comes from the field it
        // is assigned to in onViewChanged.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, which onCreate arranges
        // by calling init_ between its two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * All three setContentView variants notify after the view is set, so any later layout change
     * binds webView and progressBar again and queues another resetView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Each factory returns a new builder; chain startUrl(...) and then start or startForResult.
     */
    public static FullWebviewActivity_.IntentBuilder_ intent(Context context) {
        return new FullWebviewActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment must be attached, because its getActivity() becomes the context the intent is
     * built with; the fragment is also kept to receive the result.
     */
    public static FullWebviewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FullWebviewActivity_.IntentBuilder_(fragment);
    }

    /**
     * Same for a support-library fragment, kept in fragmentSupport_ so startForResult can start
     * from it.
     */
    public static FullWebviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new FullWebviewActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the current layout stay null.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        boolean returnValue_;
        // Known menu ids go to the superclass handlers, and any other id falls through to super.
        if (itemId_ == R.id.menu_refresh) {
            refreshList();
            returnValue_ = true;
        } else if (itemId_ == android.R.id.home) {
            // Home reports whatever showMenu returns, while refresh always counts as handled.
            returnValue_ = showMenu();
        } else {
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    private void injectExtras_() {
        // A field changes only when its key is present. Without extras nothing is touched and the
        // defaults remain.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(START_URL_EXTRA)) {
                // If the key is present with a null value, that null replaces the default
                // startUrl.
                startUrl = extras_.getString(START_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent reads the extras again: startUrl follows the new intent when it
        // carries the key, and keeps its earlier value when it doesn't.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Called from onViewChanged during onCreate; because the task is queued, super.resetView runs
     * only after onCreate has returned, with the views already bound.
     */
    @Override
    public void resetView() {
        // @UiThread(ENQUEUE): always posted to the main thread, even from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The superclass version is called explicitly, because calling resetView() here
                // would reach this override and post again without end.
                FullWebviewActivity_.super.resetView();
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FullWebviewActivity_.IntentBuilder_>
    {

        /**
         * The constructors set at most one of these two fields; both stay null when the builder
         * was made from a plain context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FullWebviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FullWebviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FullWebviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the support fragment first, then the framework fragment, then an
            // activity context. A context that is not an activity only starts the activity.
            if (fragmentSupport_!= null) {
                // This path passes no launch options, so lastOptions is not used here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The fragment overload taking a Bundle exists from API 16; older devices
                    // start without options.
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
            // Returned so the caller can chain further calls on the same starting context.
            return new PostActivityStarter(context);
        }

        public FullWebviewActivity_.IntentBuilder_ startUrl(String startUrl) {
            // Stored under START_URL_EXTRA; super.extra returns this builder typed as
            // IntentBuilder_, so calls can be chained.
            return super.extra(START_URL_EXTRA, startUrl);
        }

    }

}
