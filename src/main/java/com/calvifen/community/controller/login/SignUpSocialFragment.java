/*
 * Drives a username and password sign-up form that completes a registration started with a JSON
 * string and an email passed as fragment arguments. validateForm gathers every input problem into
 * one message, and only a clean form reaches signup. signup disables the inputs, parses
 * gigyaJsonObjectString and sends it with the chosen credentials to UserWS.gigyaSignUp, naming
 * this fragment as the listener. A result carrying an AccessToken leads to getUserConnectedInfo,
 * which stores the user, sets it on the application and closes the popup or finishes the activity.
 * A result String becomes the confirmation text, and the form is swapped for the confirmation
 * container. A failure re-enables the inputs so the form can be sent again.
 */
package com.calvifen.community.controller.login;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.AASmartAbstractFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.webservice.UserWS;
import com.calvifen.community.model.webservice.listener.LoginListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_signup_social)
public class SignUpSocialFragment extends AASmartAbstractFragment implements ModelReceptionListener
{
    /**
     * Duration of display of error message in case of error
     */
    private final static int ERROR_MESSAGE_DURATION = 7000;

    /**
     * Duration before close, in milliseconds
     */
    private final static long DURATION_BEFORE_CLOSE = 3000; // 3 seconds

    /**
     * Scrollview containing form
     */
    @ViewById(R.id.scrollview)
    protected View scrollview;

    /**
     * Container for confirmation message
     */
    @ViewById(R.id.confirm_container)
    protected View confirmContainer;

    /**
     * Textview displaying a confirmation message after registration
     */
    @ViewById(R.id.confirm_textview)
    protected TextView confirmTextView;

    /**
     * Shown by disableUiComponents while a request runs; hidden again by the reception callbacks
     * or a JSON parse failure, not by enableUiComponents.
     */
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @ViewById(R.id.signup_button)
    protected Button signUpButton;

    /**
     * Source of the username; the input fields and the CGU checkbox are disabled together while a
     * request is running.
     */
    @ViewById(R.id.login_edittext)
    protected EditText loginEditText;

    @ViewById(R.id.password_edittext)
    protected EditText passwordEditText;

    @ViewById(R.id.confirm_password_edittext)
    protected EditText confirmPasswordEditText;

    /**
     * Container for CGU
     */
    @ViewById(R.id.cgu_container)
    protected ScrollView cguScrollView;

    /**
     * Checkbox for accepting or not CGU
     */
    @ViewById(R.id.accept_cgu)
    protected CheckBox acceptCguCheckbox;

    /**
     * Email passed as argument
     */
    @FragmentArg
    protected String email;

    /**
     * Json object string representation returned by Gigya
     */
    @FragmentArg
    protected String gigyaJsonObjectString;

    /**
     * Global {@link AufApplication} common to all application
     */
    @App
    protected AufApplication application;

    @Override
    protected Smart getSmartInfo()
    {
        // No Smart data is supplied, so onResume hands null to loadSmartAd.
        return null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only an AufActivity host records the analytics screen name; other hosts skip it.
        if (getActivity() != null && getActivity() instanceof AufActivity)
        {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("sign_up");
        }
        loadSmartAd(getSmartInfo());

    }

    @AfterViews
    protected void resetView()
    {
        // Restores the form and hides the confirmation, undoing the swap made after a successful
        // sign-up.
        scrollview.setVisibility(View.VISIBLE);
        confirmContainer.setVisibility(View.GONE);
        getActivity().setTitle(getString(R.string.s_inscrire));
        // The CGU block is shown only when the current country equals CountryHelper's IT value;
        // validateForm applies the same test before requiring the checkbox.
        if (CountryHelper.getInstance().getCurrentCountry(application).equals(CountryHelper.getInstance().getIT()))
        {
            //Prevent the parent view from intercepting touches while scrolling the CGU ScrollView
            cguScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing inside the CGU scroll view stops the parent from taking over the
                    // gesture so the inner text scrolls; lifting the finger hands interception
                    // back.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        cguScrollView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        cguScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    // Returning false leaves the event unconsumed, so the scroll view still
                    // handles it.
                    return false;
                }
            });
            cguScrollView.setVisibility(View.VISIBLE);
            acceptCguCheckbox.setVisibility(View.VISIBLE);
        }
        else
        {
            cguScrollView.setVisibility(View.GONE);
            acceptCguCheckbox.setVisibility(View.GONE);
        }
    }


    /**
     * Validate signup form
     */
    @Click(R.id.signup_button)
    protected void validateForm()
    {
        //We track the click on signup button
        GoogleAnalyticsHelper.sendEvent(application, "sign_up_action", "sign_up", "home");
        // Errors accumulate as lines of one message so the user sees every problem at once rather
        // than one per tap.
        StringBuilder errors = new StringBuilder();
        String username = loginEditText.getText().toString();
        if (username.isEmpty())
        {
            errors.append(getString(R.string.login_nom_utilisateur_requis));
        }
        String password = passwordEditText.getText().toString();
        String conirmPassword = confirmPasswordEditText.getText().toString();
        // The three password checks form a single chain, so at most one password error is
        // reported: empty password first, then empty confirmation, then a mismatch. For example,
        // an empty username with passwords "a" and "b" gives two lines: the username message
        // followed by the mismatch message.
        if (password.isEmpty())
        {
            // A newline is added only when earlier text exists, so the message never starts with
            // an empty line.
            if (errors.length() > 0) errors.append("\n");
            errors.append(getString(R.string.login_mot_de_passe_requis));
        }
        else if (conirmPassword.isEmpty())
        {
            if (errors.length() > 0) errors.append("\n");
            errors.append(getString(R.string.login_mot_de_passe_confirmation_requise));
        }
        else if (!password.equals(conirmPassword))
        {
            if (errors.length() > 0) errors.append("\n");
            errors.append(getString(R.string.login_mots_de_passe_non_corespondants));
        }
        // Outside IT there is no checkbox to tick, so acceptance is sent as true.
        boolean cguAccepted;
        // For Italy, we need to display acceptance of CGU
        if (CountryHelper.getInstance().getCurrentCountry(application).equals(CountryHelper.getInstance().getIT()))
        {
            cguAccepted = acceptCguCheckbox.isChecked();
        }
        else
        {
            cguAccepted = true;
        }
        // Repeats the country test to add the CGU error; an unchecked box in IT is the only case
        // that adds it.
        if (CountryHelper.getInstance().getCurrentCountry(application).equals(CountryHelper.getInstance().getIT())
                &&
                !acceptCguCheckbox.isChecked()
                )
        {
            if (errors.length() > 0) errors.append("\n");
            errors.append(getString(R.string.veuillez_accepter_les_cgu));
        }

        // Sign-up is attempted only with an empty error buffer; otherwise nothing is sent and the
        // message is shown for ERROR_MESSAGE_DURATION.
        if (errors.length() == 0)
        {
            //Valid form, we can sign up
            signup(username, password, cguAccepted);
        }
        else
        {
            //Display error message
            AufAppMsg.showErrorText(getContext(), getView(), errors.toString(), ERROR_MESSAGE_DURATION);
        }
    }

    /**
     * Close login popup
     */
    @Click({R.id.signup_close_button, R.id.signup_overlay_container})
    protected void closeLoginPopUp()
    {
        if (getActivity() != null && getActivity() instanceof AufActivity)
        {
            LoginHelper.closeLoginPopup((AufActivity) getActivity());
        }
    }

    /**
     * Sign up user
     * @param username Username chosen by user
     * @param password Password chosen by user
     * @param cguAccepted true if cgu is accepted
     */
    protected void signup(String username, String password, boolean cguAccepted)
    {
        // The inputs are disabled and the progress bar shown before the request starts, so a
        // second tap cannot send a duplicate sign-up.
        disableUiComponents();
        final JSONObject gigyaJsonData;
        if (gigyaJsonObjectString != null)
        {
            try
            {
                gigyaJsonData = new JSONObject(gigyaJsonObjectString);
                Log.e("AUFCOM", "Start sign up with email :" +email);
                // The result comes back through onReceptionCompleted or onReceptionFailed on this
                // fragment, since it passes itself as the listener.
                UserWS.gigyaSignUp(application, gigyaJsonData, username, password, email, cguAccepted, this);

            }
            catch (JSONException e)
            {
                Log.e("AUFCOM", "An error occured while serialising json string");
                // A malformed JSON string never reaches the server, so the form is made usable
                // again and the spinner hidden here instead of in a callback.
                enableUiComponents();
                progressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    @UiThread
    protected void disableUiComponents()
    {
        // Marked @UiThread because widget state is changed here; the subclass queues this body on
        // the main thread.
        signUpButton.setEnabled(false);
        loginEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        confirmPasswordEditText.setEnabled(false);
        loginEditText.setEnabled(false);
        acceptCguCheckbox.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void enableUiComponents()
    {
        // The progress bar is left as it is; each caller hides it separately.
        signUpButton.setEnabled(true);
        loginEditText.setEnabled(true);
        passwordEditText.setEnabled(true);
        confirmPasswordEditText.setEnabled(true);
        loginEditText.setEnabled(true);
        acceptCguCheckbox.setEnabled(true);
    }


    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource)
    {
        // The object type chooses the follow-up: an AccessToken triggers fetching the connected
        // user, a String becomes the confirmation text, and null or any other type changes no
        // content.
        if (receivedObject != null)
        {
            if (receivedObject instanceof AccessToken)
            {
                //connect user with access tokens
                getUserConnectedInfo((AccessToken) receivedObject);
            }
            else if (receivedObject instanceof String)
            {
                confirmTextView.setText(((String) receivedObject));
            }
        }
        // Once the user has left the screen there is no view left to update.
        if (getView() == null)
        {
            return;
        }
        // Swaps the form for the confirmation container so the same screen shows the outcome;
        // resetView swaps them back.
        progressBar.setVisibility(View.INVISIBLE);
        AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.login_inscription_ok));
        progressBar.setVisibility(View.INVISIBLE);
        scrollview.setVisibility(View.GONE);
        confirmContainer.setVisibility(View.VISIBLE);
    }

    @Click(R.id.back_button)
    protected void backClicked()
    {
        // Finishes the host activity when one is attached and either it is not already finishing
        // or, on KitKat and later, it is not destroyed.
        if ((getActivity() != null && !getActivity().isFinishing()) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getActivity() != null && !getActivity().isDestroyed())
                )
        {
            getActivity().finish();
        }
    }

    /**
     * Get connected user infos from access token
     * @param accessToken Access token returned by sign up
     */
    protected void getUserConnectedInfo(final AccessToken accessToken)
    {
        // Second request, made with the token from sign-up; its listener is local, so its results
        // never pass through this fragment's own reception methods.
        UserWS.getConnectedUserInfos(application, accessToken, new ModelPhpReceptionListener<User>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {

            }

            @Override
            public void onReceptionCompleted(User user, DataSource dataSource) {

                // A null user ends here: nothing is stored and no screen is closed.
                if (user != null)
                {
                    // The token is attached first, so the listener activity, the stored connection
                    // and application.connectedUser all receive a user that carries it.
                    user.setAccessToken(accessToken);
                    if (getActivity() instanceof LoginListener)
                    {
                        ((LoginListener) getActivity()).onLoginSuccessfull(user);
                    }

                    LoginHelper.storeUserConnexion(application, user, true);

                    application.connectedUser = user;
                    // Tablets close the login popup, while phones finish the activity. Once the
                    // user has left the screen there is neither to close.
                    if (application.getResources().getBoolean(R.bool.is_tablet))
                    {
                        if (getActivity() != null && getActivity() instanceof AufActivity)
                        {
                            LoginHelper.closeLoginPopup((AufActivity) getActivity());
                        }
                    }
                    else if (getActivity() != null)
                    {
                        getActivity().finish();
                    }
                }

            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                // A failure of this second request only shows a generic error message.
                AufAppMsg.showDefaultErrorText(getContext(), getView());
            }
        });
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionFailed(String errorMessage, DataSource dataSource)
    {
        // Re-enables the inputs and hides the spinner so the user can resubmit, unless the user
        // has left the screen.
        if (getView() == null)
        {
            return;
        }
        enableUiComponents();
        AufAppMsg.showErrorText(getContext(), getView(), errorMessage);
        progressBar.setVisibility(View.INVISIBLE);

    }

}
