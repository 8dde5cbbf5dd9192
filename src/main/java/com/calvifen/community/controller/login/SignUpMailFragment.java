/*
 * Asks a user coming from a social-network sign-in for an email address, then routes them by the
 * server's answer. validateForm checks the address, and saveMail sends it with the parsed
 * gigyaJsonObjectString to UserWS.gigyaSendMail, with this fragment as the listener. An Integer
 * reply equal to GIGYA_SOCIAL_REGISTER_ACTION leads to the new-account screen. A User reply means
 * the address already has an account, and leads to SignUpLinkProfile carrying that user. Each
 * destination is a popup on tablets, and on phones a back-stacked fragment replacing
 * login_container.
 */
package com.calvifen.community.controller.login;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.UserWS;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment which allows a user to register gigya social network
 * by declaring its email
 */
@EFragment(R.layout.fragment_signup_mail)
public class SignUpMailFragment extends AASmartPapFragment implements ModelReceptionListener {

    /**
     * Display time in milliseconds that is passed to showErrorText for validation errors.
     */
    private static final int ERROR_MESSAGE_DURATION = 7000 ; //7s
    private static final long DURATION_BEFORE_CLOSE = 3000; //3s

    @App
    protected AufApplication application;

    @ViewById(R.id.scrollview)
    protected View scrollview;

    // Components
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewById(R.id.signup_button)
    protected Button signUpButton;
    @ViewById(R.id.email_edittext)
    protected EditText emailEditText;

    // Arguments
    @FragmentArg
    protected String gigyaJsonObjectString;

    @Override
    public void onResume() {
        super.onResume();
        //Google analytics
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("sign_up");
        }
        loadSmartAd(getSmartInfo());
    }

    @AfterViews
    protected void resetView() {
        scrollview.setVisibility(View.VISIBLE);
        getActivity().setTitle(getString(R.string.s_inscrire));
    }

    @Click(R.id.signup_button)
    protected void validateForm() {
        //Send analytics events
        GoogleAnalyticsHelper.sendEvent(
                application,
                "sign_up_action",
                "sign_up",
                "home");

        // Validate form
        StringBuilder errorMessages = new StringBuilder();

        // Email
        String email = emailEditText.getText().toString();
        if(email.isEmpty()){
            // The separator check would join several messages; with this single field, at most one
            // message is ever added.
            if(errorMessages.length() > 0){
                errorMessages.append("\n");
            }
            errorMessages.append(getString(R.string.login_adresse_requise));
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            if(errorMessages.length() > 0){
                errorMessages.append("\n");
            }
            errorMessages.append(getString(R.string.login_adresse_mail_incorrecte));
        }

        if(errorMessages.length() == 0){
            saveMail(email);
        } else {
            AufAppMsg.showErrorText(getContext(), getView(), errorMessages.toString(), ERROR_MESSAGE_DURATION);
        }
    }

    @Click({R.id.signup_close_button, R.id.signup_overlay_container})
    protected void closeLoginPopUp() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            LoginHelper.closeLoginPopup((AufActivity) getActivity());
        }
    }

    /**
     * Locks the form first. The request is sent only when gigyaJsonObjectString is present. On a
     * parse failure the spinner is hidden here explicitly, because enableUiComponents in this
     * class leaves it alone.
     */
    protected void saveMail(String email) {
        disableUiComponents();

        if(gigyaJsonObjectString != null) {
            try {
                JSONObject gigyaJsonData = new JSONObject(gigyaJsonObjectString);

                UserWS.gigyaSendMail(
                        application,
                        gigyaJsonData,
                        email,
                        this);
            } catch (JSONException e) {
                Log.e("AUFCOM", "An error occured while serialising json string");
                enableUiComponents();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @UiThread
    protected void disableUiComponents() {
        signUpButton.setEnabled(false);
        emailEditText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike disableUiComponents, this leaves the spinner as it is; each caller hides it itself.
     */
    @UiThread
    protected void enableUiComponents() {
        signUpButton.setEnabled(true);
        emailEditText.setEnabled(true);
    }

    /**
     * The Integer reply is compared by int value against GIGYA_SOCIAL_REGISTER_ACTION, and any
     * other Integer unlocks the form and shows the default error. In the register and User cases
     * the form stays locked, because navigation follows. Any other reply type only hides the
     * spinner.
     */
    @Override
    @UiThread
    public void onReceptionCompleted(Object receivedObject, SmartInfo currentSmartInfo, DataSource source) {
        if(receivedObject != null && receivedObject instanceof Integer){

            int result = (Integer) receivedObject;

            if(result == UserWS.GIGYA_SOCIAL_REGISTER_ACTION.intValue()) {
                showSignUpSocial();
            } else {
                enableUiComponents();
                AufAppMsg.showDefaultErrorText(getContext(), getView());
            }

        } else if(receivedObject != null && receivedObject instanceof User){
            // An account already exists for this mail
            // Show association form
            User userAlreadyRegistered = (User) receivedObject;
            showLinkProfile(userAlreadyRegistered);
        }

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Finishes the activity when it is attached and not finishing, or, on KitKat and later, when
     * it is attached and not destroyed. The SDK check comes before the isDestroyed call.
     */
    @Click(R.id.back_button_container)
    protected void backClicked() {
        if (getActivity() != null && !getActivity().isFinishing()
                ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getActivity() != null && !getActivity().isDestroyed())))
        {
            getActivity().finish();
        }
    }

    @Override
    @UiThread
    public void onReceptionFailed(String errorMsg, DataSource source) {
        enableUiComponents();
        AufAppMsg.showErrorText(getContext(), getView(), errorMsg);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the email from the field again, so the value sent is whatever is typed when the reply
     * arrives. It uses the same tablet and phone split as SignUpLinkProfile.showSignUpSocial.
     */
    protected void showSignUpSocial() {
        String email = emailEditText.getText().toString();

        if(getResources().getBoolean(R.bool.is_tablet)) {
            if (getActivity() == null || !(getActivity() instanceof AufActivity)) {
                Log.e("AUFCOM", "Error : no activity attached : impossible to show view");
                return;
            }
            LoginHelper.showSocialSignupPopup((AufActivity) getActivity(), email, gigyaJsonObjectString);
        } else {
            SignUpSocialFragment signUpSocialFragment = SignUpSocialFragment_
                    .builder()
                    .gigyaJsonObjectString(this.gigyaJsonObjectString)
                    .email(email)
                    .build();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.login_container, signUpSocialFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * The typed email is stored on the found user rather than passed as the email argument, so
     * SignUpLinkProfile receives it only through user. On phones, the back-stack entry lets Back
     * return to this form.
     */
    protected void showLinkProfile(User user) {
        String email = emailEditText.getText().toString();
        user.setEmail(email);

        if(getResources().getBoolean(R.bool.is_tablet)) {
            if (getActivity() == null || !(getActivity() instanceof AufActivity)) {
                Log.e("AUFCOM", "Error : no activity attached : impossible to show view");
                return;
            }
            LoginHelper.showLinkProfilePopup((AufActivity) getActivity(), user, gigyaJsonObjectString);
        } else {
            SignUpLinkProfile signUpLinkProfile = SignUpLinkProfile_
                    .builder()
                    .gigyaJsonObjectString(this.gigyaJsonObjectString)
                    .user(user)
                    .build();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.login_container, signUpLinkProfile);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected Smart getSmartInfo() {
        // No smart ad for this fragment
        return null;
    }
}
