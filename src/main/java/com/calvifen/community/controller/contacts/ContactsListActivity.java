/*
 * Shows the user's contacts in a list and, on layouts that include a profile pane, shows the
 * selected contact's profile next to it. After the views are bound, resetView checks the launching
 * intent for deep-link data, sets up the action bar, and puts a ContactListFragment into the main
 * container. The activity listens for two events from that list: the list finishing loading and a
 * contact being picked. With a profile pane, either event swaps a ProfileFragment into it. Without
 * one, picking a contact opens a separate profile activity.
 */
package com.calvifen.community.controller.contacts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.FrameLayout;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.contacts.listener.OnContactListLoadedListener;
import com.calvifen.community.controller.contacts.listener.OnSelectContactListener;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.controller.profile.ProfileActivity_;
import com.calvifen.community.controller.profile.ProfileFragment;
import com.calvifen.community.controller.profile.ProfileFragment_;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_contact_list)
public class ContactsListActivity extends AufActivity implements OnContactListLoadedListener, OnSelectContactListener {

    private static final int CONTAINER_ID = R.id.main_container;
    private static final int PROFILE_CONTAINER_ID = R.id.profile_container;

    /**
     * This is null when the inflated layout has no main container, and resetView checks for that.
     */
    @ViewById(CONTAINER_ID)
    protected FrameLayout container;

    /**
     * Whether this view exists decides the mode: with it, profiles show in a side pane; without
     * it, a profile opens in its own activity.
     */
    @ViewById(PROFILE_CONTAINER_ID)
    protected FrameLayout profileContainer;

    /**
     * This is assigned only when the main container exists, so other code must null-check it
     * before use.
     */
    protected ContactListFragment contactListFragment;

    // Inherited methods
    // -----------------

    @Override
    @AfterViews
    public void resetView() {
        super.resetView();

        // Retrieve intent and test if it's a deeplink
        HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());

        // An empty map means the intent is not a deep link. The result is used without a null
        // check.
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }

        this.initActionBar();

        // Display fragment when "big container" is available
        if (this.container != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Add the contact list to the main container
            this.contactListFragment = ContactListFragment_.builder().build();
            // Using replace instead of add means running resetView again swaps the list fragment
            // rather than stacking duplicates in the container.
            fragmentTransaction.replace(CONTAINER_ID, this.contactListFragment);
            fragmentTransaction.commit();


        }

        this.setTitle(R.string.mes_contacts);
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> data) {
        super.onReceiveDeeplink(data);

        // The dialog only appears when a temporary country is set. Both format arguments use that
        // country's domain name resource.
        if (CountryHelper.getInstance().isTemporaryCountry()) {
            Country temporaryCountry = CountryHelper.getInstance().getCurrentCountry(getApplicationContext());

            // show() does not block, so the temporary country is cleared right away, before the
            // user taps either button.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.impossible_afficher_contenu))
                    .setMessage(getString(R.string.connection_autre_domaine_requise, getString(temporaryCountry.getDomainNameResId()), getString(temporaryCountry.getDomainNameResId())))
                    .setPositiveButton(getString(R.string.changer_la_langue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens preferences and leaves this activity
                            // running underneath.
                            ContactsListActivity.this.showPreferences();
                        }
                    })
                    .setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button goes through showHome, which also closes this
                            // screen.
                            ContactsListActivity.this.showHome();
                        }
                    })
                    .show();

            // Clear the temporary country
            CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);
        }
    }

    /**
     * Method allowing to init action bar
     */
    public void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        // Home-as-up stays enabled because the home button click is routed to showMenu, which
        // toggles the left drawer instead of navigating up.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        this.setDisplayArrow(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The profile menu must be inflated before initProfileMenu so the base class can find its
        // items.
        this.getMenuInflater().inflate(R.menu.profile_menu, menu);
        super.initProfileMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(android.R.id.home)
    protected void showMenu() {
        this.toggleLeftDrawer();
    }

    @OptionsItem(R.id.action_profile)
    protected boolean showMenuProfile() {
        this.toogleRightDrawer();
        // Returning true marks the click as consumed.
        return true;
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.MY_CONTACTS;
    }

    // OnSelectContactListener methods
    // -------------------------------

    @Override
    public void onContactSelected(User contact) {
        // A null contact is ignored in both modes.
        if (contact != null) {
            if (this.profileContainer != null) {
                // Configure fragment
                ProfileFragment fragment = ProfileFragment_.builder()
                        .user(contact)
                        .isBigView(true)
                        .build();

                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing the fragment keeps only one profile in the pane; each selection swaps
                // out the previous one.
                fragmentTransaction.replace(PROFILE_CONTAINER_ID, fragment);
                fragmentTransaction.commit();
            } else {
                // Single-pane mode: the profile opens as its own screen.
                ProfileActivity_.intent(this)
                        .user(contact)
                        .start();
            }
        }
    }

    @Override
    public void onContactListDidLoaded(List<User> contactList) {
        // The first contact is auto-selected only in two-pane mode with a non-empty list. For
        // example, a loaded list [ana, ben] shows ana's profile and highlights ana in the list.
        if (this.profileContainer != null && (contactList != null && contactList.size() > 0)) {
            User user = contactList.get(0);

            // Load profile fragment
            this.onContactSelected(user);

            // Notify contact list fragment
            if (this.contactListFragment != null) {
                // This keeps the list's highlight in step with the profile shown, since
                // onContactSelected only updates the pane.
                this.contactListFragment.setSelectedUser(user);
            }
        }
    }

    // Other methods
    // -------------

    protected void showPreferences() {
        PreferencesActivity_
                .intent(this)
                .start();
    }

    protected void showHome() {
        // Finishing before starting home takes this screen off the back stack.
        this.finish();
        HomeActivity_
                .intent(this)
                .start();
    }
}
