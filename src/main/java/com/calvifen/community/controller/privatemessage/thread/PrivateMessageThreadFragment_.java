/*
 * Extends PrivateMessageThreadFragment with AndroidAnnotations wiring for lifecycle, argument
 * injection, view lookup and thread switching. During onCreate it installs its own view-change
 * notifier, registers itself, copies the "messageThread" and "withFocus" arguments into the
 * superclass fields and fetches the application instance. After the view exists, onViewCreated
 * fires onViewChanged, which looks up the widgets, attaches click listeners and calls resetView.
 * The UI-facing callbacks are forced onto the main thread, while retrieveLastMessages and
 * onMessageShown run on background executor threads. FragmentBuilder_ fills the argument Bundle
 * that injectFragmentArguments_ later reads.
 */
package com.calvifen.community.controller.privatemessage.thread;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import java.util.List;
import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivateMessageThreadFragment_
    extends PrivateMessageThreadFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys used by the builder; injectFragmentArguments_ repeats the same literal strings,
     * so renaming one requires renaming the other.
     */
    public static final String MESSAGE_THREAD_ARG = "messageThread";
    public static final String WITH_FOCUS_ARG = "withFocus";
    /**
     * Root view used by internalFindViewById; it is null before onCreateView and after
     * onDestroyView, so lookups return null at those times.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier for the duration of init_, so
        // registerOnViewChangedListener attaches to it; the previous notifier is restored
        // afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass already sees messageThread, withFocus and
        // application there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's type parameter decides the view class, and a wrong type
        // fails only when the result is used.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; the fragment's layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_private_message_thread, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference when the hierarchy is destroyed; onViewChanged assigns them
        // again on the next view creation.
        contentView_ = null;
        recyclerView = null;
        sendButton = null;
        answerContentEditText = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment only after the superclass has handled the new
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may yield null if the layout lacks that id, which is why the listeners below
        // are attached conditionally.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        sendButton = ((ImageButton) hasViews.internalFindViewById(R.id.send_button));
        answerContentEditText = ((EditText) hasViews.internalFindViewById(R.id.answer_content));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        if (sendButton!= null) {
            sendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrivateMessageThreadFragment_.this.send();
                }

            }
            );
        }
        if (recyclerView!= null) {
            // Tapping the list area clears focus from the answer field through unfocusEditText.
            recyclerView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrivateMessageThreadFragment_.this.unfocusEditText();
                }

            }
            );
        }
        // Called last so resetView sees all widget fields and listeners already in place.
        resetView();
    }

    private void injectFragmentArguments_() {
        // A missing Bundle or key leaves the corresponding field at its existing value.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("messageThread")) {
                messageThread = ((MessageThread) args_.getSerializable("messageThread"));
            }
            if (args_.containsKey("withFocus")) {
                withFocus = args_.getBoolean("withFocus");
            }
        }
    }

    @Override
    protected void removeMessageFromThread(final Set<Integer> positionList) {
        // Callable from any thread: on the main thread it runs immediately, otherwise it is posted
        // with zero delay and the caller returns before the update happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeMessageFromThread(positionList);
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadFragment_.super.removeMessageFromThread(positionList);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void updateViewWithMessage(final Message message) {
        // Same main-thread routing as removeMessageFromThread, so message views are only touched
        // on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateViewWithMessage(message);
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadFragment_.super.updateViewWithMessage(message);
                }

            }
            , 0L);
        }
    }

    @Override
    public void updateProgressBarState() {
        // Same main-thread routing; the progress bar state is applied on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateProgressBarState();
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadFragment_.super.updateProgressBarState();
                }

            }
            , 0L);
        }
    }

    @Override
    public void onReceptionCompleted(final List<Message> messages, final DataSource dataSource) {
        // Reception results may arrive on a worker thread and are handed to the superclass on the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(messages, dataSource);
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadFragment_.super.onReceptionCompleted(messages, dataSource);
                }

            }
            , 0L);
        }
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Failure reports follow the same main-thread routing as successful receptions.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionFailed(error, dataSource);
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadFragment_.super.onReceptionFailed(error, dataSource);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void retrieveLastMessages() {
        // Schedules the superclass retrieval on a background thread after a 30000 ms (30 s) delay,
        // tagged with the id "AutoUpdateThreadId".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("AutoUpdateThreadId", 30000L, "") {


            @Override
            public void execute() {
                try {
                    PrivateMessageThreadFragment_.super.retrieveLastMessages();
                } catch (Throwable e) {
                    // Hands any throwable to the default uncaught-exception handler rather than
                    // letting it escape the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onMessageShown(final Message message) {
        // Runs immediately on a background thread with no id or delay, so the caller on the UI
        // thread is not blocked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PrivateMessageThreadFragment_.super.onMessageShown(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * A fragment builder for PrivateMessageThreadFragment_.
     * @see org.androidannotations.api.builder.FragmentBuilder
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PrivateMessageThreadFragment_.FragmentBuilder_, PrivateMessageThreadFragment>
    {


        @Override
        public PrivateMessageThreadFragment build() {
            // Creates the concrete subclass and attaches the arguments accumulated by the setter
            // methods below.
            PrivateMessageThreadFragment_ fragment_ = new PrivateMessageThreadFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PrivateMessageThreadFragment_.FragmentBuilder_ messageThread(MessageThread messageThread) {
            // Stored as Serializable, which is why injectFragmentArguments_ reads it back with
            // getSerializable and a cast.
            args.putSerializable(PrivateMessageThreadFragment_.MESSAGE_THREAD_ARG, messageThread);
            return this;
        }

        public PrivateMessageThreadFragment_.FragmentBuilder_ withFocus(boolean withFocus) {
            args.putBoolean(PrivateMessageThreadFragment_.WITH_FOCUS_ARG, withFocus);
            return this;
        }

    }

}
