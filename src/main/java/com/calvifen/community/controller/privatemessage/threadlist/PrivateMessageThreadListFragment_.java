/*
 * Sets the fragment up so the annotations on its parent take effect. It injects the application,
 * inflates the layout when the parent returns no view, binds the view fields, and calls resetView
 * whenever a new view exists. It also routes the annotated methods to their threads.
 * updateProgressBarState and setSelectedThread are always queued on the UI thread. The reception
 * and deletion callbacks run at once on the main thread and are queued from other threads.
 * loadContent goes to a serial background queue. Instances are made through builder().
 */
package com.calvifen.community.controller.privatemessage.threadlist;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivateMessageThreadListFragment_
    extends PrivateMessageThreadListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped in while init_ runs, so this fragment registers with its
        // own notifier. The previous notifier is then restored for any other component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment.onCreateView returns null unless overridden, so the layout named in the
        // annotation is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_private_message_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared so destroyed views are not kept alive. For this reason the
        // parent checks swipeRefreshLayout and noDataTextView for null before use.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        noDataTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for the new view, which binds the fields and starts the first load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrivateMessageThreadListFragment_ .FragmentBuilder_ builder() {
        return new PrivateMessageThreadListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are looked up in the content view held by this fragment, through
        // internalFindViewById.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        noDataTextView = ((TextView) hasViews.internalFindViewById(R.id.no_data));
        resetView();
    }

    @Override
    protected void updateProgressBarState() {
        // A zero delay still posts the task, so the spinner update runs later even when called
        // from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PrivateMessageThreadListFragment_ .super.updateProgressBarState();
            }

        }
        , 0);
    }

    @Override
    public void setSelectedThread(final MessageThread messageThread) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PrivateMessageThreadListFragment_ .super.setSelectedThread(messageThread);
            }

        }
        , 0);
    }

    @Override
    public void onReceptionCompleted(final List<MessageThread> messageThreadList, final DataSource dataSource) {
        // Comparing against the main looper's thread lets replies already on the main thread run
        // synchronously, keeping their order relative to the caller.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(messageThreadList, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadListFragment_ .super.onReceptionCompleted(messageThreadList, dataSource);
                }

            }
            , 0);
        }
    }

    @Override
    public void onReceptionFailed(final String errorMessage, final DataSource dataSource) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionFailed(errorMessage, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadListFragment_ .super.onReceptionFailed(errorMessage, dataSource);
                }

            }
            , 0);
        }
    }

    @Override
    public void onThreadDeleted(final MessageThread thread) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onThreadDeleted(thread);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadListFragment_ .super.onThreadDeleted(thread);
                }

            }
            , 0);
        }
    }

    @Override
    protected void loadContent() {
        // The serial name matches the annotation on loadContent. Tasks sharing it run one after
        // another on the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "privateMessageThreadListLoad") {


            @Override
            public void execute() {
                try {
                    PrivateMessageThreadListFragment_ .super.loadContent();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught handler rather than lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PrivateMessageThreadListFragment_.FragmentBuilder_ , PrivateMessageThreadListFragment>
    {


        @Override
        public PrivateMessageThreadListFragment build() {
            PrivateMessageThreadListFragment_ fragment_ = new PrivateMessageThreadListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
