/*
 * Shows a form that creates an album or, when an album argument was supplied, edits and deletes
 * that album. Once the views are bound, resetView fills the form and starts an asynchronous
 * category fetch, whose result fills the spinner and preselects the album's category. The publish
 * menu item runs validateForm, which collects every input error and then either shows them or
 * calls publishAlbum. The data manager answers through this fragment's own reception callbacks.
 * Deletion goes through a confirmation dialog, a background request and a progress view. Whether
 * the album field is null decides the mode, the analytics labels and which data manager call is
 * made.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.calvifen.common.appirater.Appirater;
import com.calvifen.common.appirater.BuildEnum;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.CategorySpinnerAdapter;
import com.calvifen.community.controller.album.listener.AlbumCreationListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.AlbumDataManager;
import com.calvifen.community.model.datamanager.CategoryDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.User;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * AlbumCreationFragment is a Fragment used to create a new album or to update an existing one. If the fragment is
 * created with an album, it is used to update that album and can also delete it, otherwise it creates a new one.
 * An attached {@link AlbumCreationListener} is notified once the album is saved; without one, the activity is finished.
 */
@EFragment(R.layout.fragment_album_creation)
public class AlbumCreationFragment extends Fragment implements ModelPhpReceptionListener<Album>
{
    /**
     * Album being edited; null means creation mode. It is read from the fragment arguments, and in
     * edit mode publishAlbum changes it in place.
     */
    @FragmentArg
    protected Album album;
    @App
    protected AufApplication application;
    @ViewById(R.id.title_edittext)
    protected EditText titleEditText;
    @ViewById(R.id.category_spinner)
    protected Spinner categorySpinner;
    @ViewById(R.id.sharing_everybody_radioButton)
    protected RadioButton everybodyRadioButton;
    @ViewById(R.id.sharing_nobody_radioButton)
    protected RadioButton nobodyRadioButton;
    @ViewById(R.id.sharing_radiogroup)
    protected RadioGroup sharingRadioGroup;
    @ViewById(R.id.privacy_radiogroup)
    protected RadioGroup privacyRadioGroup;
    @ViewById(R.id.private_radioButton)
    protected RadioButton privateRadioButton;
    @ViewById(R.id.not_private_radioButton)
    protected RadioButton notPrivateRadioButton;
    @ViewById(R.id.password)
    protected EditText passwordEditText;
    @ViewById(R.id.delete_button)
    protected Button deleteButton;
    @ViewById(R.id.delete_in_progress)
    protected View deleteProgressView;
    /**
     * Publish entry of the options menu; validateForm is bound to this id.
     */
    @OptionsMenuItem(R.id.menu_album_publish)
    protected MenuItem albumPublishButton;
    /**
     * Null until the category list arrives, then replaced on each delivery.
     */
    private CategorySpinnerAdapter adapter;
    /**
     * Set in onAttach only when the host context implements the listener. Otherwise it stays null,
     * and a successful save finishes the activity instead.
     */
    private AlbumCreationListener albumCreationListener;

    /**
     * Runs once the views are bound, so every view field is non-null here. Sets up the form for
     * the current mode, requests the category list and hooks an analytics event to the spinner.
     */
    @AfterViews
    protected void resetView()
    {
        // The hide is queued on the view's message queue rather than applied at once, so it takes
        // effect after work already pending on the UI thread.
        deleteProgressView.post(new Runnable()
        {
            @Override
            public void run()
            {
                deleteProgressView.setVisibility(View.GONE);
            }
        });

        // Edit mode: fill the form with the existing album and allow its deletion
        if (album != null)
        {
            titleEditText.setText(album.getTitle());

            // Comment rights map to the radio buttons: 0 checks nobody, while 1 and any other
            // value check everybody. This matches the 0/1 values that validateForm produces.
            switch (album.getCommentRights())
            {
                case 0:
                    nobodyRadioButton.setChecked(true);
                    break;
                case 1:
                    everybodyRadioButton.setChecked(true);
                    break;
                default:
                    everybodyRadioButton.setChecked(true);
                    break;
            }

            // A non-empty stored password marks the album private and prefills the password field.
            // A null or empty password selects the public choice and hides the field.
            if (album.getPassword() != null && !album.getPassword().isEmpty())
            {
                privateRadioButton.setChecked(true);
                passwordEditText.setVisibility(View.VISIBLE);
                passwordEditText.setText(album.getPassword());
            }
            else
            {
                notPrivateRadioButton.setChecked(true);
                passwordEditText.setVisibility(View.GONE);
            }

            // The delete button appears only in edit mode, since only an existing album can be
            // deleted.
            deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteButton.setVisibility(View.GONE);
        }

        setHasOptionsMenu(true);

        // The fetch is asynchronous. On success, updateCategoryAdapter fills the spinner on the UI
        // thread. On failure, the spinner stays empty and validateForm will report a missing
        // category.
        CategoryDataManager.getCategoryList(application, new ModelPhpReceptionListener<List<Category>>()
        {

            @Override
            public void onLinkInfoReady(LinkInfo linkInfo)
            {
            }

            @Override
            public void onReceptionCompleted(List<Category> receivedObject, DataSource dataSource)
            {
                updateCategoryAdapter(receivedObject);
            }

            @Override
            public void onReceptionFailed(String error, DataSource dataSource)
            {
                AufAppMsg.showDefaultErrorText(getContext(), getView());
                Log.e("AUFCOM", "Error while retrieving category list. Nothing to show in the spinner. This is akward");
            }
        });

        // Each selection the spinner reports sends an analytics event, labelled for creation or
        // edition depending on whether album is null.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                GoogleAnalyticsHelper.sendEvent(application, (album == null) ? "album_creation_action"
                        : "album_edition_action",
                        "select_category",
                        (album == null) ? "album_creation"
                                : "album_edition");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The analytics screen is tagged only when the host is an AufActivity, named by mode.
        if (getActivity() != null && getActivity() instanceof AufActivity)
        {
            if (album == null)
            {
                ((AufActivity) getActivity()).setGoogleAnalyticsScreen("album_creation");
            }
            else
            {
                ((AufActivity) getActivity()).setGoogleAnalyticsScreen("album_edition");
            }
        }

        // Hides the deletion progress view again on every resume, so it is not left showing when
        // the fragment comes back.
        deleteProgressView.post(new Runnable()
        {
            @Override
            public void run()
            {
                deleteProgressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        // A host that does not implement the listener is accepted; the listener simply stays null.
        if (context instanceof AlbumCreationListener)
        {
            albumCreationListener = (AlbumCreationListener) context;
        }
        super.onAttach(context);
    }

    /**
     * Inflates the album menu and makes the publish item's custom action view act like a normal
     * menu item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.album_creation_menu, menu);

        final Menu menuRef = menu;
        final MenuItem item = menu.findItem(R.id.menu_album_publish);
        // The action view receives the clicks itself, so each click is forwarded with
        // performIdentifierAction. That call routes it into the options-item handling, which calls
        // validateForm.
        item.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                menuRef.performIdentifierAction(item.getItemId(), 0);
            }
        });
    }

    /**
     * Called from the category fetch callback. The work is moved to the UI thread because the
     * spinner may only be changed there.
     */
    @UiThread
    protected void updateCategoryAdapter(List<Category> categories)
    {
        // A new adapter replaces any earlier one each time categories arrive.
        adapter = new CategorySpinnerAdapter(getActivity(), categories);
        categorySpinner.setAdapter(adapter);

        if (album != null)
        {
            // In edit mode, preselects the album's category, matched by id (Category.equals). The
            // loop does not stop early, so the last match wins.
            for (int i = 0; i < categories.size(); i++)
            {
                Category item = categories.get(i);
                if (item.equals(album.getCategory()))
                {
                    categorySpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Tied to the private radio button's checked state, so the password field is visible only
     * while the album is private. Choosing the other radio in the group unchecks this one and
     * hides the field.
     */
    @CheckedChange(R.id.private_radioButton)
    protected void setAlbumPrivate(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            passwordEditText.setVisibility(View.VISIBLE);
        }
        else
        {
            passwordEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when publish is selected and checks every input before acting, appending one message
     * line per problem. For example, an empty title plus a private album with no password gives
     * two lines, and nothing is sent.
     */
    @OptionsItem(R.id.menu_album_publish)
    protected void validateForm()
    {
        GoogleAnalyticsHelper.sendEvent(application, (album == null) ? "album_creation_action"
                : "album_edition_action",
                "create_album",
                "album_content");

        // Get the connected user
        User user = LoginHelper.getUserStoredInfos(getActivity());
        StringBuilder errors = new StringBuilder();
        if (user == null)
        {
            Log.e("AUFCOM", "No user connected. Impossible to create the album");
            // A missing user is reported, but checking goes on so the other errors are shown as
            // well.
            errors.append(getString(R.string.no_connected_user) + "\n");
        }

        // Get the title
        String title = titleEditText.getText().toString();
        if (title.isEmpty())
        {
            Log.w("AUFCOM", "No title provided for the new album");
            errors.append(getString(R.string.no_title_set) + "\n");
        }

        // Get the category
        Category category = (Category) categorySpinner.getSelectedItem();
        // getSelectedItem gives null when the spinner has no items, for example while the category
        // fetch is still running or after it failed.
        if (category == null)
        {
            Log.w("AUFCOM", "No category selected for the album");
            errors.append(getString(R.string.no_category_set) + "\n");
        }

        // Get the access rights
        int sharingSelectedId = sharingRadioGroup.getCheckedRadioButtonId();
        int commentRights;
        // Everybody maps to 1 and nobody maps to 0. When no button is checked,
        // getCheckedRadioButtonId returns -1 and the default case gives 1.
        switch (sharingSelectedId)
        {
            case R.id.sharing_everybody_radioButton:
                commentRights = 1;
                break;
            case R.id.sharing_nobody_radioButton:
                commentRights = 0;
                break;
            default:
                commentRights = 1;
                break;
        }

        // Get the password
        boolean isPrivateAlbum = privateRadioButton.isChecked();
        String password = passwordEditText.getText().toString();
        // A password is required only for a private album. The field's text is still passed along
        // for a public album, and isPrivateAlbum tells the two cases apart.
        if (isPrivateAlbum && password.isEmpty())
        {
            Log.w("AUFCOM", "No password set for the private album");
            errors.append(getString(R.string.no_password_set) + "\n");
        }

        // Publish only if no error was collected
        if (!errors.toString().isEmpty())
        {
            // Each message ends with a newline, so the text shown ends with one.
            AufAppMsg.showInfoText(getContext(), getView(), errors.toString());
        }
        else
        {
            publishAlbum(user, title, category, commentRights, isPrivateAlbum, password);
        }
    }

    /**
     * Both paths report back through this fragment's reception callbacks. Creation sends the raw
     * fields. An update first writes the title and comment rights into the held album, while
     * category, privacy and password travel as separate arguments.
     */
    protected void publishAlbum(User user, String title, Category category, int commentRights, boolean isPrivateAlbum,
                                String password)
    {
        if (album == null)
        {
            AlbumDataManager.addAlbum(application, user, title, category, commentRights, isPrivateAlbum, password, this);
        }
        else
        {
            // The held album is changed before the request result is known, so after a failed
            // update it still carries these new values.
            album.setTitle(title);
            album.setCommentRights(commentRights);
            AlbumDataManager.updateAlbum(application, user, album, category, isPrivateAlbum, password, this);
        }
    }



    /**
     * Asks for confirmation first. Only the positive button starts deleteAlbum; cancel just closes
     * the dialog.
     */
    @Click(R.id.delete_button)
    protected void deleteButtonClicked(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.supprimer_cet_album);
        builder.setMessage(R.string.supprimer_album_confimer);
        builder.setNegativeButton(R.string.annuler, new
                DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.supprimer_album, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // deleteAlbum returns at once because its body runs on a background thread, so the
                // dialog closes while the request is still running.
                deleteAlbum();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs off the UI thread and requires a logged-in user; without one, an error message is shown
     * and no request is sent. Progress view changes are posted to the view so they take place on
     * the UI thread.
     */
    @Background
    protected void deleteAlbum()
    {
        if (!LoginHelper.isUserLoggedIn(getContext()))
        {
            AufAppMsg.showDefaultErrorText(getContext(), deleteButton);
        }
        else
        {
            User connectedUser = LoginHelper.getUserStoredInfos(getContext());
            deleteProgressView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    deleteProgressView.setVisibility(View.VISIBLE);
                }
            });
            AlbumDataManager.deleteAlbum(getContext(), album, connectedUser, new ModelPhpReceptionListener<Void>()
            {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo)
                {

                }

                @Override
                public void onReceptionCompleted(Void receivedObject, DataSource dataSource)
                {
                    // On success, opens AlbumActivity_ with FLAG_ACTIVITY_CLEAR_TOP. An existing
                    // instance in the task is brought to the top, and the activities above it,
                    // this one included, are closed.
                    Intent intent = AlbumActivity_.intent(getContext()).get();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource)
                {
                    // On failure, hides the progress view again so the user can retry.
                    deleteProgressView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            deleteProgressView.setVisibility(View.GONE);
                        }
                    });
                    AufAppMsg.showDefaultErrorText(getContext(), deleteButton);
                }
            });
        }
    }

    /**
     * Handles the answer to addAlbum or updateAlbum on the UI thread, showing the same success
     * text in both modes. It then runs the Appirater check under this action's key. Finally, it
     * passes the saved album to the listener or, when there is none, finishes the host activity.
     */
    @Override
    @UiThread
    public void onReceptionCompleted(Album receivedObject, DataSource dataSource)
    {
        AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.nouvel_album_cree_succes));
        Appirater.checkAppirater(getActivity(), "appirater_create_album", BuildEnum.PLAY_STORE);
        if (albumCreationListener != null)
        {
            albumCreationListener.onAlbumCreated(receivedObject);
        }
        else
        {
            getActivity().finish();
        }
    }

    /**
     * Handles an add or update failure by showing the internal error text followed by the received
     * error. The form is left as it was, so the user can publish again.
     */
    @Override
    @UiThread
    public void onReceptionFailed(String error, DataSource dataSource)
    {
        AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.internal_error) + "\n" + error);
        Log.e("AUFCOM", "An error occured while saving the new album: " + error);
    }

    /**
     * Link information is not used by this fragment.
     */
    @Override
    public void onLinkInfoReady(LinkInfo linkHeader)
    {
    }
}
