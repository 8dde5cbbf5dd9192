/*
 * Lets a user whose social-network sign-in matched an existing account attach it to that account
 * by typing the account password, or switch to creating a new account instead. The user, email and
 * gigyaJsonObjectString values arrive as fragment arguments, and resetView fills the welcome text,
 * avatar and button labels from them. A link click checks the password, locks the form and sends
 * the parsed JSON and the user to UserWS.gigyaLinkProfile, with this fragment as the listener. An
 * AccessToken reply triggers a second request for the connected user. When that request succeeds,
 * the login is stored in application.connectedUser and the popup is closed or the activity
 * finished.
 */
package com.calvifen.community.controller.login;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.smart.AASmartPapFragment;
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
import com.calvifen.community.model.webservice.parser.UserJsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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
 * Fragment which allows a user to associate this social network info to an existing account
 */
@EFragment(R.layout.fragment_signup_link_account)
public class SignUpLinkProfile extends AASmartPapFragment implements ModelReceptionListener {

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
    @ViewById(R.id.password_edittext)
    protected EditText passwordEditText;
    @ViewById(R.id.user_welcome)
    protected TextView userWelcomeTextView;
    @ViewById(R.id.user_image_welcome)
    protected ImageView userWelcomeImageView;
    @ViewById(R.id.link_button)
    protected Button linkButton;
    @ViewById(R.id.mail_found)
    protected TextView mailFoundTitleTextView;
    @ViewById(R.id.create_new_account_title)
    protected TextView createNewAccountTitleTextView;

    // Arguments
    @FragmentArg
    protected String gigyaJsonObjectString;
    /**
     * Existing account found for the email. When it is null, a link click only shows the default
     * error, and resetView leaves the welcome views untouched.
     */
    @FragmentArg
    protected User user;
    /**
     * Optional. It is copied onto user before linking only when non-empty, and it is forwarded
     * unchanged to the social sign-up screen.
     */
    @FragmentArg
    protected String email;

    @Override
    public void onResume() {
        super.onResume();
        //Google analytics
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("sign_up");
        }
        // getSmartInfo returns null in this fragment, so loadSmartAd is always handed null here.
        loadSmartAd(getSmartInfo());
    }

    /**
     * Runs once the views are bound, because the subclass calls it at the end of onViewChanged. A
     * view field is non-null here only if the layout contains that id.
     */
    @AfterViews
    protected void resetView() {
        scrollview.setVisibility(View.VISIBLE);
        getActivity().setTitle(getString(R.string.s_inscrire));

        if(user != null) {
            userWelcomeTextView.setText(getString(R.string.bienvenue_user, user.getUsername()));

            // Rounded corners of 100 px and in-memory caching. pic_loading is shown both while the
            // avatar loads and when its URL is empty.
            DisplayImageOptions userImageDisplayer = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(100))
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.pic_loading)
                    .showImageOnLoading(R.drawable.pic_loading)
                    .showImageForEmptyUri(R.drawable.pic_loading)
                    .build();

            ImageLoader.getInstance().displayImage(user.getUserImageUrl(), userWelcomeImageView, userImageDisplayer);

            linkButton.setText(getString(R.string.associer_a_user, user.getUsername()));

            // The provider name is parsed from the JSON only when the layout has the
            // create-new-account title, and that name fills both titles.
            if(createNewAccountTitleTextView != null) {
                String provider = UserJsonParser.parseGigyaProviderName(gigyaJsonObjectString);
                mailFoundTitleTextView.setText(getString(R.string.nous_avons_bien_trouve_votre_adresse_mail, provider));
                createNewAccountTitleTextView.setText(getString(R.string.je_souhaite_creer_un_nouveau_compte, provider));
            }
        }
    }

    /**
     * The user check comes first because setPassword and the request both need a user. The form is
     * locked before the request is sent. A JSON parse failure unlocks it again and shows the
     * default error.
     */
    @Click(R.id.link_button)
    protected void LinkButton() {
        if(user == null) {
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }
        // Validate form
        if(this.validForm()){
            // Send request
            disableUiComponents();

            try {

                JSONObject gigyaJsonData = new JSONObject(gigyaJsonObjectString);

                // The typed password travels on the user object itself. It is only checked for
                // being non-empty.
                user.setPassword(passwordEditText.getText().toString());
                if(email != null && !email.isEmpty()) {
                    user.setEmail(email);
                }

                // The reply comes back through this fragment's onReceptionCompleted or
                // onReceptionFailed.
                UserWS.gigyaLinkProfile(
                        application,
                        gigyaJsonData,
                        user,
                        this);

            } catch (JSONException e) {
                enableUiComponents();
                AufAppMsg.showDefaultErrorText(getContext(), getView());
                Log.e("AUFCOM", "Error while parsing gigya json info. Impossible to link profile");
            }
        }
    }

    /**
     * Switches to the new-account flow with the same email and JSON. On tablets (R.bool.is_tablet)
     * it opens a popup and needs an AufActivity to be attached. On phones it replaces
     * login_container and pushes the transaction on the back stack, so Back returns to this
     * screen.
     */
    @Click(R.id.signup_button)
    protected void showSignUpSocial() {
        if(getResources().getBoolean(R.bool.is_tablet)){
            if (getActivity() == null || !(getActivity() instanceof AufActivity)) {
                Log.e("AUFCOM", "Error : no activity attached : impossible to show view");
                return;
            }
            LoginHelper.showSocialSignupPopup((AufActivity) getActivity(), this.email, this.gigyaJsonObjectString);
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
     * Both the close button and the overlay behind the dialog close it. If no AufActivity is
     * attached, nothing happens.
     */
    @Click({R.id.signup_close_button, R.id.signup_overlay_container})
    protected void closeLoginPopUp() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            LoginHelper.closeLoginPopup((AufActivity) getActivity());
        }
    }

    /**
     * Builds a newline-joined error text from every failed check; any text makes the result false
     * and is shown to the user. Example: password "" gives only the password-required string and
     * returns false, while "x" shows nothing and returns true.
     */
    private boolean validForm() {
        boolean isFormValid = true;
        String errorMessage = "";

        if (passwordEditText.getText().toString().isEmpty()) {
            if (errorMessage.isEmpty() == false) {
                errorMessage = errorMessage + "\n";
            }

            errorMessage = errorMessage + getString(R.string.login_mot_de_passe_complete);
        }

        // Display error message
        if (!errorMessage.isEmpty()) {
            isFormValid = false;
            AufAppMsg.showErrorText(getContext(), getView(), errorMessage);
        }

        return isFormValid;
    }

    /**
     * Locks both buttons and the password field and shows the spinner. The subclass runs this body
     * on the main thread.
     */
    @UiThread
    protected void disableUiComponents() {
        signUpButton.setEnabled(false);
        linkButton.setEnabled(false);
        passwordEditText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The subclass sets every view field to null when the view is destroyed, so this check keeps
     * the method from touching those null fields afterwards.
     */
    @UiThread
    protected void enableUiComponents() {
        // Nothing to unlock once the user has left the screen.
        if (getView() == null) {
            return;
        }
        signUpButton.setEnabled(true);
        linkButton.setEnabled(true);
        passwordEditText.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Handles three reply shapes from the link request. An AccessToken means the link succeeded,
     * so the user's profile is fetched next. A String is server error text and is shown as is.
     * Anything else, null included, gives the default error. The spinner is hidden in all three
     * cases.
     */
    @Override
    @UiThread
    public void onReceptionCompleted(Object receivedObject, SmartInfo currentSmartInfo, DataSource source) {
        // Get user info from the access token

        if(receivedObject != null && receivedObject instanceof AccessToken){
            AccessToken accessToken = (AccessToken) receivedObject;
            this.getUserConnectedInfo(accessToken);
        } else if(receivedObject != null && receivedObject instanceof String) {
            String errorMsg = (String) receivedObject;
            enableUiComponents();
            AufAppMsg.showErrorText(getContext(), getView(), errorMsg);
        } else {
            enableUiComponents();
            AufAppMsg.showDefaultErrorText(getContext(), getView());
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Second request, run after a successful link. On a non-null user it attaches the token,
     * notifies a LoginListener activity, persists the login and sets application.connectedUser. It
     * then closes the popup with a confirmation on tablets, or finishes the activity on phones. A
     * failure shows the default error rather than the server text.
     */
    protected void getUserConnectedInfo(final AccessToken accessToken) {
        UserWS.getConnectedUserInfos(
                application,
                accessToken,
                new ModelPhpReceptionListener<User>() {
                    @Override
                    public void onReceptionCompleted(User user, DataSource source) {
                        if(user != null) {
                            user.setAccessToken(accessToken);
                            // Notify the activity and store the user connection
                            if (getActivity() instanceof LoginListener) {
                                LoginListener callbackActivity = (LoginListener) getActivity();
                                callbackActivity.onLoginSuccessfull(user);
                            }
                            LoginHelper.storeUserConnexion(application, user, true);

                            // Add user to singleton
                            application.connectedUser = user;

                            if (application.getResources().getBoolean(R.bool.is_tablet)) {
                                if (getActivity() != null && getActivity() instanceof AufActivity) {
                                    LoginHelper.closeLoginPopup((AufActivity) getActivity());
                                    AufAppMsg.showInfoText(getActivity(), getView(), getString(R.string.vou_etes_bien_connecter_au_compte, user.getUsername()));
                                }
                            } else if (getActivity() != null) {
                                // Close activity, unless the user has already left it
                                getActivity().finish();
                            }
                        }
                        // Runs for both null and non-null replies. enableUiComponents returns
                        // early if the view is already gone.
                        enableUiComponents();
                    }

                    @Override
                    public void onReceptionFailed(String errorMsg, DataSource source) {
                        enableUiComponents();
                        AufAppMsg.showDefaultErrorText(getContext(), getView());
                    }

                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {

                    }
                });
    }

    @Override
    @UiThread
    public void onReceptionFailed(String errorMsg, DataSource source) {
        // Nothing to show once the user has left the screen.
        if (getView() == null) {
            return;
        }
        enableUiComponents();
        AufAppMsg.showErrorText(getContext(), getView(), errorMsg);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Smart getSmartInfo() {
        // No smart ad for this fragment
        return null;
    }

}
