/*
 * Login screen that validates the username and password, then calls UserWS.loginUser with itself
 * as the LoginListener. The success and failure callbacks run on the UI thread. Failure re-enables
 * the form and shows a message. Success stores the connection, sets the application's connected
 * user, and then either closes the tablet popup or finishes the phone activity. Saved credentials
 * refill the form when "keep login" was stored. The social, mail-signup and link-profile helpers
 * share one pattern: on tablets (is_tablet) they open a LoginHelper popup, and on phones they
 * replace the login_container fragment with back-stack entry. getUserConnectedInfo turns an access
 * token into a user and funnels it into the same success path.
 */
package com.calvifen.community.controller.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.login.listener.SignUpButtonListener;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.LinkInfo;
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

@EFragment(R.layout.fragment_login)
public class LoginFragment extends AASmartPapFragment implements LoginListener {

    // ******************* Members *******************
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    static final private int REQUEST_CODE_SIGN_IN = 1;

    // ******** Enhanced members **********
    @App
    protected AufApplication application;

    // ******************* Views ********************
    // ******* Edit texts *******
    @ViewById(R.id.login_edittext)
    protected EditText loginEditText;
    @ViewById(R.id.password_edittext)
    protected EditText passwordEditText;

    // ******* Checkboxes *******
    @ViewById(R.id.keep_login_checkbox)
    protected CheckBox keepLoginCheckbox;

    // ******* Buttons *******
    @ViewById(R.id.connexion_button)
    protected Button connexionButton;
    @ViewById(R.id.forgot_password_button)
    protected Button forgotPasswordButton;

    // ******* Other *******
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewById(R.id.separator)
    protected View separator;
    @ViewById(R.id.scollView)
    protected ScrollView scrollView;
    @ViewById(R.id.cgu_container)
    protected ScrollView cguScrollView;
    @ViewById(R.id.sign_up_container)
    protected ViewGroup signUpContainer;
    @ViewById(R.id.connexion_in_progress_container)
    protected View connexionInProgressTextview;

    // ******************* Annotated members *******************
    @FragmentArg("signup_visible_key")
    protected boolean showSignUpSection = true;

    // ******* Controls members ********
    private SignUpButtonListener signUpButtonListener;

    @Override
    public void onResume() {
        super.onResume();
        // The analytics screen is set only when the host is an AufActivity, since that method
        // lives there.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("login");
        }

        // The activity title is changed only on non-tablet layouts.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            getActivity().setTitle(getString(R.string.se_connecter));
        }

        // getSmartInfo returns null here, and that value is what reaches loadSmartAd.
        loadSmartAd(getSmartInfo());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof SignUpButtonListener) {
            signUpButtonListener = (SignUpButtonListener) activity;
        }
    }

    /**
     * Runs after views are injected and puts the form back to its idle state: empty, enabled, and
     * with no progress shown.
     */
    @AfterViews
    protected void resetView() {
        loginEditText.setText("");
        passwordEditText.setText("");
        // Setting the typeface to default gives the password field the same font as the login
        // field.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        connexionButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);

        // INVISIBLE rather than GONE, so hiding the sign-up block and separator keeps their layout
        // space.
        signUpContainer.setVisibility(showSignUpSection ? View.VISIBLE : View.INVISIBLE);
        separator.setVisibility(showSignUpSection ? View.VISIBLE : View.INVISIBLE);
        scrollView.setBackgroundColor(showSignUpSection ? getResources().getColor(R.color.aufem_grey_light) : getResources().getColor(R.color.white));

        // The in-progress view may be absent from some layouts, hence the null check.
        if(connexionInProgressTextview != null) {
            connexionInProgressTextview.setVisibility(View.GONE);
        }

        // get last login
        SharedPreferences prefs = getActivity().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);
        // The flag defaults to false, so fields are refilled only after a login saved with "keep
        // login"; missing strings fall back to empty text.
        Boolean userKeepLogin = prefs.getBoolean("user_keep_login", false);
        if(userKeepLogin) {
            loginEditText.setText(prefs.getString("user_username", ""));
            passwordEditText.setText(prefs.getString("user_password", ""));
        }
    }

    @Click(R.id.connexion_button)
    protected void connexionClicked() {
        // The analytics event is sent before validation, so attempts with an incomplete form are
        // counted too.
        GoogleAnalyticsHelper.sendEvent(application, "login_action", "login", "home");
        if (!this.validForm()) {
            return;
        }

        // Inputs and the button stay disabled until a login callback re-enables them, which
        // prevents a second submission while a request is in flight.
        loginEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        connexionButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // launch connexion web service
        UserWS.loginUser(application, loginEditText.getText().toString(), passwordEditText.getText().toString(), this);
    }

    /**
     * Delegates to the host activity, which swaps in the sign-up fragment.
     */
    @Click(R.id.sign_up_button)
    protected void signUpClicked() {
        GoogleAnalyticsHelper.sendEvent(application, "login_action", "sign_up", "sign_up");
        if (signUpButtonListener != null) {
            signUpButtonListener.signupButtonClicked();
        }
    }

    /**
     * Both the close text and the close button hide the in-progress view and close the login
     * popup, but only when the host is an AufActivity.
     */
    @Click({R.id.close_connection_textview, R.id.close_login_btn})
    protected void closeLoginPopUp() {
        if(connexionInProgressTextview != null) {
            connexionInProgressTextview.setVisibility(View.GONE);
        }

        if(getActivity() != null && getActivity() instanceof AufActivity) {
            LoginHelper.closeLoginPopup((AufActivity) getActivity());
        }
    }

    @Click(R.id.forgot_password_button)
    protected void forgotPasswordButtonCLicked() {
        // Requires the application context to be an AufApplication, because the country lookup
        // needs it.
        if (getActivity() != null && getActivity().getApplicationContext() instanceof AufApplication) {
            Country country = CountryHelper.getInstance().getCurrentCountry((AufApplication) getActivity().getApplicationContext());
            // The path is appended directly, so the country's base URL must end with a separator
            // for the address to be well formed.
            String forgotPasswordUrl = country.getDomainBaseUrl() + "reloaded/users/forgotten-password";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(forgotPasswordUrl));
            getActivity().startActivity(browserIntent);
        }
    }

    /**
     * Collects every missing-field message at once. If both fields are empty, the result is the
     * login message, a newline, then the password message. If only the password is empty, the
     * result is just the password message. Whitespace-only input counts as filled, since only
     * isEmpty is checked.
     */
    private boolean validForm() {
        boolean validated = true;
        String msgErreur = "";

        if (loginEditText.getText().toString().isEmpty()) {
            msgErreur += getString(R.string.login_login_requis);
        }
        if (passwordEditText.getText().toString().isEmpty()) {
            if (!msgErreur.isEmpty()) {
                msgErreur += "\n";
            }
            msgErreur += getString(R.string.login_mot_de_passe_complete);
        }

        if (!msgErreur.isEmpty()) {
            AufAppMsg.showErrorText(getContext(), getView(), msgErreur);
            validated = false;
        }

        return validated;
    }

    @UiThread
    @Override
    public void onLoginSuccessfull(User user) {
        if(connexionInProgressTextview != null) {
            connexionInProgressTextview.setVisibility(View.GONE);
        }

        // Stops here when the fragment is detached, because every later step needs the activity.
        if(getActivity() == null) {
            return;
        }

        // Failure path when the checkbox is missing or storing the connection returns false: the
        // form is unlocked and a generic error is shown, and the connected user is left unchanged.
        if(keepLoginCheckbox == null || !LoginHelper.storeUserConnexion(getActivity(), user, keepLoginCheckbox.isChecked())) {
            // Views are null-checked because the callback can arrive after the view hierarchy is
            // gone.
            if(loginEditText != null && passwordEditText != null && connexionButton != null && progressBar != null) {
                loginEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                connexionButton.setEnabled(true);
            }
            AufAppMsg.showDefaultErrorText(getContext(), getView());
        } else {
            AufApplication application = (AufApplication) getActivity().getApplicationContext();
            // The connected user is published only after the connection has been stored.
            application.connectedUser = user;

            Toast.makeText(getActivity(), getString(R.string.login_connexion_reussie), Toast.LENGTH_SHORT).show();
            if(getActivity() != null) {
                // On tablets the login is a popup, so the host activity is told of the success if
                // it is a LoginListener and the popup is closed. On phones the login activity is
                // finished.
                if(getResources().getBoolean(R.bool.is_tablet)) {
                    if(getActivity() != null && getActivity() instanceof AufActivity) {

                        if(getActivity() instanceof LoginListener) {
                            ((LoginListener)getActivity()).onLoginSuccessfull(user);
                        }

                        LoginHelper.closeLoginPopup((AufActivity)getActivity());
                    }
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Also dispatched to the UI thread; it unlocks the form and shows the message the web service
     * sent.
     */
    @UiThread
    @Override
    public void onLoginFail(String errorMsg) {
        if(connexionInProgressTextview != null) {
            connexionInProgressTextview.setVisibility(View.GONE);
        }

        if(loginEditText != null && passwordEditText != null && connexionButton != null  &&progressBar != null) {
            loginEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
            connexionButton.setEnabled(true);
        }

        AufAppMsg.showErrorText(getContext(), getView(), errorMsg);
    }

    /**
     * Unlike the login callbacks, these logout callbacks use the views without null checks, so
     * they expect the view to still exist.
     */
    @Override
    public void onLogoutSuccessfull() {
        loginEditText.setEnabled(true);
        loginEditText.setText("");
        passwordEditText.setEnabled(true);
        passwordEditText.setText("");
        progressBar.setVisibility(View.INVISIBLE);
        connexionButton.setEnabled(true);
    }

    @Override
    public void onLogoutFail() {
        loginEditText.setEnabled(true);
        passwordEditText.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        connexionButton.setEnabled(true);
    }

    /**
     * No ad configuration for this screen; onResume passes this null to loadSmartAd.
     */
    @Override
    protected Smart getSmartInfo() {
        return null;
    }

    /**
     * The email is taken from the JSON when present. It stays an empty string if absent or
     * unreadable, and a read error is only logged.
     */
    protected void showSignUpSocial(JSONObject dataJsonObject) {
        String userMail = "";
        if (dataJsonObject.has("email")) {
            try {
                userMail = dataJsonObject.getString("email");
            } catch (JSONException exception) {
                Log.e("AUFCOM", "Error while retrieving user string");
            }
        }


        // On tablets the signup is a popup that needs an AufActivity host; without one, the call
        // logs and returns without showing anything.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            if(getActivity() == null || !(getActivity() instanceof AufActivity)) {
                Log.e("AUFCOM", "Error : no activity attached : impossible to show view");
                return;
            }

            LoginHelper.showSocialSignupPopup((AufActivity) getActivity(), userMail, dataJsonObject.toString());
        } else {
            // On phones the JSON travels as a string fragment argument and the fragment replaces
            // the login one; the back-stack entry lets Back return to login.
            SignUpSocialFragment fragment = SignUpSocialFragment_.builder().gigyaJsonObjectString(dataJsonObject.toString())
                    .email(userMail).build();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.login_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Same tablet/phone split as the social signup, but the popup receives the JSON object itself
     * while the fragment receives its string form.
     */
    protected void showSignUpMail(JSONObject dataJsonObject) {
        if(getResources().getBoolean(R.bool.is_tablet)) {
            if(getActivity() == null || !(getActivity() instanceof AufActivity)) {
                Log.e("AUFCOM", "Error : no activity attached : impossible to show view");
                return;
            }

            LoginHelper.showSignupMailPopup((AufActivity) getActivity(), dataJsonObject);
        } else {
            SignUpMailFragment fragment = SignUpMailFragment_.builder().gigyaJsonObjectString(dataJsonObject.toString()).build();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.login_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Same tablet/phone split, with the given user passed alongside the JSON to either the popup
     * or the fragment.
     */
    protected void showLinkProfile(JSONObject dataJsonObject, User user) {
        if(getResources().getBoolean(R.bool.is_tablet)) {
            if(getActivity() == null || !(getActivity() instanceof AufActivity)) {
                Log.e("AUFCOM", "Error : no activity attached : impossible to show view");
                return;
            }

            LoginHelper.showLinkProfilePopup((AufActivity) getActivity(), user, dataJsonObject.toString());
        } else {
            SignUpLinkProfile linkProfile = SignUpLinkProfile_.builder().gigyaJsonObjectString(dataJsonObject.toString())
                    .user(user).build();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.login_container, linkProfile);
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        }
    }

    /**
     * Fetches the user for an access token and feeds it into the normal success path, so a
     * token-based login ends the same way as a password login.
     */
    protected void getUserConnectedInfo(final AccessToken accessToken) {
        UserWS.getConnectedUserInfos(application, accessToken, new ModelPhpReceptionListener<User>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {
            }

            @Override
            public void onReceptionCompleted(User user, DataSource dataSource) {
                if (user != null) {
                    // The token is attached before onLoginSuccessfull, so the stored connection
                    // and the connected user carry it.
                    user.setAccessToken(accessToken);

                    // A null user is ignored entirely: no success path runs, no message is shown,
                    // and the in-progress view is not hidden.
                    onLoginSuccessfull(user);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Posted with runOnUiThread so the view is touched on the UI thread, whichever
                    // thread delivered the result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(connexionInProgressTextview != null) {
                                connexionInProgressTextview.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onReceptionFailed(String s, DataSource dataSource) {
                // If the fragment is detached the failure is dropped; otherwise the in-progress
                // view is hidden and a generic error is shown on the UI thread.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(connexionInProgressTextview != null) {
                            connexionInProgressTextview.setVisibility(View.GONE);
                        }
                        AufAppMsg.showDefaultErrorText(getContext(), getView());
                    }
                });
            }
        });
    }
}
