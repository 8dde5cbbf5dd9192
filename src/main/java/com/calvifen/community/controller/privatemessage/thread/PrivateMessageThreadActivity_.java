/*
 * Extends PrivateMessageThreadActivity. On creation it copies the application instance and two
 * extras, a MessageThread and a focus flag, into fields before the superclass runs. It then sets
 * the layout, binds container and calls resetView. The up button is routed to homMenuClicked, and
 * initActionBar is queued on the main thread instead of running at once. setIntent reads the
 * extras again, and the nested builder writes the same keys and starts the screen from an
 * activity, a plain context or either kind of fragment.
 */
package com.calvifen.community.controller.privatemessage.thread;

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
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the application, the extras and the container into
 * PrivateMessageThreadActivity. Start the screen through intent(...) so these keys are used.
 */
@SuppressLint("Registered")
public final class PrivateMessageThreadActivity_
    extends PrivateMessageThreadActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder methods and injectExtras_ share these keys, so changing one side alone makes the
     * extra silently ignored.
     */
    public final static String MESSAGE_THREAD_EXTRA = "messageThread";
    public final static String WITH_FOCUS_EXTRA = "withFocus";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this activity's own, so the registration in init_
        // lands on it. The previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the application and extras are already in fields
        // when superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the previous notifier is restored. The layout call is what binds
        // container and triggers resetView.
        setContentView(R.layout.activity_private_message_thread);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null is returned for an id that is not in the current content view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change binds container again and reruns resetView, whichever setContentView
        // overload is used.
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

    public static PrivateMessageThreadActivity_.IntentBuilder_ intent(Context context) {
        return new PrivateMessageThreadActivity_.IntentBuilder_(context);
    }

    public static PrivateMessageThreadActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PrivateMessageThreadActivity_.IntentBuilder_(fragment);
    }

    public static PrivateMessageThreadActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new PrivateMessageThreadActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the current layout stay null.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.main_container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        boolean returnValue_;
        // The home (up) item is consumed here and never reaches the superclass. Every other item
        // is passed to the superclass, and its result is returned.
        if (itemId_ == android.R.id.home) {
            homMenuClicked();
            returnValue_ = true;
        } else {
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    private void injectExtras_() {
        // Without extras, messageThread and withFocus keep whatever values the superclass gave
        // them.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_THREAD_EXTRA)) {
                // The thread is read back with getSerializable, matching how the builder stores it
                // under the same key.
                this.messageThread = ((MessageThread) extras_.getSerializable(MESSAGE_THREAD_EXTRA));
            }
            if (extras_.containsKey(WITH_FOCUS_EXTRA)) {
                this.withFocus = extras_.getBoolean(WITH_FOCUS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The new intent's extras are laid over the current fields, so a key absent from it keeps
        // the earlier value.
        injectExtras_();
    }

    @Override
    protected void initActionBar() {
        // Applies @UiThread: the parent method is always posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Because this call is queued, code that runs right after initActionBar returns
                // cannot rely on the parent's action bar setup yet. That setup runs when the main
                // thread reaches this task.
                PrivateMessageThreadActivity_.super.initActionBar();
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PrivateMessageThreadActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrivateMessageThreadActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context, and keeping the fragment makes
            // startForResult launch through it rather than through the activity.
            super(fragment.getActivity(), PrivateMessageThreadActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PrivateMessageThreadActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, framework fragment, Activity
            // context, any other context. The support-fragment branch does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only on API 16 and above, and dropped on older
                    // devices.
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
                        // A context that is not an Activity cannot get a result back, so
                        // requestCode is unused here and the activity is simply started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter is tied to the same context the builder was created with.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the thread under MESSAGE_THREAD_EXTRA, where injectExtras_ reads it back as a
         * Serializable.
         */
        public PrivateMessageThreadActivity_.IntentBuilder_ messageThread(MessageThread messageThread) {
            return super.extra(MESSAGE_THREAD_EXTRA, messageThread);
        }

        public PrivateMessageThreadActivity_.IntentBuilder_ withFocus(boolean withFocus) {
            return super.extra(WITH_FOCUS_EXTRA, withFocus);
        }

    }

}
