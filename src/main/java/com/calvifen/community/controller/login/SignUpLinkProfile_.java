/*
 * Subclass of SignUpLinkProfile that supplies what its annotations declare. It reads the three
 * fragment arguments in onCreate and inflates fragment_signup_link_account. Once the view exists,
 * it binds the view fields and click handlers and then calls resetView. onCreate briefly installs
 * this instance's OnViewChangedNotifier, so the registration made in init_ lands on it;
 * onViewCreated later fires that notifier into onViewChanged. The @UiThread methods are overridden
 * to hand the base body to UiThreadExecutor. FragmentBuilder_ creates instances with their
 * arguments packed in a Bundle, under the same keys that injectFragmentArguments_ reads.
 */
package com.calvifen.community.controller.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpLinkProfile_
    extends SignUpLinkProfile
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView, and
     * while it is null internalFindViewById returns null for every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle keys. The builder methods write the same literal strings.
     */
    public final static String GIGYA_JSON_OBJECT_STRING_ARG = "gigyaJsonObjectString";
    public final static String USER_ARG = "user";
    public final static String EMAIL_ARG = "email";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this fragment's notifier is the current one, so that
        // registerOnViewChangedListener attaches to it; the previous notifier is put back
        // afterwards. init_ also runs before super.onCreate, so the arguments and application are
        // set before the base lifecycle continues.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)(((contentView_ == null)?null:contentView_.findViewById(id))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses any view the base class returns; otherwise it inflates the layout without attaching
        // it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_signup_link_account, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing every view reference is what the base class relies on when it checks getView
        // before touching its widgets.
        super.onDestroyView();
        contentView_ = null;
        scrollview = null;
        progressBar = null;
        signUpButton = null;
        passwordEditText = null;
        userWelcomeTextView = null;
        userWelcomeImageView = null;
        linkButton = null;
        mailFoundTitleTextView = null;
        createNewAccountTitleTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and finishes by calling resetView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, and listeners are attached only to
        // views that exist. The close button and the overlay both call closeLoginPopUp.
        scrollview = hasViews.internalFindViewById(R.id.scrollview);
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        signUpButton = ((Button) hasViews.internalFindViewById(R.id.signup_button));
        passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.password_edittext));
        userWelcomeTextView = ((TextView) hasViews.internalFindViewById(R.id.user_welcome));
        userWelcomeImageView = ((ImageView) hasViews.internalFindViewById(R.id.user_image_welcome));
        linkButton = ((Button) hasViews.internalFindViewById(R.id.link_button));
        mailFoundTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.mail_found));
        createNewAccountTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.create_new_account_title));
        View view_signup_close_button = hasViews.internalFindViewById(R.id.signup_close_button);
        View view_signup_overlay_container = hasViews.internalFindViewById(R.id.signup_overlay_container);
        if (linkButton!= null) {
            linkButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpLinkProfile_.this.LinkButton();
                }

            }
            );
        }
        if (signUpButton!= null) {
            signUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpLinkProfile_.this.showSignUpSocial();
                }

            }
            );
        }
        if (view_signup_close_button!= null) {
            view_signup_close_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpLinkProfile_.this.closeLoginPopUp();
                }

            }
            );
        }
        if (view_signup_overlay_container!= null) {
            view_signup_overlay_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpLinkProfile_.this.closeLoginPopUp();
                }

            }
            );
        }
        // Called last, so resetView sees the views already bound.
        resetView();
    }

    /**
     * Only keys present in the Bundle overwrite the fields; with no arguments, all three stay
     * null. user is read back with getSerializable, matching the builder's putSerializable.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(GIGYA_JSON_OBJECT_STRING_ARG)) {
                gigyaJsonObjectString = args_.getString(GIGYA_JSON_OBJECT_STRING_ARG);
            }
            if (args_.containsKey(USER_ARG)) {
                user = ((User) args_.getSerializable(USER_ARG));
            }
            if (args_.containsKey(EMAIL_ARG)) {
                email = args_.getString(EMAIL_ARG);
            }
        }
    }

    /**
     * Hands the base body to UiThreadExecutor with an empty id and zero delay, so it runs on the
     * main thread. The same pattern wraps enableUiComponents and both reception callbacks.
     */
    @Override
    protected void disableUiComponents() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpLinkProfile_.super.disableUiComponents();
            }

        }
        , 0L);
    }

    @Override
    protected void enableUiComponents() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpLinkProfile_.super.enableUiComponents();
            }

        }
        , 0L);
    }

    @Override
    public void onReceptionCompleted(final Object receivedObject, final SmartInfo currentSmartInfo, final DataSource source) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpLinkProfile_.super.onReceptionCompleted(receivedObject, currentSmartInfo, source);
            }

        }
        , 0L);
    }

    @Override
    public void onReceptionFailed(final String errorMsg, final DataSource source) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpLinkProfile_.super.onReceptionFailed(errorMsg, source);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SignUpLinkProfile>
    {


        @Override
        public SignUpLinkProfile build() {
            SignUpLinkProfile_ fragment_ = new SignUpLinkProfile_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ gigyaJsonObjectString(String gigyaJsonObjectString) {
            args.putString("gigyaJsonObjectString", gigyaJsonObjectString);
            return this;
        }

        /**
         * Stored with putSerializable and cast back to User in injectFragmentArguments_.
         */
        public FragmentBuilder_ user(User user) {
            args.putSerializable("user", user);
            return this;
        }

        public FragmentBuilder_ email(String email) {
            args.putString("email", email);
            return this;
        }

    }

}
