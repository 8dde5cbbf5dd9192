/*
 * Subclass of FavoriteActivity that wires in injections before the parent runs: onCreate installs
 * its own view notifier, init_ loads the deeplink host and parameter strings and the application
 * instance, and injectExtras_ copies intent extras into the inherited fields. After
 * super.onCreate, setContentView fires the notifier, and onViewChanged binds the FrameLayout
 * containers and calls resetView, so the first view setup happens inside onCreate. IntentBuilder_
 * writes extras under the same key constants that injectExtras_ reads back. Menu items are
 * dispatched by id, and resetView is forced onto the main thread.
 */
package com.calvifen.community.controller.forum.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.Forum;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class FavoriteActivity_
    extends FavoriteActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys link the builder setters to injectExtras_; changing one on a single side silently
     * drops that extra.
     */
    public final static String FORUM_EXTRA = "forum";
    public final static String THREAD_EXTRA = "thread";
    public final static String LOAD_FROM_DIRECT_ACCESS_EXTRA = "loadFromDirectAccess";
    public final static String STARTED_FROM_LINK_EXTRA = "startedFromLink";
    public final static String IS_MY_MESSAGE_EXTRA = "isMyMessage";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration inside init_ lands on it. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate. The overridden setContentView notifies listeners, which
        // binds the containers and runs resetView.
        setContentView(R.layout.activity_forum_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with the notifier installed at the start of onCreate, so onViewChanged runs
        // after each setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deeplinkForumHost = resources_.getString(R.string.deeplink_forum);
        deeplinkDiscussionHost = resources_.getString(R.string.deeplink_discussion);
        deeplinkDiscussionMessageHost = resources_.getString(R.string.deeplink_discussion_message);
        deeplinkParamForumId = resources_.getString(R.string.deeplink_param_forumid);
        deeplinkParamDiscussionId = resources_.getString(R.string.deeplink_param_discussionid);
        application = AufApplication_.getInstance();
        // Extras are injected inside init_, before super.onCreate, so forum, thread and the flags
        // already hold intent values when later steps read them.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the containers are rebound and resetView runs
        // again on every content change.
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

    public static FavoriteActivity_.IntentBuilder_ intent(Context context) {
        return new FavoriteActivity_.IntentBuilder_(context);
    }

    public static FavoriteActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FavoriteActivity_.IntentBuilder_(fragment);
    }

    public static FavoriteActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new FavoriteActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null. resetView and onForumSelected test these fields to choose
        // between the one-pane and two-pane flows.
        tutoContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tuto_container));
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.main_container));
        forumControlContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.forum_control_container));
        contentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.content_container));
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps start-discussion, profile and the home button to their handlers; any other id goes
        // to the parent implementation.
        int itemId_ = item.getItemId();
        boolean returnValue_;
        if (itemId_ == R.id.menu_start_discussion) {
            returnValue_ = startNewDiscussion();
        } else if (itemId_ == R.id.menu_profile) {
            returnValue_ = showProfile();
        } else if (itemId_ == android.R.id.home) {
            returnValue_ = showMenu();
        } else {
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras bundle every field keeps its default, so isMyMessage stays false.
        if (extras_!= null) {
            // Each key is checked first so that an absent extra does not overwrite a default.
            // forum and thread are read back as Serializable.
            if (extras_.containsKey(FORUM_EXTRA)) {
                forum = ((Forum) extras_.getSerializable(FORUM_EXTRA));
            }
            if (extras_.containsKey(THREAD_EXTRA)) {
                thread = ((com.calvifen.community.model.entity.Thread) extras_.getSerializable(THREAD_EXTRA));
            }
            if (extras_.containsKey(LOAD_FROM_DIRECT_ACCESS_EXTRA)) {
                loadFromDirectAccess = extras_.getBoolean(LOAD_FROM_DIRECT_ACCESS_EXTRA);
            }
            if (extras_.containsKey(STARTED_FROM_LINK_EXTRA)) {
                startedFromLink = extras_.getBoolean(STARTED_FROM_LINK_EXTRA);
            }
            if (extras_.containsKey(IS_MY_MESSAGE_EXTRA)) {
                isMyMessage = extras_.getBoolean(IS_MY_MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injects extras so a new intent updates forum, thread and the flags; resetView is not
        // rerun here.
        injectExtras_();
    }

    @Override
    public void resetView() {
        // On the main thread the parent's resetView runs immediately. Otherwise it is posted to
        // UiThreadExecutor with zero delay, and the posted task checks the thread again before
        // calling it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.resetView();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        FavoriteActivity_.super.resetView();
                    }

                }, 0L);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        FavoriteActivity_.super.resetView();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {


                            @Override
                            public void run() {
                                FavoriteActivity_.super.resetView();
                            }

                        }, 0L);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Each constructor takes its context from the argument, or from fragment.getActivity() for
     * fragments, and remembers which fragment type it got so the result goes back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FavoriteActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FavoriteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FavoriteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FavoriteActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch priority is support fragment, then framework fragment (options only from Jelly
         * Bean), then an Activity through ActivityCompat. A non-Activity context falls back to
         * plain startActivity, where requestCode is unused and no result returns.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the matching key constant, which injectExtras_ reads
         * when the activity is created or given a new intent.
         */
        public FavoriteActivity_.IntentBuilder_ forum(Forum forum) {
            return super.extra(FORUM_EXTRA, forum);
        }

        public FavoriteActivity_.IntentBuilder_ thread(com.calvifen.community.model.entity.Thread thread) {
            return super.extra(THREAD_EXTRA, thread);
        }

        public FavoriteActivity_.IntentBuilder_ loadFromDirectAccess(boolean loadFromDirectAccess) {
            return super.extra(LOAD_FROM_DIRECT_ACCESS_EXTRA, loadFromDirectAccess);
        }

        public FavoriteActivity_.IntentBuilder_ startedFromLink(boolean startedFromLink) {
            return super.extra(STARTED_FROM_LINK_EXTRA, startedFromLink);
        }

        public FavoriteActivity_.IntentBuilder_ isMyMessage(boolean isMyMessage) {
            return super.extra(IS_MY_MESSAGE_EXTRA, isMyMessage);
        }

    }

}
