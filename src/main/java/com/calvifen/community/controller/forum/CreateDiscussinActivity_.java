/*
 * When the activity is created, the forum extra and any draft kept over a configuration change are
 * copied into fields, then the superclass runs and the create_discussion layout is set, which
 * binds the container. The draft, the selected photo, title and text, goes into a holder when a
 * configuration change destroys the activity, and the next instance's init_ unpacks it.
 * onThreadCreated is moved to the main thread, and the home menu item goes to activeSendButton.
 * IntentBuilder_ writes the forum extra under the key injectExtras_ reads.
 */
package com.calvifen.community.controller.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Photo;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the forum extra, the container view and the non-configuration fields into
 * CreateDiscussinActivity. Start the screen through intent(...) so these keys are used.
 */
@SuppressLint("Registered")
public final class CreateDiscussinActivity_
    extends CreateDiscussinActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by IntentBuilder_.forum and injectExtras_; renaming it on one side only leaves forum
     * unset.
     */
    public final static String FORUM_EXTRA = "forum";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in while init_ registers listeners, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so extras and the draft kept over a rotation are in
        // their fields before the superclass runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the container and calls resetView.
        setContentView(R.layout.activity_create_discussion);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Delegates to Activity.findViewById, so lookups search whatever content view was set
        // last.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so it is available to superclass code during creation.
        application = AufApplication_.getInstance();
        injectExtras_();
        // Restores the @NonConfigurationInstance fields saved before a configuration change.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // No holder on a first launch, so selectedPhoto, titleContent and textContent keep their
        // defaults.
        if (nonConfigurationInstance!= null) {
            selectedPhoto = nonConfigurationInstance.selectedPhoto;
            titleContent = nonConfigurationInstance.titleContent;
            textContent = nonConfigurationInstance.textContent;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the view is set, so a later setContentView call rebinds
        // container and calls resetView again.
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
     * The overloads choose where startForResult delivers the result: a context, a framework
     * fragment or a support fragment.
     */
    public static CreateDiscussinActivity_.IntentBuilder_ intent(Context context) {
        return new CreateDiscussinActivity_.IntentBuilder_(context);
    }

    public static CreateDiscussinActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateDiscussinActivity_.IntentBuilder_(fragment);
    }

    public static CreateDiscussinActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new CreateDiscussinActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if main_container is missing from the layout just set.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.main_container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // The home (up) item goes to activeSendButton and its return value is returned; any other
        // item goes to the superclass.
        if (itemId_ == android.R.id.home) {
            return activeSendButton(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public NonConfigurationInstancesHolder_ onRetainCustomNonConfigurationInstance() {
        // The superclass's own instance is kept inside the holder, see
        // getLastCustomNonConfigurationInstance.
        NonConfigurationInstancesHolder_ nonConfigurationInstanceState_ = new NonConfigurationInstancesHolder_();
        // The superclass's own retained object rides in the holder so
        // getLastCustomNonConfigurationInstance can return it.
        nonConfigurationInstanceState_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstanceState_.selectedPhoto = selectedPhoto;
        nonConfigurationInstanceState_.titleContent = titleContent;
        nonConfigurationInstanceState_.textContent = textContent;
        return nonConfigurationInstanceState_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Callers of this method get the superclass's object, never the holder; init_ calls super
        // directly to reach the holder.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    private void injectExtras_() {
        // A field changes only when its key is present.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FORUM_EXTRA)) {
                forum = ((Forum) extras_.getSerializable(FORUM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Fields follow a replacement intent: one without a forum extra leaves forum unchanged.
        injectExtras_();
    }

    @Override
    public void onThreadCreated(final com.calvifen.community.model.entity.Thread thread) {
        // Applies @UiThread: posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // super. calls the superclass body; calling this method again would post another
                // task each time without end.
                CreateDiscussinActivity_.super.onThreadCreated(thread);
            }

        }, 0L);
    }

    /**
     * Holds the draft only from one instance's destruction for a configuration change until the
     * next instance's init_.
     */
    private static class NonConfigurationInstancesHolder_ {

        public Object superNonConfigurationInstance;
        public Photo selectedPhoto;
        public Editable titleContent;
        public Editable textContent;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateDiscussinActivity_.IntentBuilder_>
    {

        /**
         * Set only by the matching constructor; when both are null the plain context path is
         * taken.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateDiscussinActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreateDiscussinActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreateDiscussinActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the support fragment first, then the framework fragment, then an
            // activity context. Any other context only starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options overload needs JELLY_BEAN (API 16); below that, lastOptions is
                    // not passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                      fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                      fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A context that is not an activity cannot receive a result, so requestCode is
                    // ignored here.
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
            // Wraps the starting context for follow-up calls after the start.
            return new PostActivityStarter(context);
        }

        public CreateDiscussinActivity_.IntentBuilder_ forum(Forum forum) {
            // Stores the forum as a Serializable extra under FORUM_EXTRA, the key injectExtras_
            // reads back.
            return super.extra(FORUM_EXTRA, forum);
        }

    }

}
