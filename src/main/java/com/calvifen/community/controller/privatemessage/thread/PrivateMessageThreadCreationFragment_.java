/*
 * Adds the wiring that PrivateMessageThreadCreationFragment's annotations ask for, as a final
 * subclass that is meant to be instantiated in its place. During onCreate it registers itself with
 * its own OnViewChangedNotifier, reads the serialized recipient from the arguments and fetches the
 * application instance. Once the view exists, the notifier calls onViewChanged, which looks up the
 * views, attaches the click handlers and then calls resetView. postThread runs the parent's post
 * on a BackgroundExecutor thread, and both reception callbacks move back to the main thread before
 * the parent's handlers run. FragmentBuilder_ creates instances with the recipient already in
 * their arguments.
 */
package com.calvifen.community.controller.privatemessage.thread;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivateMessageThreadCreationFragment_
    extends PrivateMessageThreadCreationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The literal "recipient" is used in injectFragmentArguments_ and in the builder, so changing
     * only this constant changes neither of them.
     */
    public static final String RECIPIENT_ARG = "recipient";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration
        // made in init_ goes to this fragment's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView this returns null for every id, so the null
        // checks in onViewChanged skip the wiring.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept as it is; only when the parent returns null is the
        // layout inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_private_message_creation_thread, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references stops the fragment holding a destroyed view; onViewChanged
        // looks them up again when the next view is created.
        contentView_ = null;
        recipientEditText = null;
        contentEditText = null;
        sendButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate runs, so recipient is already set when the
        // parent's onCreate reads it.
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notify must follow super.onViewCreated, because it triggers onViewChanged, which
        // reads views through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recipientEditText = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.recipient_edittext));
        contentEditText = ((EditText) hasViews.internalFindViewById(R.id.content_edittext));
        sendButton = ((Button) hasViews.internalFindViewById(R.id.envoyer_button));
        // The overlay and the close button are kept only as locals, since all they do is close the
        // popup.
        View overlayContainer = hasViews.internalFindViewById(R.id.private_message_overlay_container);
        View closeButton = hasViews.internalFindViewById(R.id.private_message_close_button);
        if (sendButton!= null) {
            sendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrivateMessageThreadCreationFragment_.this.sendPrivateMessage();
                }

            }
            );
        }
        if (overlayContainer!= null) {
            overlayContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrivateMessageThreadCreationFragment_.this.closePrivateMessagePopUp();
                }

            }
            );
        }
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrivateMessageThreadCreationFragment_.this.closePrivateMessagePopUp();
                }

            }
            );
        }
        // resetView runs last, after the three fields are assigned and the listeners are attached,
        // so it can use them.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves recipient at whatever value it already had; a stored value that
            // is not a User fails the cast.
            if (args_.containsKey("recipient")) {
                recipient = ((User) args_.getSerializable("recipient"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // menu_send is handled here by calling sendButtonClicked and reported as consumed; every
        // other item goes to the parent.
        if (item.getItemId() == R.id.menu_send) {
            sendButtonClicked();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onReceptionCompleted(final Object receivedObject, final SmartInfo smartInfo, final DataSource dataSource) {
        // On the main thread the parent's handler runs at once; from any other thread it is posted
        // to the UI thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadCreationFragment_.super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
                }

            }
            , 0);
        }
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Failures also arrive from the background postThread, so they take the same path as
        // onReceptionCompleted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionFailed(error, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PrivateMessageThreadCreationFragment_.super.onReceptionFailed(error, dataSource);
                }

            }
            , 0);
        }
    }

    @Override
    protected void postThread(final User user, final String recipient, final String title, final String content) {
        // Each call queues one background task that runs the parent's postThread; any Throwable
        // from it is passed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PrivateMessageThreadCreationFragment_.super.postThread(user, recipient, title, content);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PrivateMessageThreadCreationFragment>
    {


        @Override
        public PrivateMessageThreadCreationFragment build() {
            // The builder returns this subclass, so a fragment built here gets the wiring above.
            PrivateMessageThreadCreationFragment_ fragment_ = new PrivateMessageThreadCreationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PrivateMessageThreadCreationFragment_.FragmentBuilder_ recipient(User recipient) {
            // The User is stored as a Serializable under the key that injectFragmentArguments_
            // reads back.
            args.putSerializable("recipient", recipient);
            return this;
        }

    }

}
