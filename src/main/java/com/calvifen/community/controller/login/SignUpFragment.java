/*
 * Sign-up form shown as a popup. validateForm checks the username, email and password fields and
 * either shows the collected errors or calls signup, which locks the form and sends the request
 * through UserWS with this fragment as listener. The result arrives in onReceptionCompleted, which
 * swaps the form for the confirmation container, or onReceptionFailed, which unlocks the form and
 * shows the error in a dialog. resetView restores the form after the views are bound; the close
 * button and overlay close the popup through LoginHelper, and the back button finishes the hosting
 * activity.
 */
package com.calvifen.community.controller.login;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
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
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.webservice.UserWS;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_signup)
public class SignUpFragment extends AASmartPapFragment implements ModelPhpReceptionListener<String> {

    private static final long DURATION_BEFORE_CLOSE = 3000;
    /**
     * Display duration handed to AufAppMsg.showErrorText for the combined validation message.
     */
    private static final int ERROR_MESSAGE_DURATION = 7000;

    /**
     * Application instance used to send analytics events and passed to UserWS for the request.
     */
    @App
    protected AufApplication application;

    @ViewById(R.id.scrollview)
    protected View scrollview;
    @ViewById(R.id.confirm_container)
    protected View confirmContainer;
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewById(R.id.signup_button)
    protected Button signUpButton;

    @ViewById(R.id.login_edittext)
    protected EditText loginEditText;
    @ViewById(R.id.email_edittext)
    protected EditText emailEditText;
    @ViewById(R.id.password_edittext)
    protected EditText passwordEditText;
    @ViewById(R.id.confirm_password_edittext)
    protected EditText confirmPasswordEditText;

    @Override
    public void onResume() {
        super.onResume();
        // The analytics screen name is set only when the host is an AufActivity.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("sign_up");
        }
        loadSmartAd(getSmartInfo());
    }

    @AfterViews
    protected void resetView() {
        scrollview.setVisibility(View.VISIBLE);
        confirmContainer.setVisibility(View.GONE);
        getActivity().setTitle(getString(R.string.s_inscrire));
    }

    @Click(R.id.signup_button)
    protected void validateForm() {
        GoogleAnalyticsHelper.sendEvent(application, "sign_up_action", "sign_up", "home");
        // Messages are collected so every failed check is shown at once; a newline goes in only
        // before the second and later ones, e.g. empty username plus bad email gives "username
        // required\nbad email".
        StringBuilder errors = new StringBuilder();
        String username = loginEditText.getText().toString();
        if (username.isEmpty()) {
            errors.append(getString(R.string.login_nom_utilisateur_requis));
        }
        String email = emailEditText.getText().toString();
        if (email.isEmpty()) {
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.login_adresse_requise));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.login_adresse_mail_incorrecte));
        }
        String password = passwordEditText.getText().toString();
        String conirmPassword = confirmPasswordEditText.getText().toString();
        // At most one password message is added, checked in order: empty password, empty
        // confirmation, then mismatch; "abc" with "abd" reports only the mismatch.
        if (password.isEmpty()) {
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.login_mot_de_passe_requis));
        } else if (conirmPassword.isEmpty()) {
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.login_mot_de_passe_confirmation_requise));
        } else if (!password.equals(conirmPassword)) {
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.login_mots_de_passe_non_corespondants));
        }
        // The request is sent only when no check failed.
        if (errors.length() == 0) {
            signup(username, password, email);
        } else {
            AufAppMsg.showErrorText(getContext(), getView(), errors.toString(), ERROR_MESSAGE_DURATION);
        }
    }

    @Click({R.id.signup_close_button, R.id.signup_overlay_container})
    protected void closeLoginPopUp() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            LoginHelper.closeLoginPopup((AufActivity) getActivity());
        }
    }

    protected void signup(String username, String password, String email) {
        // The form is locked before the request so the button cannot send a second one while the
        // first is pending.
        disableUiComponents();
        // UserWS reports back through this fragment's onReceptionCompleted or onReceptionFailed.
        UserWS.signUp(application, username, email, password, this);
    }

    @UiThread
    protected void disableUiComponents() {
        signUpButton.setEnabled(false);
        loginEditText.setEnabled(false);
        emailEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        confirmPasswordEditText.setEnabled(false);
        loginEditText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void enableUiComponents() {
        signUpButton.setEnabled(true);
        loginEditText.setEnabled(true);
        emailEditText.setEnabled(true);
        passwordEditText.setEnabled(true);
        confirmPasswordEditText.setEnabled(true);
        loginEditText.setEnabled(true);
    }

    @UiThread
    @Override
    public void onReceptionCompleted(String receivedObject, DataSource dataSource) {
        // A null view means the view was destroyed before the answer arrived; returning avoids
        // touching fields cleared in onDestroyView.
        if (getView() == null) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.login_inscription_ok));
        progressBar.setVisibility(View.INVISIBLE);
        // The form is hidden and the confirmation shown; resetView switches them back.
        scrollview.setVisibility(View.GONE);
        confirmContainer.setVisibility(View.VISIBLE);
    }

    @Click(R.id.back_button)
    protected void backClicked(){
        if((getActivity() != null && !getActivity().isFinishing()) ||
                (Build.VERSION.SDK_INT > 16 && !getActivity().isDestroyed())) {

            // Leaves sign-up by finishing the whole hosting activity.
            getActivity().finish();
        }
    }

    @UiThread
    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        if (getView() == null) {
            return;
        }
        // Unlocks the form so the user can correct the data and submit again.
        enableUiComponents();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The error text is parsed as HTML before it is shown in the dialog.
        builder.setMessage(Html.fromHtml(error));
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Smart getSmartInfo() {
        return null;
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }
}
