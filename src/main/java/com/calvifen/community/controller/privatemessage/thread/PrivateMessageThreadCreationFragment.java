/*
 * Runs the new-conversation form. It loads the connected user's contacts as suggestions for the
 * recipient field, prefills a given recipient, and sends the recipient username and message text
 * to MessageThreadDataManager.createThread on a background thread. Sending starts either from the
 * on-screen button, which first disables itself, or from the action-bar send item. The validation,
 * success and failure paths turn the button back on. The data manager calls this fragment back as
 * its ModelReceptionListener: a MessageThread result goes to the hosting activity through
 * PrivateMessageCreationListener, and anything else is shown on screen as an error.
 */
package com.calvifen.community.controller.privatemessage.thread;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.privatemessage.thread.adapter.PrivateMessageContactAutocompleteAdapter;
import com.calvifen.community.controller.privatemessage.thread.listener.PrivateMessageCreationListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.UserDataManager;
import com.calvifen.community.model.datamanager.privatemessage.MessageThreadDataManager;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment for the private message thread creation
 */
@EFragment(R.layout.fragment_private_message_creation_thread)
public class PrivateMessageThreadCreationFragment extends AASmartPapFragment implements
        ModelReceptionListener {

    /* Views */
    @ViewById(R.id.recipient_edittext)
    protected AutoCompleteTextView recipientEditText;

    @ViewById(R.id.content_edittext)
    protected EditText contentEditText;

    @ViewById(R.id.envoyer_button)
    protected Button sendButton;

    @App
    protected AufApplication application;

    /**
     * Optional prefilled recipient; only its username is used.
     */
    @FragmentArg
    protected User recipient;

    /* Private Fields */
    private PrivateMessageCreationListener privateMessageCreationListener;

    @Override
    public void onResume() {
        super.onResume();
        // Google analytics tracking
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("private_message_thread_creation");
        }

        // The ad is reloaded on every resume with whatever getSmartInfo returns.
        loadSmartAd(getSmartInfo());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null when the host doesn't implement the listener, and then a created thread is
        // not passed on anywhere.
        if (activity instanceof PrivateMessageCreationListener) {
            this.privateMessageCreationListener = (PrivateMessageCreationListener) activity;
        }
    }

    @AfterViews
    public void resetView() {

        User connectedUser = LoginHelper.getUserStoredInfos(application);

        // Contact suggestions are fetched only for a stored user; without one the field gets no
        // suggestion adapter.
        if (connectedUser != null) {
            UserDataManager.getCompleteContactList(application, connectedUser, new
                    ModelReceptionListener() {
                        @Override
                        public void onReceptionCompleted(Object receivedObject, SmartInfo
                                smartInfo, DataSource dataSource) {
                            // The cast to ArrayList<User> checks only the list class at runtime,
                            // so the catch covers a result that is not an ArrayList; element types
                            // are not checked here.
                            try {
                                //Update the UI
                                ArrayList<User> userList = (ArrayList<User>) receivedObject;
                                PrivateMessageContactAutocompleteAdapter adapter = new
                                        PrivateMessageContactAutocompleteAdapter(application,
                                        userList);

                                recipientEditText.setAdapter(adapter);
                            } catch (ClassCastException classCastException) {
                                Log.e("AUFCOM","Error while retrieving contact list");
                            }
                        }

                        // A failed contact fetch leaves the field without suggestions and shows no
                        // message.
                        @Override
                        public void onReceptionFailed(String error, DataSource dataSource) {
                        }
                    });
        }

        // Only the username is put in the field, because sending reads the recipient back as text.
        if (recipient != null) {
            recipientEditText.setText(recipient.getUsername());
        }

        // Option menu
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.private_message_creation_menu, menu);
        // On tablets this item is hidden, and sending goes through the click handler bound to
        // create_message_send_button.
        MenuItem menuItem = menu.findItem(R.id.menu_send);
        // Send item only shown on phones
        menuItem.setVisible(!getResources().getBoolean(R.bool.is_tablet));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @OptionsItem(R.id.menu_send)
    protected void sendButtonClicked() {

        if (getActivity() != null) {

            // With no stored user, the default error is shown and the button is turned back on so
            // the user can retry.
            User user = LoginHelper.getUserStoredInfos(getActivity());
            if (user == null) {
                AufAppMsg.showDefaultErrorText(getContext(), getView());
                if (sendButton != null) {
                    sendButton.setEnabled(true);
                }
            } else {
                String recipientUsername = recipientEditText.getText().toString();
                String content = contentEditText.getText().toString();

                // Only the recipient is required, so an empty message body is still posted;
                // returning here keeps postThread from running.
                if (recipientUsername.isEmpty()) {
                    AufAppMsg.showErrorText(getContext(), getView(), getString(R.string
                            .merci_de_saisir_le_pseudo_d_un_destinataire));
                    if (sendButton != null) {
                        sendButton.setEnabled(true);
                    }
                    return;
                }

                // The title argument is an empty string, so threads from this form are created
                // without a title.
                postThread(user, recipientUsername, "", content);
            }
        }
    }

    @Click(R.id.create_message_send_button)
    protected void sendPrivateMessage() {
        if (sendButton != null) {
            // Disabled before sending to block repeat taps until a result or an error turns it
            // back on.
            sendButton.setEnabled(false);
        }
        sendButtonClicked();
    }

    @Click({R.id.create_message_close_button, R.id.create_message_background})
    protected void closePrivateMessagePopUp() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before the popup helper closes the form.
            imm.hideSoftInputFromWindow (getView().getWindowToken(), 0);

            //close popup
            PrivateMessageHelper.closeCreatePrivateMessagePopup((AufActivity)getActivity());
        }
    }

    @Background
    protected void postThread(User user, String recipient, String title, String content) {
        // Runs off the UI thread and passes this fragment as the listener, so the outcome arrives
        // in onReceptionCompleted or onReceptionFailed.
        MessageThreadDataManager.createThread(application, user, recipient, title, content, this);
    }

    /*  Interface Implementation */

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource
            dataSource) {

        // REUSE runs this method at once when already on the UI thread and posts it there
        // otherwise, so views can be touched. A null or non-MessageThread result goes to
        // onReceptionFailed with a fixed message, which turns the button back on and shows that
        // text.
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        if (receivedObject != null && receivedObject instanceof MessageThread) {
            if (privateMessageCreationListener != null) {
                privateMessageCreationListener.onPrivateMessageCreationComplete((MessageThread)
                        receivedObject);
            }
        } else {
            onReceptionFailed("Data received are in a wrong format", DataSource.WEB);
        }
    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        // Turning the button back on before showing the error lets the user correct the form and
        // send again.
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }

        Log.w("AUFCOM", "Error while posting message : " + error);
        AufAppMsg.showErrorText(getContext(), getView(), error);
    }

    @Override
    protected Smart getSmartInfo() {
        // This screen supplies no ad placement, and onResume passes this null to loadSmartAd.
        return null;
    }
}
