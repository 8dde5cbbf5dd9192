/*
 * Extends SignUpSocialFragment with the lifecycle glue its annotations need. Before the base
 * onCreate runs, it copies the email and gigyaJsonObjectString arguments into their fields and
 * fetches the application singleton. It inflates fragment_signup_social when the base returns no
 * view. After onViewCreated, it binds the ten view fields, attaches the sign-up, close, overlay
 * and back click handlers, and calls resetView. The UI-state overrides send the base work to the
 * main thread: disableUiComponents and enableUiComponents always queue it, while the two reception
 * callbacks run it at once when already on the main thread and queue it otherwise.
 */
package com.calvifen.community.controller.login;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.SmartInfo;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpSocialFragment_
    extends SignUpSocialFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle keys written by FragmentBuilder_ and read back by injectFragmentArguments_; both
     * sides must use the same strings.
     */
    public static final String EMAIL_ARG = "email";
    public static final String GIGYA_JSON_OBJECT_STRING_ARG = "gigyaJsonObjectString";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ is recorded on
        // onViewChangedNotifier_, then restores the previous notifier once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and application are set before super.onCreate, so they are already in place
        // when the base onCreate runs.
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
        // Null before onCreateView and after onDestroyView, so a lookup outside the view lifetime
        // yields null rather than failing.
        return (contentView_ == null)?(null):((T) contentView_.findViewById(resId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_signup_social, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every bound view lets the destroyed hierarchy be released; the fields stay null
        // until onViewChanged binds the next view.
        contentView_ = null;
        scrollview = null;
        confirmContainer = null;
        confirmTextView = null;
        progressBar = null;
        signUpButton = null;
        loginEditText = null;
        passwordEditText = null;
        confirmPasswordEditText = null;
        cguScrollView = null;
        acceptCguCheckbox = null;
    }


    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after contentView_ is in
        // place so each lookup can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SignUpSocialFragment_.FragmentBuilder_ builder() {
        return new SignUpSocialFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollview = hasViews.internalFindViewById(R.id.scrollview);
        confirmContainer = hasViews.internalFindViewById(R.id.confirm_container);
        confirmTextView = ((TextView) hasViews.internalFindViewById(R.id.confirm_textview));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        signUpButton = ((Button) hasViews.internalFindViewById(R.id.signup_button));
        loginEditText = ((EditText) hasViews.internalFindViewById(R.id.login_edittext));
        passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.password_edittext));
        confirmPasswordEditText = ((EditText) hasViews.internalFindViewById(R.id.confirm_password_edittext));
        // Bound in every country; resetView shows them in IT and hides them elsewhere.
        cguScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.cgu_container));
        acceptCguCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.accept_cgu));
        View view_signup_close_button = hasViews.internalFindViewById(R.id.signup_close_button);
        View view_signup_overlay_container = hasViews.internalFindViewById(R.id.signup_overlay_container);
        View view_back_button = hasViews.internalFindViewById(R.id.back_button);
        // Each handler is attached only when its view exists in the layout, so a missing id leaves
        // that action unwired instead of throwing.
        if (signUpButton != null) {
            signUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpSocialFragment_.this.validateForm();
                }

            }
            );
        }
        if (view_signup_close_button != null) {
            view_signup_close_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpSocialFragment_.this.closeLoginPopUp();
                }

            }
            );
        }
        if (view_signup_overlay_container != null) {
            view_signup_overlay_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpSocialFragment_.this.closeLoginPopUp();
                }

            }
            );
        }
        if (view_back_button != null) {
            view_back_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpSocialFragment_.this.backClicked();
                }

            }
            );
        }
        // resetView runs after all bindings, since it writes to the scroll view, confirmation
        // container, CGU scroll view and checkbox.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(GIGYA_JSON_OBJECT_STRING_ARG)) {
                gigyaJsonObjectString = args_.getString(GIGYA_JSON_OBJECT_STRING_ARG);
            }
            // Each key is read only if present, so an absent email leaves the field unchanged; a
            // null bundle skips both.
            if (args_.containsKey(EMAIL_ARG)) {
                email = args_.getString(EMAIL_ARG);
            }
        }
    }

    @Override
    protected void disableUiComponents() {
        // Queued with no delay even from the main thread, so the inputs change after the current
        // call returns rather than inside it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpSocialFragment_.super.disableUiComponents();
            }

        }
        , 0);
    }

    @Override
    protected void enableUiComponents() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpSocialFragment_.super.enableUiComponents();
            }

        }
        , 0);
    }

    @Override
    public void onReceptionCompleted(final Object receivedObject, final SmartInfo smartInfo, final DataSource dataSource) {
        // Comparing with the main looper's thread matches the REUSE propagation: a result
        // delivered on the main thread runs immediately, while one from another thread is queued
        // there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SignUpSocialFragment_.super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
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
                    SignUpSocialFragment_.super.onReceptionFailed(errorMessage, dataSource);
                }

            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SignUpSocialFragment_.FragmentBuilder_, SignUpSocialFragment>
    {


        @Override
        public SignUpSocialFragment build() {
            // Each build gives a new fragment carrying the builder's bundle. For example,
            // builder().email(e).gigyaJsonObjectString(s).build() yields a fragment whose fields
            // get e and s in onCreate.
            SignUpSocialFragment_ fragment_ = new SignUpSocialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SignUpSocialFragment_.FragmentBuilder_ gigyaJsonObjectString(String gigyaJsonObjectString) {
            args.putString(GIGYA_JSON_OBJECT_STRING_ARG, gigyaJsonObjectString);
            return this;
        }

        public SignUpSocialFragment_.FragmentBuilder_ email(String email) {
            args.putString(EMAIL_ARG, email);
            return this;
        }

    }

}
