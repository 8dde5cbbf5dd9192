/*
 * Shows one private-message conversation by placing a PrivateMessageThreadFragment, built from the
 * messageThread and withFocus extras, in the main container. On each view reset it first handles
 * any deep-link parameters parsed from the launching intent. It stops if no user is stored;
 * otherwise it sets up the up button and titles the screen with the other participants' usernames.
 * A deep link that arrives while a temporary country is set shows a dialog that offers to open
 * preferences or go home, and then clears that temporary country. Logging out restarts the app
 * through a country-specific deep link.
 */
package com.calvifen.community.controller.privatemessage.thread;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Activity for the private message thread
 */

@SuppressLint("Registered")
@EActivity(R.layout.activity_private_message_thread)
public class PrivateMessageThreadActivity extends AufActivity {

    /* Private Fields */
    private static final String PRIVATE_MESSAGE_THREAD_LIST_TRANSACTION = "PrivateMessageThreadListTransaction";

    /* Views */
    @ViewById(R.id.main_container)
    protected FrameLayout container;
    /**
     * The target of the fragment replace below; a non-null container field confirms the view
     * exists in the inflated layout.
     */
    private static final int CONTAINER_ID = R.id.main_container;

    @Extra
    protected MessageThread messageThread;

    @Extra
    protected boolean withFocus;

    @App
    protected AufApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the superclass sets up the content view, hence
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    @Override
    protected void resetView() {
        super.resetView();

        // Check if is Deeplink
        HashMap<String, Object> params = DeeplinkHelper.parseDeepLink(this, getIntent());
        // Only a non-empty parameter map is handled as a deep link; an empty one continues as a
        // normal launch.
        if (params.size() > 0) {
            onReceiveDeeplink(params);
        }

        // Check if user is logged
        User currentUser = LoginHelper.getUserStoredInfos(this);
        // With no stored user the layout stays, but no action bar setup, title or fragment is
        // added.
        if (currentUser == null) {
            Log.w("AUFCOM", "No user connected. No thread to show;");
            return;
        }

        initActionBar();

        // Title
        if (messageThread != null) {
            // Joins the usernames of every participant except the current user, using User.equals
            // for the match; with participants A, B and current user C, the first name added has
            // no separator and the second gets ", ", giving "A, B".
            String usernameList = "";
            int userCount = 0;
            for (User user : messageThread.getUsers()) {
                if (user.equals(currentUser)) {
                    continue;
                }

                if (userCount > 0) {
                    usernameList += ", ";
                }

                usernameList += user.getUsername();

                userCount++;
            }

            setTitle(" " + getString(R.string.conversation_avec, usernameList));
        } else {
            // With no thread extra a generic messages title is used, and the fragment below still
            // receives a null thread.
            setTitle(" " + getString(R.string.mes_messages));
        }

        // Add Fragment
        if (container != null) {
            // Display the thread
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            PrivateMessageThreadFragment privateMessageThreadFragment = PrivateMessageThreadFragment_.builder()
                    .messageThread(messageThread)
                    .withFocus(withFocus)
                    .build();

            // Replacing under a fixed tag means a repeated resetView swaps out the earlier
            // fragment instead of stacking a second one.
            ft.replace(CONTAINER_ID, privateMessageThreadFragment, PRIVATE_MESSAGE_THREAD_LIST_TRANSACTION);
            ft.commit();
        }
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> params) {
        super.onReceiveDeeplink(params);
        // Only notify user of a mandatory action to perform
        if (CountryHelper.getInstance().isTemporaryCountry()) {

            // Read while the temporary country is still set; the reset at the end of this block
            // runs right after the dialog is shown, not after the user answers it.
            final Country temporaryCountry = CountryHelper.getInstance().getCurrentCountry(getApplicationContext());

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.impossible_afficher_contenu))
                    .setMessage(getString(R.string.connection_autre_domaine_requise, getString(temporaryCountry.getDomainNameResId()), getString(temporaryCountry.getDomainNameResId())))
                    .setPositiveButton(getString(R.string.changer_la_langue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPreferences();
                        }
                    })
                    .setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // showHome finishes this activity before starting the home screen.
                            showHome();
                        }
                    })
                    .show();

            // Delete temporary country
            CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);
        }
    }

    @UiThread
    protected void initActionBar() {
        // Toolbar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @OptionsItem(android.R.id.home)
    protected void homMenuClicked() {
        // The up button first closes an open left drawer; only when the drawer is closed does it
        // act as back.
        if (drawerToggle.isLeftDrawerOpen()) {
            toggleLeftDrawer();
        } else {
            // If the left drawer is closed, forward the click to the superClass
            // This will pop to the previous fragment or activity
            onBackPressed();
        }
    }

    @Override
    public void onLogoutSuccessfull() {
        super.onLogoutSuccessfull();

        // Reload home screen
        Intent homeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(CountryHelper.getInstance()
                .getCurrentCountry
                        (application)
                .getDeeplinkBaseResId()) + "://"));
        // NEW_TASK with CLEAR_TOP opens the home deep link on top of a cleared stack, and finish
        // removes this screen, which needs a logged-in user.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        // Marks the messages entry as the current one in the shared menu.
        return MenuItemEnum.MY_MESSAGES;
    }

    /* Preference Activity Helper */

    protected void showPreferences() {
        PreferencesActivity_.intent(this).start();
    }

    protected void showHome() {
        finish();

        HomeActivity_.intent(this).start();
    }
}
