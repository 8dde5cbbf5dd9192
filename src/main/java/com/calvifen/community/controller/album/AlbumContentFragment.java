/*
 * Shows one album's photos in a paged grid under a header about the album's owner, and lets the
 * owner select and delete photos, add new ones from camera or gallery, or open the album editor.
 * resetView runs after the views are injected and again on pull-to-refresh. It builds the grid,
 * adapter and scroll listener and starts loadContent. Photo pages come back through this
 * fragment's own onReceptionCompleted, onReceptionFailed and onLinkInfoReady, and linkInfo decides
 * which page to ask for next. Deletion works one photo at a time from the photoToDelete queue,
 * guarded by isDeletingPhotos under a lock on the fragment, while isLoading drives the
 * swipe-refresh spinner through updateProgressBarVisibility.
 */
package com.calvifen.community.controller.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.PhotoAdapter;
import com.calvifen.community.controller.album.listener.AddFromCameraListener;
import com.calvifen.community.controller.album.listener.AddFromGalleryListener;
import com.calvifen.community.controller.album.listener.OnSelectPhotoToDeleteListener;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.profile.listener.OnProfileClickListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PicassoCircleTransformation;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.PhotoDataManager;
import com.calvifen.community.model.datamanager.UserDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerGridItemDecoration;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_content)
public class AlbumContentFragment extends Fragment implements ModelPhpReceptionListener<List<Photo>>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page size sent with every getPhotoList request; which page to ask for comes from linkInfo.
     */
    private static final int ITEMS_PER_PAGE = 20;
    /**
     * Album to display, read from the "album_key" argument; when it is null, resetView and
     * loadContent only log and nothing is shown.
     */
    @FragmentArg("album_key")
    protected Album album;
    /**
     * resetView forces shouldLoadFromWeb to true whenever an album is present; isMyAlbum decides
     * whether the fragment adds its options menu at all, so the edit, add and delete items exist
     * only for the viewer's own album.
     */
    @FragmentArg
    protected boolean shouldLoadFromWeb = false, isMyAlbum;
    @ViewById(R.id.gridview)
    protected RecyclerView recyclerView;
    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;
    @App
    protected AufApplication application;
    @ViewById(R.id.user_icon)
    protected ImageView userIconImageView;
    @ViewById(R.id.user_icon_letter)
    protected TextView userIconTextView;
    @ViewById(R.id.user_name_textview)
    protected TextView userNameTextView;
    @ViewById(R.id.photo_count_textview)
    protected TextView photoCountTextView;
    @ViewById(R.id.update_date_textview)
    protected TextView dateTextView;

    /**
     * Filled in onCreateOptionsMenu and null until the menu exists, which is why setEditMode
     * checks each item before using it.
     */
    protected MenuItem editMenu, deleteMenu, addPhotoCameraMenu, addPhotoGalleryMenu, updateMenu;
    private OnProfileClickListener onProfileClickListener;
    /**
     * Paging state reported by the data layer; null means no page has been answered yet, so
     * loadContent asks for page 1, and onRefresh clears it to restart paging.
     */
    private LinkInfo linkInfo;
    private List<Photo> photoList;
    private boolean isLoading;
    private PhotoAdapter adapter;
    /**
     * Queue of photos waiting for remote deletion; the head is the photo currently being deleted
     * and is removed only after the server confirms. It is read and changed under the fragment's
     * lock.
     */
    private LinkedList<Photo> photoToDelete;
    private int currentItemIndex;
    private boolean isEditionMode = false;
    /**
     * True while a deletion chain is running, so photos selected during that chain join the queue
     * instead of starting a second chain.
     */
    private boolean isDeletingPhotos = false;
    /**
     * Kept so resetView can remove the previous decoration and scroll listener before adding new
     * ones; otherwise each refresh would stack another divider and another endReached trigger on
     * the same RecyclerView.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.OnScrollListener scrollListener;
    private AddFromCameraListener addFromCameraListener;
    private AddFromGalleryListener addFromGalleryListener;
    private OnSelectPhotoToDeleteListener onSelectPhotoToDeleteListener;
    private PhotoClickListener photoClickListener;
    protected SmartInfo smartInfo;

    @Override
	public void onResume() {
        super.onResume();
        // Each resume reports the "album_content" screen, but only when the host is an
        // AufActivity; other hosts skip analytics.
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("album_content");
            ((AufActivity)getActivity()).loadGoogleAnalytics();
        }

    }


    /**
     * Runs once the views are injected and again from onRefresh; ENQUEUE always posts the body to
     * the main thread, so the background onRefresh can call it directly.
     */
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void resetView() {

        // When the views are not bound nothing is reset, including the refresh listener.
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.initColors();

            //Init common params
            isLoading = false;
            // The spinner is cleared here and turned back on by loadContent when an album is
            // present.
            updateProgressBarVisibility();
            currentItemIndex = 1;

            if(album == null) {
                Log.e("AUFCOM", "No album has been passed to the fragment. Nothing to show");
            } else {
                //Load content by default
                shouldLoadFromWeb = true;


                // Column count comes from resources, so it can differ between screen
                // configurations.
                int numberOfColumns = getResources().getInteger(R.integer.album_column_count);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);


                // The request goes out before the adapter exists, but onReceptionCompleted is
                // posted to the main thread with ENQUEUE. It therefore runs after this method
                // returns, when the new adapter is already in place.
                loadContent();
                if (getActivity() != null && getActivity() instanceof SmartActivityBase) {
                    //Set adapter
                    adapter = new PhotoAdapter(getContext(), album, photoClickListener, (SmartActivityBase) getActivity());
                    // The loading cell at the end of the grid stays until onLinkInfoReady reports
                    // that there is no next URL.
                    adapter.setShouldDisplayLoadingCell(true);
                    photoList = new LinkedList<>();
                    recyclerView.setAdapter(adapter);
                    if (itemDecoration != null) {
                        recyclerView.removeItemDecoration(itemDecoration);
                    }
                    itemDecoration = new DividerGridItemDecoration(getContext());
                    recyclerView.addItemDecoration(itemDecoration);
                    // The options menu is added only for the viewer's own album.
                    setHasOptionsMenu(isMyAlbum);
                    // The adapter was just replaced, so edition mode and its selection listener
                    // must be applied again to keep the mode across a refresh.
                    if (isEditionMode) {
                        setEditMode(true);
                    }


                    if (scrollListener != null) {
                        recyclerView.removeOnScrollListener(scrollListener);
                    }
                    // Reaching the end of the grid asks for the next page; loadContent just clears
                    // the spinner when linkInfo has no next URL.
                    scrollListener = new RecyclerViewScrollListener() {
                        @Override
                        public void endReached() {
                            loadContent();
                        }
                    };
                    recyclerView.addOnScrollListener(scrollListener);

                    //Init values
                    updateHeader();
                } else {
                    Log.e("AUFCOM", "Error: Activity doesn't implement SmartActivityBase");
                }
            }
        }
    }

    @Override
	public void onAttach(Context context) {
		// Each of the five host interfaces is checked separately, so a host may implement any
		// subset; a listener it lacks stays null and is only logged here.
		if (context instanceof PhotoClickListener) {
			Log.i("AUFCOM", "PhotoClickListener set for the fragment");
			photoClickListener = (PhotoClickListener) context;
		} else {
			Log.e("AUFCOM", "No PhotoClickListener set. This may impact the fragment behaviour.");

		}
		if (context instanceof AddFromCameraListener) {
			Log.i("AUFCOM", "AddFromCameraListener set for the fragment");
			addFromCameraListener = (AddFromCameraListener) context;
		} else {
			Log.e("AUFCOM", "No AddFromCameraListener set. This may impact the fragment behaviour.");

		}
		if (context instanceof AddFromGalleryListener) {
			Log.i("AUFCOM", "AddFromGalleryListener set for the fragment");
			addFromGalleryListener = (AddFromGalleryListener) context;
		} else {
			Log.e("AUFCOM", "No AddFromGalleryListener set. This may impact the fragment behaviour.");
		}
		if (context instanceof OnProfileClickListener) {
			Log.i("AUFCOM", "OnProfileClickListener set for the fragment");
			onProfileClickListener = (OnProfileClickListener) context;
		} else {
			Log.e("AUFCOM", "No OnProfileClickListener set. This may impact the fragment behaviour.");
		}
		if (context instanceof OnSelectPhotoToDeleteListener) {
			Log.i("AUFCOM", "OnSelectPhotoToDeleteListener set for the fragment");
			onSelectPhotoToDeleteListener = (OnSelectPhotoToDeleteListener) context;
		} else {
			Log.e("AUFCOM", "No OnSelectPhotoToDeleteListener set. This may impact the fragment behaviour.");
		}

		super.onAttach(context);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // All five items are always inflated; the code below only changes their visibility.
        inflater.inflate(R.menu.edition_album_content_menu, menu);
        editMenu = menu.findItem(R.id.menu_album_edit);
        addPhotoCameraMenu = menu.findItem(R.id.menu_add_photo_from_camera);
        addPhotoGalleryMenu = menu.findItem(R.id.menu_add_photo_from_gallery);
        deleteMenu = menu.findItem(R.id.menu_delete_photo);
        updateMenu = menu.findItem(R.id.menu_album_update);


        // When either drawer of an AufActivity host is open, every album item is hidden. Otherwise
        // setEditMode(isEditionMode) sets the visibility for the current mode and binds the
        // adapter's selection listener again.
        boolean shouldDisplayMenuItems = true;
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            AufActivity activity = (AufActivity) getActivity();
            if (activity.getDrawerToggle().isRightDrawerOpen() || activity.getDrawerToggle().isLeftDrawerOpen()) {
                shouldDisplayMenuItems = false;
            }
        }
        if (shouldDisplayMenuItems) {
            setEditMode(isEditionMode);
        } else {
            editMenu.setVisible(false);
            addPhotoCameraMenu.setVisible(false);
            addPhotoGalleryMenu.setVisible(false);
            deleteMenu.setVisible(false);
            updateMenu.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @OptionsItem(R.id.menu_album_edit)
    protected void editAlbumButtonClicked(){
        // Only an AlbumContentActivity host can show the album edition; with any other host the
        // item does nothing.
        if(getActivity()!=null && getActivity() instanceof AlbumContentActivity){
            ((AlbumContentActivity) getActivity()).showAlbumEdition();
        }
    }

    /**
     * Like setEditMode, this forwards each (de)selection to onSelectPhotoToDeleteListener.
     * It uses the menu items unchecked, so it needs the options menu to be created first.
     */
    public void editAlbumContent() {
        GoogleAnalyticsHelper.sendEvent(application, "album_content_action", "edit_album_photo", "album_content_edition");
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("album_content_edition");
        }


        // Puts the fragment in the same state as setEditMode(true), except that the delete item is
        // hidden outright here whatever the adapter's current selection.
        isEditionMode = true;
        adapter.enableEditionMode(true);
        addPhotoCameraMenu.setVisible(true);
        addPhotoGalleryMenu.setVisible(true);
        updateMenu.setVisible(true);
        deleteMenu.setVisible(false);
        editMenu.setVisible(false);
        adapter.setSelectionListener(new PhotoAdapter.PhotoAdapterSelectionListener() {
            @Override
            public void onSelectPhoto(int position, int selectionCount) {
                GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "select_photo", "album_content_edition");
                // Example: the first selected photo gives a selectionCount of 1 and shows the
                // delete item, and deselecting the last one gives 0 and hides it again.
                if (selectionCount > 0) {
                    deleteMenu.setVisible(true);
                }
                if (onSelectPhotoToDeleteListener != null) {
                    Photo photo = adapter.getPhoto(position);
                    onSelectPhotoToDeleteListener.onSelectPhotoToDelete(photo, selectionCount);
                }
            }

            @Override
            public void onDeselectPhoto(int position, int selectionCount) {
                GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "unselect_photo", "album_content_edition");
                if (selectionCount == 0) {
                    deleteMenu.setVisible(false);
                }
                if (onSelectPhotoToDeleteListener != null) {
                    Photo photo = adapter.getPhoto(position);
                    onSelectPhotoToDeleteListener.onDeselectPhotoToDelete(photo, selectionCount);
                }
            }
        });
    }

    @OptionsItem(R.id.menu_delete_photo)
    public void deletePhotos() {
        GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "delete_photo", "album_content_edition");


        // Only the positive button starts the deletion; the negative button, back press or tap
        // outside just dismiss the dialog and leave the selection as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmez_la_suppression)
                .setMessage(R.string.confirmez_la_suppression_description)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.non_maj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "delete_photo_cancel", "album_content_edition");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.oui_maj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "delete_photo_confirm", "album_content_edition");
                        // Confirmation hands over to deleteSelectedPhotos, which runs on the main
                        // thread and queues the current selection.
                        deleteSelectedPhotos();
                    }
                });
        builder.show();

    }

    @OptionsItem(R.id.menu_add_photo_from_camera)
    public void addPhotoFromCamera() {
        GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "add_photo_from_camera", "external");
        // Leaves edition mode before handing over to the host, so the menu returns to its normal
        // items and the adapter stops selecting.
        if (isEditionMode) {
            setEditMode(false);
        }
        if (addFromCameraListener != null) {
            addFromCameraListener.onAddFromCameraClicked();
        }
    }

    @OptionsItem(R.id.menu_add_photo_from_gallery)
    public void addPhotoFromGallery() {
        GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "add_photo_from_gallery", "external");
        if (isEditionMode) {
            setEditMode(false);
        }
        if (addFromGalleryListener != null) {
            addFromGalleryListener.onAddFromGalleryClicked();
        }
    }

    @OptionsItem(R.id.menu_album_update)
    public void editAlbum() {
        GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "edit_album_photo", "album_edition");
        // Opens the album creation screen for this album with request code 3; the builder is given
        // the host activity, so the result goes back to that activity.
        AlbumCreationActivity_.intent(getActivity()).album(album).startForResult(3);
    }

    /**
     * Looks up the photo at the adapter position and passes both position and photo to the host's
     * click listener.
     */
    protected void selectPhoto(int position) {
        Photo photo = adapter.getPhoto(position);
        Log.e("AUFCOM", "Photo selected : " + photo.getTitle() + "(" + position + ")");
        photoClickListener.onPhotoSelected(position, photo);
    }

    /**
     * Loads the first page of photos, or the next one when more pages are available.
     */
    protected void loadContent() {
        // The spinner turns on before any branch; each branch then clears it, either below or in
        // the reception callbacks.
        isLoading = true;
        updateProgressBarVisibility();

        if(album == null) {
            Log.e("AUFCOM", "Some required parameters are missing.");
        } else if(linkInfo == null) {
            // No paging info yet, so this is the first page.
            PhotoDataManager.getPhotoList(getContext(), album, "", 1, ITEMS_PER_PAGE, this);

        } else if(linkInfo.getNextUrl() != null) {
            // Example: if linkInfo reports page 2 as next, this requests page 2 with 20 items per
            // page, and the answer arrives in onReceptionCompleted.
            int nextPage = linkInfo.getNextPage();
            PhotoDataManager.getPhotoList(getContext(), album, "", nextPage, ITEMS_PER_PAGE, this);
        } else {
            // No next URL means the last page is already loaded, so no request is made.
            isLoading = false;
            updateProgressBarVisibility();
        }
    }

    /**
     * REUSE runs the body at once when the caller is already on the main thread; resetView calls
     * it, and it calls itself again after fetching the owner.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateHeader() {
        if(album != null) {
            if(album.getUser() == null && album.getUsername() != null) {
                // The owner isn't loaded but the username is known, so the user is fetched and
                // stored on the album. updateHeader then runs again and takes the display branch;
                // on failure the header stays empty.
                UserDataManager.getUserInfo(getContext(), album.getUsername(), true, new ModelPhpReceptionListener<User>() {
                    @Override
                    public void onReceptionCompleted(User receivedObject, DataSource dataSource) {
                        album.setUser(receivedObject);
                        updateHeader();
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {

                    }

                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {

                    }
                });
            } else if (album.getUser() != null) {
                //Set info
                if(album.getUser().getUserImageUrl() != null && album.getUser().getUserImageUrl().toLowerCase().contains("nopic")) {
                    // An image URL containing "nopic", in any letter case, shows a generated
                    // letter icon. Any other URL, including null, goes to Picasso with a round
                    // transformation and a placeholder.
                    userIconTextView.setVisibility(View.VISIBLE);
                    UserIconGenerator.initGenericUserIcon(getContext(), userIconImageView, userIconTextView, album.getUser().getUsername());
                } else {
                    userIconTextView.setVisibility(View.GONE);
                    Picasso.with(getContext()).load(album.getUser().getUserImageUrl()).placeholder(R.drawable.user_nopic_circle).transform(new PicassoCircleTransformation()).into(userIconImageView);
                }
                userNameTextView.setText(album.getUsername());

                // Fallback if the package lookup fails: 9 is below the threshold of 10 below, so
                // the avatar gets no click listener.
                int version = 9;
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    version = pInfo.versionCode;
                } catch (Exception e) {
                    Log.e("AUFCOM", "Error while retrieving Package information", e);
                }

                // Profile access is only enabled from app version code 10
                if(version >= 10) {
                    // A click builds a new User carrying only the username and image URL and
                    // passes it to the host's profile listener, if one was attached.
                    userIconImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onProfileClickListener != null) {
                                User user = new User();
                                if(album.getUser() != null) {
                                    user.setUserImageUrl(album.getUser().getUserImageUrl());
                                }
                                user.setUsername(album.getUsername());
                                onProfileClickListener.onProfileClick(user);
                            }
                        }
                    });
                }
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                // With no modification date the date line is hidden rather than left showing an
                // older value.
                if(album.getLastModificationDate() == null) {
                    dateTextView.setVisibility(View.GONE);
                } else {
                    String date = dateFormat.format(album.getLastModificationDate());
                    dateTextView.setText(date);
                    dateTextView.setVisibility(View.VISIBLE);
                }
                photoCountTextView.setVisibility(View.VISIBLE);
                // The count shown comes from the album's metadata, not from the number of photos
                // loaded into the grid.
                photoCountTextView.setText(album.getNbPhotos() + "");
            }
        }
    }

    @UiThread
    protected void deleteSelectedPhotos() {
    	// The spinner turns on and the selection is cleared at once, so the grid reacts before the
    	// server answers.
    	isLoading = true;
    	updateProgressBarVisibility();
    	
        //Update the view for responsiveness
        List<Photo> photoSelected = adapter.getSelectedPhotos();
        adapter.deselectAll();

        if(photoSelected != null && !photoSelected.isEmpty()) {
            if(photoToDelete == null) {
                photoToDelete = new LinkedList<>();
            }
            // Under the lock the new photos are appended. If a chain is already running it will
            // reach them after its current photo, so this call returns without starting a second
            // chain.
            synchronized (this) {
                photoToDelete.addAll(photoSelected);
                if (isDeletingPhotos) {
                    return;
                }
                isDeletingPhotos = true;
            }

            //Stack photos to delete remotely
            deleteTopPoolPhoto();
        }
    }

    /**
     * Runs on a background thread and reads the queue head without removing it; isDeletingPhotos
     * turns false once the queue is empty, which ends the chain.
     */
    @Background
    protected void deleteTopPoolPhoto() {
        final Photo nextPhoto;
        synchronized (this) {
            nextPhoto = photoToDelete != null ? photoToDelete.peekFirst() : null;
            isDeletingPhotos = nextPhoto != null;
        }
        if(nextPhoto != null) {
            // Deletion needs a stored login. Without one, a message with a login action is shown
            // and the chain stops, but the queued photos stay queued and are retried first by the
            // next deletion chain.
            User user = LoginHelper.getUserStoredInfos(getActivity());
            if(user == null) {
                Log.w("AUFCOM", "No user connected. Not authorized to delete photo");
                // Posted through the RecyclerView because this method runs off the main thread and
                // the message touches views.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        AufAppMsg.showActionText(getContext(), getView(), getString(R.string.album_connection), getString(R.string.se_connecter), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null && getActivity() instanceof AufActivity) {
                                    LoginHelper.showLoginPopup((AufActivity) getActivity(), true);
                                }
                            }
                        });
                    }
                });
                synchronized (this) {
                    isDeletingPhotos = false;
                }
                isLoading = false;
                updateProgressBarVisibility();
                return;
            }
            // On success the photo leaves the view, the queue and photoList, and the chain moves
            // on. On failure the chain stops with the failed photo still first in the queue, and
            // an error is shown.
            PhotoDataManager.deletePhoto(getContext(), nextPhoto, album, user, new ModelPhpReceptionListener<Boolean>() {

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {

                }

                @Override
                public void onReceptionCompleted(Boolean receivedObject, DataSource dataSource) {
                    //Delete photo view
                    deletePhotoFromView(nextPhoto);

                    //Pop the deleted photo from the stack
                    synchronized (AlbumContentFragment.this) {
                        // The head is removed only after the server confirms, so a failed photo
                        // stays at the front of the queue.
                        photoToDelete.removeFirst();
                    }

                    photoList.remove(nextPhoto);
                    // Since the method is @Background, each step of the chain runs as a new
                    // background task rather than growing this callback's stack.
                    deleteTopPoolPhoto();
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    synchronized (AlbumContentFragment.this) {
                        isDeletingPhotos = false;
                    }
                    isLoading = false;
                    updateProgressBarVisibility();
                    //Notify the user a photo has not been deleted
                    AufAppMsg.showDefaultErrorText(getContext(), recyclerView);
                }
            });
        } else {
        	isLoading = false;
        	updateProgressBarVisibility();
        }
    }

    @UiThread
    protected void deletePhotoFromView(Photo photo) {
        // Removes the photo from the adapter's data, then refreshes the whole grid.
        adapter.remove(photo);
        adapter.notifyDataSetChanged();
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateProgressBarVisibility() {
        // With ENQUEUE, background callers such as deleteTopPoolPhoto post here, and the spinner
        // shows isLoading as it is when the posted task runs.
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    @UiThread
    protected void showPasswordPopup() {
        // Password prompt with a text field and a cancel button; cancelling dismisses it and sends
        // the host back, leaving the album.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Album protégé");
        alert.setMessage("Veuillez saisir le mot de passe pour accéder à cet album.");

        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        alert.setView(input);

        alert.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        alert.show();
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @Override
    public void onReceptionCompleted(List<Photo> photoList, DataSource dataSource) {
        // Appends the received page to the adapter; the flag is true only when the data came from
        // the web rather than another DataSource.
        adapter.addPhotos(photoList, dataSource == DataSource.WEB);
        isLoading = false;
        updateProgressBarVisibility();
        adapter.notifyDataSetChanged();
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        isLoading = false;
        updateProgressBarVisibility();
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        // The first paging answer is stored as is, and later ones are merged into it so the next
        // page number keeps moving forward.
        if(this.linkInfo == null) {
            this.linkInfo = linkInfo;
        } else {
            this.linkInfo.merge(linkInfo);
        }

        // Once a page reports no next URL, the loading cell is removed; the refresh is posted to
        // the RecyclerView because this callback has no UI-thread annotation.
        if(adapter != null && recyclerView != null && linkInfo.getNextUrl() == null) {
            adapter.setShouldDisplayLoadingCell(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Runs in the background because clearing the photo cache goes to the database; a failure
     * there is logged and the reload still happens.
     */
    @Background
    @Override
    public void onRefresh() {
        if (isEditionMode) {
            GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "refresh", "album_content_edition");
        } else {
            GoogleAnalyticsHelper.sendEvent(application, "album_content_action", "refresh", "album_content");
        }

        try {
            application.photoDao.clearCache(album);
            Log.d("AUFCOM", "Photo cache cleared for the album:" + album);
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while clearing cache");
        }

        // linkInfo must be cleared before resetView so that loadContent asks for page 1 again
        // instead of the next page.
        linkInfo = null;
        resetView();
    }

    public boolean isEditMode() {
        return isEditionMode;
    }

    /**
     * Needs the adapter to exist. Each menu item is null-checked because this can run from
     * resetView before the menu is created. On entry the delete item shows only when the adapter
     * already has a selection; on exit the selection listener is removed, so taps no longer reach
     * the deletion listener.
     */
    public void setEditMode(boolean editMode) {
        this.isEditionMode = editMode;
        if (editMode) {
            adapter.enableEditionMode(true);
            if (addPhotoCameraMenu != null)
                addPhotoCameraMenu.setVisible(true);
            if (addPhotoGalleryMenu != null)
                addPhotoGalleryMenu.setVisible(true);
            if (updateMenu != null)
                updateMenu.setVisible(true);
            if (deleteMenu != null) {
                List<Photo> selected = adapter.getSelectedPhotos();
                deleteMenu.setVisible(selected != null && !selected.isEmpty());
            }
            if (editMenu != null)
                editMenu.setVisible(false);
            adapter.setSelectionListener(new PhotoAdapter.PhotoAdapterSelectionListener() {
                @Override
                public void onSelectPhoto(int position, int selectionCount) {
                    // Same selection handling as in editAlbumContent: the delete item follows
                    // selectionCount, and each change goes to the host's delete listener with the
                    // photo at that position.
                    GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "select_photo", "album_content_edition");
                    if (selectionCount > 0) {
                        deleteMenu.setVisible(true);
                    }
                    if (onSelectPhotoToDeleteListener != null) {
                        Photo photo = adapter.getPhoto(position);
                        onSelectPhotoToDeleteListener.onSelectPhotoToDelete(photo, selectionCount);
                    }
                }

                @Override
                public void onDeselectPhoto(int position, int selectionCount) {
                    GoogleAnalyticsHelper.sendEvent(application, "album_content_edition_action", "unselect_photo", "album_content_edition");
                    if (selectionCount == 0) {
                        deleteMenu.setVisible(false);
                    }
                    if (onSelectPhotoToDeleteListener != null) {
                        Photo photo = adapter.getPhoto(position);
                        onSelectPhotoToDeleteListener.onDeselectPhotoToDelete(photo, selectionCount);
                    }
                }
            });
        } else {
            adapter.enableEditionMode(false);
            if (addPhotoCameraMenu != null)
                addPhotoCameraMenu.setVisible(false);
            if (addPhotoGalleryMenu != null)
                addPhotoGalleryMenu.setVisible(false);
            if (updateMenu != null)
                updateMenu.setVisible(false);
            if (deleteMenu != null)
                deleteMenu.setVisible(false);
            if (editMenu != null)
                editMenu.setVisible(true);
            adapter.setSelectionListener(null);
        }
    }
}
