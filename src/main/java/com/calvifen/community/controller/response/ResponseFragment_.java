/*
 * Subclass of ResponseFragment that ties it to the AndroidAnnotations runtime. It reads the
 * fragment's argument bundle into inherited fields before the parent's onCreate runs. It keeps the
 * inflated root view so the recycler and swipe-refresh views can be looked up once the view
 * exists, and it reroutes several parent methods onto the UI thread or a background executor.
 * Instances come from the nested builder, which stores each value under the same literal keys that
 * injectFragmentArguments_ reads back. The view fields are cleared in onDestroyView, so they hold
 * views only between onViewChanged and that call.
 */
package com.calvifen.community.controller.response;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResponseFragment_
    extends ResponseFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys; each string equals the literal used by the matching builder setter and by
     * injectFragmentArguments_.
     */
    public final static String THREAD_ARG = "thread";
    public final static String FORUM_ARG = "forum";
    public final static String USER_NEW_RESPONSE_ARG = "userNewResponse";
    public final static String FORUM_ID_ARG = "forumId";
    public final static String THREAD_ID_ARG = "threadId";
    public final static String REVERT_ORDER_ARG = "revertOrder";
    /**
     * Null before onCreateView and after onDestroyView, and internalFindViewById returns null in
     * both windows.
     */
    private View contentView_;
    /**
     * Collects this fragment as a listener during onCreate and calls its onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current means the registerOnViewChangedListener call
        // inside init_ attaches to it; the previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and the application field are set before super.onCreate, so the parent's
        // onCreate already sees thread, forum, the ids and revertOrder.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides T and a wrong id/type pairing
        // only fails with ClassCastException where the result is assigned.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it returns one; otherwise fragment_response_list is
        // inflated without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_response_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be collected while the fragment
        // object itself lives on, for example on the back stack.
        contentView_ = null;
        this.recyclerView = null;
        this.swipeRefreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the view lookups and resetView follow any
        // setup the parent does there.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResponseFragment_.FragmentBuilder_ builder() {
        return new ResponseFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks one of these ids, the field becomes null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        // This calls the override below, so the parent's resetView is handed to UiThreadExecutor
        // rather than called directly.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is read only when present, so missing arguments leave the parent's field
            // values untouched; a key present with a null value sets the field to null.
            if (args_.containsKey("thread")) {
                thread = ((com.calvifen.community.model.entity.Thread) args_.getSerializable("thread"));
            }
            if (args_.containsKey("forum")) {
                forum = ((Forum) args_.getSerializable("forum"));
            }
            if (args_.containsKey("userNewResponse")) {
                userNewResponse = ((Response) args_.getSerializable("userNewResponse"));
            }
            if (args_.containsKey("forumId")) {
                forumId = args_.getLong("forumId");
            }
            if (args_.containsKey("threadId")) {
                threadId = args_.getLong("threadId");
            }
            if (args_.containsKey("revertOrder")) {
                revertOrder = args_.getBoolean("revertOrder");
            }
        }
    }

    protected void resetView() {
        // resetView, addResponses and notifyDataSetChanged all route the parent's code through
        // UiThreadExecutor with zero delay, so loadContent's background work can call them to
        // touch the views.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ResponseFragment_.super.resetView();
            }

        }
        , 0);
    }

    /**
     * The list is final so the runnable can capture it, and it is passed by reference, so changes
     * the caller makes before the task runs are visible to the parent method.
     */
    protected void addResponses(final List<Response> responseList) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ResponseFragment_.super.addResponses(responseList);
            }

        }
        , 0);
    }

    protected void notifyDataSetChanged() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ResponseFragment_.super.notifyDataSetChanged();
            }

        }
        , 0);
    }

    protected void loadContent() {
        // Any Throwable, errors included, is handed to the default uncaught-exception handler on
        // the worker thread rather than left inside the executor; Thread here is java.lang.Thread,
        // since the entity class is written fully qualified.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ResponseFragment_.super.loadContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each setter writes into the inherited args bundle and returns this for chaining; build makes
     * a new ResponseFragment_ and gives it that bundle as its arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ResponseFragment_.FragmentBuilder_, ResponseFragment>
    {


        @Override
        public ResponseFragment build() {
            ResponseFragment_ fragment_ = new ResponseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * A null passed here is still stored under its key, so injection later sets the field to
         * null instead of skipping it.
         */
        public ResponseFragment_.FragmentBuilder_ thread(com.calvifen.community.model.entity.Thread thread) {
            args.putSerializable("thread", thread);
            return this;
        }

        public ResponseFragment_.FragmentBuilder_ forum(Forum forum) {
            args.putSerializable("forum", forum);
            return this;
        }

        public ResponseFragment_.FragmentBuilder_ userNewResponse(Response userNewResponse) {
            args.putSerializable("userNewResponse", userNewResponse);
            return this;
        }

        public ResponseFragment_.FragmentBuilder_ forumId(long forumId) {
            args.putLong("forumId", forumId);
            return this;
        }

        public ResponseFragment_.FragmentBuilder_ threadId(long threadId) {
            args.putLong("threadId", threadId);
            return this;
        }

        public ResponseFragment_.FragmentBuilder_ revertOrder(boolean revertOrder) {
            args.putBoolean("revertOrder", revertOrder);
            return this;
        }

    }

}
