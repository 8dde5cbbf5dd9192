/*
 * Extends SignUpMailFragment with the lifecycle glue its annotations need. Before the base
 * onCreate runs, it fills the gigyaJsonObjectString argument and the application field. It
 * inflates fragment_signup_mail when the base returns no view. Once onViewCreated fires, it looks
 * up the scroll view, progress bar, button and email field, attaches click handlers, then calls
 * resetView. The form, popup and back actions stay in the base class; the overrides of
 * disableUiComponents, enableUiComponents and the two reception callbacks only move the base work
 * onto the main thread. FragmentBuilder_ creates instances with their argument bundle already set.
 */
package com.calvifen.community.controller.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.SmartInfo;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpMailFragment_
    extends SignUpMailFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle key shared by the builder, which writes it, and injectFragmentArguments_, which reads
     * it back into gigyaJsonObjectString.
     */
    public static final String GIGYA_JSON_OBJECT_STRING_ARG = "gigyaJsonObjectString";
    /**
     * Root view of the fragment, set in onCreateView and cleared in onDestroyView;
     * internalFindViewById answers null whenever it is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the
        // previous one, so the listener registration inside init_ lands on onViewChangedNotifier_;
        // restoring the previous one afterwards leaves the current notifier as it was before this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the argument field and application are already set
        // by the time the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Look for the given view inside the root view of this fragment.
     *
     * @param resId The resource id of the view to search for.
     * @return The view if it is found, null otherwise.
     */
    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return (contentView_ == null)?(null):((T) contentView_.findViewById(resId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the layout only when the base class supplied no view;
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_signup_mail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references once the view is destroyed keeps the fragment from holding
        // the old hierarchy; these fields stay null until the next view is bound.
        contentView_ = null;
        scrollview = null;
        progressBar = null;
        signUpButton = null;
        emailEditText = null;
    }


    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, which is where the view
        // fields get bound; it must come after contentView_ exists or every lookup returns null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SignUpMailFragment_.FragmentBuilder_ builder() {
        return new SignUpMailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollview = hasViews.internalFindViewById(R.id.scrollview);
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        signUpButton = ((Button) hasViews.internalFindViewById(R.id.signup_button));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.email_edittext));
        // These three views have no field; they are looked up only to attach click handlers, and
        // each is skipped when the layout lacks that id.
        View view_signup_close_button = hasViews.internalFindViewById(R.id.signup_close_button);
        View view_signup_overlay_container = hasViews.internalFindViewById(R.id.signup_overlay_container);
        View view_back_button = hasViews.internalFindViewById(R.id.back_button);
        if (signUpButton != null) {
            signUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpMailFragment_.this.validateForm();
                }

            }
            );
        }
        if (view_signup_close_button != null) {
            view_signup_close_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpMailFragment_.this.closeLoginPopUp();
                }

            }
            );
        }
        if (view_signup_overlay_container != null) {
            view_signup_overlay_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpMailFragment_.this.closeLoginPopUp();
                }

            }
            );
        }
        if (view_back_button != null) {
            view_back_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpMailFragment_.this.backClicked();
                }

            }
            );
        }
        // resetView runs last so it sees every field bound above.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(GIGYA_JSON_OBJECT_STRING_ARG)) {
                // A missing key leaves the field as it was, and a null bundle skips injection
                // entirely.
                gigyaJsonObjectString = args_.getString(GIGYA_JSON_OBJECT_STRING_ARG);
            }
        }
    }

    @Override
    protected void disableUiComponents() {
        // Queues the base method on the main thread with no delay, so callers on any thread can
        // disable the inputs; the work runs later, not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpMailFragment_.super.disableUiComponents();
            }

        }
        , 0);
    }

    @Override
    protected void enableUiComponents() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpMailFragment_.super.enableUiComponents();
            }

        }
        , 0);
    }

    @Override
    public void onReceptionCompleted(final Object receivedObject, final SmartInfo smartInfo, final DataSource dataSource) {
        // No thread check here: the base callback is always queued on the main thread, even when
        // the result already arrives there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpMailFragment_.super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
            }

        }
        , 0);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpMailFragment_.super.onReceptionFailed(error, dataSource);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SignUpMailFragment_.FragmentBuilder_, SignUpMailFragment>
    {


        @Override
        public SignUpMailFragment build() {
            SignUpMailFragment_ fragment_ = new SignUpMailFragment_();
            // args is the bundle filled by the chained setters, so
            // builder().gigyaJsonObjectString(s).build() yields a fragment whose
            // gigyaJsonObjectString becomes s during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SignUpMailFragment_.FragmentBuilder_ gigyaJsonObjectString(String gigyaJsonObjectString) {
            args.putString(GIGYA_JSON_OBJECT_STRING_ARG, gigyaJsonObjectString);
            return this;
        }

    }

}
