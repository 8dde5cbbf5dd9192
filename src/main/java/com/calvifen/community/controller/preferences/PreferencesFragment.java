/*
 * Builds and handles the preferences list: notification checkboxes, a country selector and, for
 * Germany only, a Datenschutz row. resetView fills a PreferencesAdapter from shared preferences
 * and the stored user. selectItem maps a clicked row position to an action. Checkbox toggles are
 * saved and pushed to the notification service. A country choice is reported to the hosting
 * activity through LanguageChangeListener and stored, and the list is then rebuilt. On debuggable
 * builds, a button copies the local database file to external storage.
 */
package com.calvifen.community.controller.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.preferences.adapter.CountryAdapter;
import com.calvifen.community.controller.preferences.adapter.PreferencesAdapter;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PushNotificationHelper;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_preferences)
public class PreferencesFragment extends Fragment {

    @ViewById(R.id.info_version)
    protected TextView infoVersionTextView;
    @ViewById(R.id.listView)
    protected ListView listview;
    @ViewById(R.id.copy_database)
    protected Button copyDatabase;
    /**
     * Set in onAttach only when the activity implements the interface; when it stays null, country
     * changes are stored but not reported.
     */
    protected LanguageChangeListener languageChangeListener;
    private PreferencesAdapter adapter;
    /**
     * Last country shown in the list; it is passed to the listener as the previous country, so it
     * must still hold the old value when the listener is called.
     */
    private Country currentCountry;
    private SharedPreferences preferences;

    @App
    protected AufApplication application;

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("settings");
        }

        String appVersion = "3.4.4";
        String appName = getResources().getString(R.string.app_name);
        // For an app name "App" this gives "App" on the first line and "v 3.4.4.dev" on the
        // second.
        String versionName = appName + "\n" + "v " + appVersion + ".dev";
        infoVersionTextView.setText(versionName);

        // verification pour voir si on est en mode debug
        boolean isDebug = (0!= (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // FLAG_DEBUGGABLE is a single bit in the flags field, so a non-zero result means a
        // debuggable build; only such builds show the copy-database button.
        copyDatabase.setVisibility(isDebug ? View.VISIBLE:View.GONE);

    }

    @AfterViews
    protected void resetView() {
        // Uses the same preferences file name as PreferencesActivity, so both read the same
        // notification flags.
        preferences = getActivity().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);

        adapter = new PreferencesAdapter(getActivity());
        adapter.addHeader(getString(R.string.notifications));
        User user = LoginHelper.getUserStoredInfos(getActivity());
        // Forum and private-message rows exist only for a stored user, which shifts every later
        // row by two; selectItem accounts for this with its offset.
        if (user != null) {
            // ajout du checkbox forum
            boolean isCheck = preferences.getBoolean("notification_forum_preferences", true);

            adapter.addCheckboxItem(getString(R.string.notifications_nouveaux_messages_favoris), isCheck);
            // ajout du checkbox messages privés
            isCheck = preferences.getBoolean("notification_private_message_preferences", true);

            adapter.addCheckboxItem(getString(R.string.notifications_private_messages), isCheck);
        }
        // ajout du checkbox news

        boolean isCheck = preferences.getBoolean("notification_news_preferences", true);
        adapter.addCheckboxItem(getString(R.string.notifications_nouvelles_news_favoris), isCheck);


        adapter.addHeader(getString(R.string.localisation));
        // Ajout de la localisation
        currentCountry = CountryHelper.getInstance().getCurrentCountry(application);
        // The row shows the name resource of the current country as its value.
        adapter.addItem(getString(R.string.selectionner_langue_forums), getString(currentCountry.getNameResId()));


        if(listview != null){
        	listview.setAdapter(adapter);
        }

        //Adding datenschutz in the case of german region
        if(currentCountry.equals(CountryHelper.getInstance().getDE())){
            // These two rows are added after the adapter is attached, at positions 6 and 7 for a
            // stored user or 4 and 5 without one.
            adapter.addHeader(getString(R.string.datenschutz));
            adapter.addItem(getString(R.string.datenschutz),"");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach; the cast is done only when the activity implements the
        // interface.
        if (activity instanceof LanguageChangeListener) {
            languageChangeListener = (LanguageChangeListener) activity;
        }
        super.onAttach(activity);
    }

    @ItemClick(R.id.listView)
    protected void selectItem(int position) {

        int offset = 0;
        // Positions assume a stored user: header 0, forum 1, private messages 2, news 3, header 4,
        // language 5, header 6, Datenschutz 7.
        final int NOTIF_FORUM_POSITION = 1 ,
                NOTIF_PRIVATE_MESSAGE_POSITION = 2,
                NOTIF_NEWS_POSITION = 3,
                LANGUE_POSITION = 5,

                DATENSCHUTZ_POSITION = 7;

        User user;

        // Without a stored user the two user-only rows are absent, so an offset of 2 gives news at
        // 1, language at 3 and Datenschutz at 5; the forum and private checks also require a user
        // because 1 - 2 and 2 - 2 would otherwise match other rows.
        if((user = LoginHelper.getUserStoredInfos(getActivity()))== null){
            //no notification settings
            offset = 2;
        }

        //positions move up when the user is not connected
        if(position == (NOTIF_FORUM_POSITION - offset) && user!=null) {  // si on clique sur le checkbox NOTIFICATIONS_TITRE
            // Toogle NewFormMessages
            boolean isCheck = adapter.toogleSelection(position);

            GoogleAnalyticsHelper.sendEvent(application, "settings_action",
                    isCheck ? "select_notif_forum" : "unselect_notif_forum", "settings");

            // apply writes asynchronously; the updated flag is already in the in-memory
            // preferences when the push information is sent just below.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("notification_forum_preferences", isCheck);
            editor.apply();

            if (getActivity() != null && getActivity() instanceof AufActivity) {
                AufActivity activity = (AufActivity) getActivity();
                // Sends the current notification settings only when hosted by an AufActivity;
                // elsewhere the new flag is saved but not sent.
                PushNotificationHelper.sendNotificationInformation(activity, application.getRegistrationId());
            }
        }else if(position == (NOTIF_PRIVATE_MESSAGE_POSITION - offset) && user!=null){ // si on clique sur le checkbox Messages privés
            // toogle NewsPrivateFormMessages
            boolean isCheck = adapter.toogleSelection(position);

            GoogleAnalyticsHelper.sendEvent(application, "settings_action",
                    isCheck ? "select_notif_private_message" : "unselect_notif_private_message", "settings");

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("notification_private_message_preferences", isCheck);
            editor.apply();

            if (getActivity() != null && getActivity() instanceof AufActivity) {
                AufActivity activity = (AufActivity) getActivity();
                PushNotificationHelper.sendNotificationInformation(activity, application.getRegistrationId());
            }
        }else if(position == (NOTIF_NEWS_POSITION - offset)){ // si on clique sur le checkbox Nouvelles News
            // toogle news
            boolean isCheck = adapter.toogleSelection(position);

            GoogleAnalyticsHelper.sendEvent(application, "settings_action",
                    isCheck ? "select_notif_news" : "unselect_notif_news", "settings");

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("notification_news_preferences", isCheck);
            editor.apply();

            if (getActivity() != null && getActivity() instanceof AufActivity) {
                AufActivity activity = (AufActivity) getActivity();
                PushNotificationHelper.sendNotificationInformation(activity, application.getRegistrationId());
            }
        }else if(position == (LANGUE_POSITION-offset)){ // si on clique sur  "selectionner votre lague"
            // donc afficher la fenetre de choix de langue
            GoogleAnalyticsHelper.sendEvent(application, "settings_action",
                    "select_language", "settings");
            // The Datenschutz branch below can match only when the German rows were added;
            // otherwise no row has that position.
            showLanguageSelection();
        }else if(position == (DATENSCHUTZ_POSITION-offset)){
            // donc afficher la fenetre datenschutz
            showDatenschutz();
        }


    }

    protected void showLanguageSelection() {
        // Lists every country in CountryHelper.COUNTRIES in the dialog, in that order.
        final CountryAdapter adapter = new CountryAdapter(getActivity());
        for (Country country : CountryHelper.getInstance().COUNTRIES)
            adapter.add(country);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                Country currentCountry = adapter.getItem(position);
                // Picking the country already shown does nothing and just closes the dialog.
                if (!currentCountry.equals(PreferencesFragment.this.currentCountry)) {
                    // The listener is called before the field is reassigned, so it receives the
                    // old country as the previous one; the locale is built from the country's
                    // complete code.
                    if (languageChangeListener != null)
                        languageChangeListener.onlanguageChanged(new Locale(currentCountry.getCode().getCompleteCode()), currentCountry, PreferencesFragment.this.currentCountry);
                    CountryHelper.getInstance().storeCountry(application, currentCountry);
                    // Rebuilds the whole adapter so the visible country and the German-only rows
                    // follow the new choice.
                    resetView();
                    PreferencesFragment.this.currentCountry = currentCountry;
                }
            }
        });
        builder.show();
    }

    protected void showDatenschutz() {

        // Does nothing when the host activity does not implement DatenschutzClickListener.
        if(getActivity() != null && getActivity() instanceof DatenschutzClickListener) {
            DatenschutzClickListener datenschutzClickListener = (DatenschutzClickListener)getActivity();
            datenschutzClickListener.onDatenschutzClicked();
        }
    }

    @Click(R.id.copy_database)
    protected void copyDatabaseOnSdCard(){

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String databaseName = "aufem.db";
                // The path is resolved under the data directory, giving
                // data/<package>/databases/aufem.db; the copy is written to aufem.sqlite at the
                // root of external storage.
                String currentDBPath = "//data//" + getContext().getPackageName() + "//databases//" + databaseName;
                String backupDBPath = "aufem.sqlite";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Copies the full source size in one transferFrom call, starting at offset
                        // 0 of the target file.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        // The nested finally closes the output channel even when closing the input
                        // channel throws.
                        try {
                            if (src != null) src.close();
                        } finally {
                            if (dst != null) dst.close();
                        }
                    }
                    // The success message appears only after a copy; if storage is not writable or
                    // the database file is missing, nothing is shown.
                    AufAppMsg.showInfoText(getContext(),copyDatabase,"Copy complète !");
                }
            }

        } catch (Exception e) {
            // Any exception, including a failed close, is reported with its message next to the
            // copy button.
            AufAppMsg.showErrorText(getContext(),copyDatabase,"Erreur lors de la récupération de la base: "+e.getMessage());

        }
    }

    public interface LanguageChangeListener {
        void onlanguageChanged(Locale newlocale, Country newCountry, Country previousCountry);
    }

    public interface DatenschutzClickListener{
        void onDatenschutzClicked();
    }


}
