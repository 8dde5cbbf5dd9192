/*
 * Hosts the form for starting a new private-message conversation by placing a
 * PrivateMessageThreadCreationFragment, built from the optional recipient extra, in the main
 * container. It first handles deep-link parameters from the launching intent and shows the
 * temporary-country dialog when needed. The fragment reports a created thread through
 * PrivateMessageCreationListener. This activity then opens PrivateMessageThreadActivity for that
 * thread and finishes, so the form does not stay on the back stack.
 */
package com.calvifen.community.controller.privatemessage.thread;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.controller.privatemessage.thread.listener.PrivateMessageCreationListener;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Activity for the private message thread creation
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_private_message_thread_creation)
public class PrivateMessageThreadCreationActivity extends AufActivity implements PrivateMessageCreationListener {

    /* Private Fields */
    private static final String PRIVATE_MESSAGE_THREAD_CREATION_TRANSACTION = "PrivateMEssageThreadCreationTransaction";

    /* Views */
    @ViewById(R.id.main_container)
    protected FrameLayout container;
    /**
     * The target of the fragment replace below; a non-null container field confirms the view
     * exists in the inflated layout.
     */
    private static final int CONTAINER_ID = R.id.main_container;

    /**
     * Passed on to the fragment to prefill the recipient field; null leaves the field empty.
     */
    @Extra
    protected User recipient;

    @App
    protected AufApplication application;

    @AfterViews
    @Override
    public void resetView() {
        super.resetView();

        // Check if is Deeplink
        HashMap<String, Object> params = DeeplinkHelper.parseDeepLink(this, getIntent());
        // Only a non-empty parameter map is handled as a deep link; an empty one continues as a
        // normal launch.
        if (params.size() > 0) {
            onReceiveDeeplink(params);
        }

        // Toolbar
        initActionBar();

        // Toolbar
        setTitle(R.string.mes_messages);
        // Initialisation of a back arrow instead of a menu button for Navigation Drawer
        setDisplayArrow(true);

        // Add Fragment
        if (container != null) {
            // Display the thread creation form
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            PrivateMessageThreadCreationFragment privateMessageThreadCreationFragment = PrivateMessageThreadCreationFragment_.builder()
                    .recipient(recipient)
                    .build();

            // Replacing under a fixed tag means a repeated resetView swaps out the earlier form
            // instead of stacking a second one.
            ft.replace(CONTAINER_ID, privateMessageThreadCreationFragment, PRIVATE_MESSAGE_THREAD_CREATION_TRANSACTION);
            ft.commit();
        }

        // This last call replaces the title set earlier in this method, so the screen ends up
        // showing the send-a-private-message text.
        setTitle(" " + getString(R.string.envoyer_un_message_prive));
    }

    protected void initActionBar() {
        // Toolbar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Shows the title text and an up arrow, but hides the home icon and logo.
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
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
                            showHome();
                        }
                    })
                    .show();

            // Delete temporary country
            CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);
        }
    }

    @OptionsItem(android.R.id.home)
    protected void homMenuClicked() {
        // Up just closes the form; unlike the thread screen, it does not check the left drawer
        // first.
        finish();
    }

    /* Interface Implementation */
    @Override
    public void onPrivateMessageCreationComplete(MessageThread messageThread) {
        // The new thread opens without focus, and finish after start keeps the creation form off
        // the back stack.
        PrivateMessageThreadActivity_.intent(this)
                .withFocus(false)
                .messageThread(messageThread)
                .start();
        finish();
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
        // removes this screen.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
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
