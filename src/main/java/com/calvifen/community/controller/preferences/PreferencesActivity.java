/*
 * Hosts the preferences screen inside its container frame and reacts to two callbacks from
 * PreferencesFragment. A language change resets the screen title and, when the country differs,
 * moves push-notification registration from the old country to the new one using stored
 * notification flags. A click on the Datenschutz entry swaps in DatenschutzFragment on the back
 * stack. Back navigation pops that fragment first and otherwise returns to a fresh home screen.
 */
package com.calvifen.community.controller.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PushNotificationHelper;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_preferences)

public class PreferencesActivity
        extends AufActivity
        implements PreferencesFragment.LanguageChangeListener,
        PreferencesFragment.DatenschutzClickListener {

    @ViewById(R.id.container)
    protected FrameLayout container;
    @App
    protected AufApplication application;

    @Override
    @AfterViews
    protected void resetView() {
        super.resetView();


        // Configures the action bar before the fragment is placed, so the preferences title and up
        // arrow show at once.
        initActionBar();

        // Fragment Gestion
        if (container != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PreferencesFragment fragment = PreferencesFragment_.builder().build();
            // Uses replace without addToBackStack, so the preferences fragment is the root entry
            // and back from it reaches onBackPressed's home branch.
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    @UiThread
    public void onlanguageChanged(Locale newlocal, Country newCountry, Country previousCountry) {
        // The title is read from resources again after the language change and applied to both the
        // activity and the action bar.
        final String title = getResources().getString(R.string.preferences);
        this.setTitle(title);
        getSupportActionBar().setTitle(title);

        // Registration changes only when the country changes: the previous country is sent with
        // all three notification flags false, then the new country with the stored flags.
        if (!newCountry.equals(previousCountry)) {

            // récupérer les préférences
            SharedPreferences preferences = getSharedPreferences("aufeminincommunautepreferences", MODE_PRIVATE);

            User user = LoginHelper.getUserStoredInfos(this);
            // Forum and private-message flags stay false when no user is stored; for a stored user
            // they are read from preferences and default to true, as the news flag does.
            boolean isForumActivated = false;
            boolean isPrivateMessageActivated = false;
            if (user != null) {
                // Si on est connecté, on récupère
                // les préférences Nouveaux messages forum / topics des favoris
                // les préférences Nouveaux messages privés
                isForumActivated = preferences.getBoolean("notification_forum_preferences", true);
                isPrivateMessageActivated = preferences.getBoolean("notification_private_message_preferences", true);
            }

            // les préférences Nouvelles news des favoris
            boolean isNewsActivated = preferences.getBoolean("notification_news_preferences", true);

            // suppression dans l'ancien pays
            PushNotificationHelper.sendNotificationInformation(this, application.getRegistrationId(), previousCountry, false, false, false);
            // ajout dans le nouveau pays
            PushNotificationHelper.sendNotificationInformation(this, application.getRegistrationId(), newCountry, isNewsActivated, isForumActivated, isPrivateMessageActivated);
        }
    }

    @OptionsItem(android.R.id.home)
    protected boolean showMenu() {
        // The up arrow behaves exactly like the back key, and returning true marks the menu item
        // as handled.
        onBackPressed();
        return true;
    }

    private void initActionBar() {
        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setDisplayUseLogoEnabled(false);
            bar.setIcon(R.drawable.clear);
            bar.setTitle(R.string.preferences);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {

        int count = getSupportFragmentManager().getBackStackEntryCount();
        // A count of one or more means a fragment such as Datenschutz sits on the stack, so back
        // just pops it.
        if (count >= 1) {
            super.onBackPressed();
        } else {
            // With an empty back stack, home is started in a cleared new task and this activity
            // finishes, so back does not return to an older activity stack.
            Intent intent = HomeActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDatenschutzClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DatenschutzFragment fragment = DatenschutzFragment_.builder().build();
        fragmentTransaction.replace(R.id.container, fragment);

        // Adding to the back stack lets back return to the preferences list instead of leaving the
        // activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.PREFERENCES;
    }
}
