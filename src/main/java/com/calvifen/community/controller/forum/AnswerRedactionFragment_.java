/*
 * Shows the screen for writing an answer, built on AnswerRedactionFragment. During onCreate it
 * reads the thread, the response and the linked photo from the fragment arguments, gets the
 * application and turns on the options menu. Once the view exists it binds the parent's view
 * fields and click handlers and then calls resetView. View lookups go through contentView_, which
 * is only set between onCreateView and onDestroyView. Three callbacks are moved onto the main
 * thread before the parent handles them, and FragmentBuilder_ packs the arguments under the same
 * keys that are read back on creation.
 */
package com.calvifen.community.controller.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.Response;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerRedactionFragment_
    extends AnswerRedactionFragment
    implements HasViews, OnViewChangedListener
{

    public final static String LINKED_PHOTO_ARG = "linkedPhoto";
    public final static String RESPONSE_ARG = "response";
    public final static String THREAD_ARG = "thread";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed only while init_ runs, so the listener
        // registration in init_ lands on it; the previous notifier is restored afterwards so that
        // other registrations go where they did before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the argument fields and application are already set
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null, with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_answer_redaction, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after the parent's onDestroyView so that the parent can still use
        // them there; afterwards the fragment keeps no reference to the destroyed views.
        super.onDestroyView();
        contentView_ = null;
        textEditText = null;
        borderTitleView = null;
        linkedPhotoContainer = null;
        linkedPhotoImageView = null;
        linkedPhotoTitleTextView = null;
        linkedPhotoDescriptionTextView = null;
        previsouResponseTitle = null;
        previsouResponseContent = null;
        previsouResponseContentHidden = null;
        previousResponseContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This registers with whichever notifier is installed at that moment, which during
        // onCreate is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
        // Without this the options callbacks below, including the send item handling, would not be
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged on this fragment, so the view fields are bound only after
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and a widget of another type than
        // the cast makes the cast throw.
        textEditText = ((EditText) hasViews.internalFindViewById(R.id.answer_edittext));
        borderTitleView = hasViews.internalFindViewById(R.id.border_title);
        linkedPhotoContainer = hasViews.internalFindViewById(R.id.linked_photo_container);
        linkedPhotoImageView = ((ImageView) hasViews.internalFindViewById(R.id.linked_photo_imageview));
        linkedPhotoTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.linked_photo_title_textview));
        linkedPhotoDescriptionTextView = ((TextView) hasViews.internalFindViewById(R.id.linked_photo_description_textview));
        previsouResponseTitle = ((TextView) hasViews.internalFindViewById(R.id.response_title));
        previsouResponseContent = ((TextView) hasViews.internalFindViewById(R.id.response_content));
        previsouResponseContentHidden = ((TextView) hasViews.internalFindViewById(R.id.response_content_hidden));
        previousResponseContainer = hasViews.internalFindViewById(R.id.response_container);
        {
            // The remove button gets a listener but is not kept in a field.
            View view = hasViews.internalFindViewById(R.id.remove_linked_image);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnswerRedactionFragment_.this.removeLinkedPhoto(view);
                    }

                });
            }
        }
        {
            if (previousResponseContainer!= null) {
                previousResponseContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnswerRedactionFragment_.this.previousResponseClick(view);
                    }

                });
            }
        }
        // resetView runs last, after every field and listener above is set.
        resetView();
    }

    private void injectFragmentArguments_() {
        // A null Bundle or a missing key leaves the matching field at its current value.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(THREAD_ARG)) {
                thread = ((com.calvifen.community.model.entity.Thread) args_.getSerializable(THREAD_ARG));
            }
            if (args_.containsKey(RESPONSE_ARG)) {
                response = ((Response) args_.getSerializable(RESPONSE_ARG));
            }
            if (args_.containsKey(LINKED_PHOTO_ARG)) {
                linkedPhoto = ((Photo) args_.getSerializable(LINKED_PHOTO_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The send item is stored before the parent's onCreateOptionsMenu runs, so the field is
        // already set there.
        sendMenuButton = menu.findItem(R.id.menu_answer_send);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        {
            int _id = item.getItemId();
            // Only the send item is handled here, and its result is what activeSendButton returns;
            // any other item goes to the parent.
            if (_id == R.id.menu_answer_send) {
                return activeSendButton(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AnswerRedactionFragment>
    {


        @Override
        public AnswerRedactionFragment build() {
            // The builder creates this subclass, so the lifecycle overrides above run; the
            // arguments collected by the setters below become its Bundle.
            AnswerRedactionFragment_ fragment_ = new AnswerRedactionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ thread(com.calvifen.community.model.entity.Thread thread) {
            // The key matches the one read in injectFragmentArguments_, so a thread set here is
            // restored into the thread field on creation.
            args.putSerializable(THREAD_ARG, thread);
            return this;
        }

        public FragmentBuilder_ response(Response response) {
            args.putSerializable(RESPONSE_ARG, response);
            return this;
        }

        public FragmentBuilder_ linkedPhoto(Photo linkedPhoto) {
            args.putSerializable(LINKED_PHOTO_ARG, linkedPhoto);
            return this;
        }

    }

    @Override
    protected void updateViewWithLinkedImage(final Photo photo) {
        // The parent's version runs on the main thread with no delay; calling it through
        // AnswerRedactionFragment_.super reaches the parent implementation instead of this
        // override, which would otherwise post itself again.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerRedactionFragment_.super.updateViewWithLinkedImage(photo);
            }

        }
        , 0L);
    }

    @Override
    public void onReceptionCompleted(final Response receivedObject, final DataSource dataSource) {
        // Reception results may arrive on any thread, so the parent handles them only on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerRedactionFragment_.super.onReceptionCompleted(receivedObject, dataSource);
            }

        }
        , 0L);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Failures are handed to the parent on the main thread in the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerRedactionFragment_.super.onReceptionFailed(error, dataSource);
            }

        }
        , 0L);
    }

}
