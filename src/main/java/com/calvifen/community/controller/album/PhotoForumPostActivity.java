/*
 * Picks a photo for a forum post and hands it back to the calling screen. resetView drives the
 * start: it asks for login when no user is stored, loads the user's albums through AlbumWS when no
 * album is held, and otherwise shows the selection fragment for the held album. The camera and
 * gallery callbacks start other apps, and onActivityResult puts a PhotoCreationFragment in place
 * for the returned image; once the upload completes, the selection fragment comes back. Only
 * onPhotoSelected ends the screen with RESULT_OK, while a refused album creation ends it with the
 * default cancelled result.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.listener.AddFromCameraListener;
import com.calvifen.community.controller.album.listener.AddFromGalleryListener;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.album.listener.PhotoUploadListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.AlbumWS;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Lets the user pick one of their photos to attach to a forum post. The screen shows the photos of
 * the user's first album (PhotoForumPostSelectionFragment); the camera and gallery menu items add
 * a photo to it through PhotoCreationFragment, as in AlbumContentActivity. A user without album is
 * first asked to create one. The picked photo is returned with RESULT_OK under "photo_key".
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_photo_forum_post)
public class PhotoForumPostActivity extends AufActivity implements PhotoClickListener, AddFromCameraListener,
        AddFromGalleryListener, PhotoUploadListener, ModelPhpReceptionListener<List<Album>> {

    /**
     * Extra key of the result intent; the Photo put under it must be Parcelable or Serializable
     * for putExtra to accept it, and callers read it back with this same key.
     */
    public static final String PHOTO_KEY = "photo_key";

    private static final int CONTAINER_RES_ID = R.id.container;
    /**
     * Request codes of the three screens started for a result; onActivityResult tells the replies
     * apart by them, so they must stay distinct.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int PICK_IMAGE = 2;
    private static final int CREATE_ALBUM = 3;

    /**
     * Title of the thread the photo is for, shown as the screen title when given.
     */
    @Extra
    protected String title;

    @ViewById(R.id.container)
    protected ViewGroup container;

    /**
     * Null until the albums list arrives, then set once to the first album and never replaced
     * here; both fragments receive it through their builders.
     */
    protected Album album;

    /**
     * Both are set by onAddFromCameraClicked and read when the camera replies; the URI tells the
     * camera where to write the picture.
     */
    private String currentPhotoName;
    private Uri imageCaptureUri;

    /**
     * Runs from the generated subclass once views are bound, after a login, and after an album is
     * created; each run goes one step further, e.g. a stored user with album null sends the albums
     * request, and that reply shows the list.
     */
    @Override
    @AfterViews
    protected void resetView() {
        super.resetView();
        initActionBar();
        if (title != null) {
            setTitle(title);
        }

        User user = LoginHelper.getUserStoredInfos(this);
        if (user == null) {
            // onLoginSuccessfull runs resetView again.
            LoginHelper.showLoginPopup(this, false);
        } else if (album == null) {
            // Asynchronous; this activity is the listener, so the reply comes back in
            // onReceptionCompleted or onReceptionFailed.
            AlbumWS.getMyAlbumsList(this, user, this);
        } else {
            showPhotoSelection();
        }
    }

    public void initActionBar() {
        // Null when the theme gives no action bar, and the up arrow is then not shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    @OptionsItem(android.R.id.home)
    protected boolean back() {
        // Returns true so the home item counts as handled.
        onBackPressed();
        return true;
    }

    protected void showPhotoSelection() {
        // container is null before the views are bound, or when the layout has no container id;
        // nothing is committed then.
        if (container == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PhotoForumPostSelectionFragment fragment = PhotoForumPostSelectionFragment_.builder()
                .album(album)
                .shouldLoadFromWeb(true)
                .build();
        // replace drops the fragment already in the container, so the selection and creation
        // screens take turns in the same place.
        fragmentTransaction.replace(CONTAINER_RES_ID, fragment);
        fragmentTransaction.commit();
    }

    protected void showPhotoCreation(PhotoCreationFragment fragment) {
        if (container == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(CONTAINER_RES_ID, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onLoginSuccessfull(User user) {
        super.onLoginSuccessfull(user);
        resetView();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_ALBUMS;
    }

    //region The user's albums (ModelPhpReceptionListener)
    @Override
    public void onReceptionCompleted(List<Album> albums, DataSource dataSource) {
        // For albums [A, B], A is kept and shown; a null or empty list leads to album creation,
        // but only while no album is held.
        if (albums != null && !albums.isEmpty()) {
            // resetView can run twice while the list loads: the album is shown once, so the
            // first selection fragment is not replaced before its queued resetView runs.
            if (album == null) {
                album = albums.get(0);
                showPhotoSelection();
            }
        } else if (album == null) {
            // No album to take a photo from: the user creates one first.
            AlbumCreationActivity_.intent(this).startForResult(CREATE_ALBUM);
        }
    }

    @Override
    public void onReceptionFailed(String errorMessage, DataSource dataSource) {
        // album stays null, so the screen shows only the error message.
        Log.e("AUFCOM", "Impossible to load the user's albums: " + errorMessage);
        AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }
    //endregion

    //region PhotoClickListener
    @Override
    public void onPhotoSelected(int index, Photo selectedPhoto) {
        // index is not used; only the Photo goes back to the caller.
        Intent intent = new Intent();
        intent.putExtra(PHOTO_KEY, selectedPhoto);
        setResult(RESULT_OK, intent);
        finish();
    }
    //endregion

    //region Camera and gallery (same flow as AlbumContentActivity)
    @Override
    public void onAddFromCameraClicked() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The name has the form JPEG_ followed by a 15-character timestamp and _.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        currentPhotoName = "JPEG_" + timeStamp + "_.jpg";
        // The file sits at the root of external storage; its URI goes to the camera as
        // EXTRA_OUTPUT.
        File fTmp = new File(Environment.getExternalStorageDirectory(), currentPhotoName);
        imageCaptureUri = Uri.fromFile(fTmp);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);

        // Catches a failed start, such as no app handling the capture intent, and shows the
        // default error instead.
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
        }
    }

    @Override
    public void onAddFromGalleryClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chooser lets the user pick among apps that return an image; the reply arrives under
        // PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera's reply may carry no data when EXTRA_OUTPUT was used, so the stored URI
            // is preferred and the intent's data is only a fallback.
            if (data != null || imageCaptureUri != null) {
                if (imageCaptureUri == null) {
                    imageCaptureUri = data.getData();
                }
                // currentPhotoName gives the creation fragment the name of the captured file.
                showPhotoCreation(PhotoCreationFragment_.builder().fileName(currentPhotoName).imageUri(imageCaptureUri).album(album).build());
            }
        } else if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Bitmap bm = null;
            try {
                // Opened read-only; the descriptor is closed right after decoding.
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    bm = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                    parcelFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // bm stays null if the descriptor could not be opened or read; the fragment still
            // receives the URI.
            showPhotoCreation(PhotoCreationFragment_.builder().bitmap(bm).imageUri(uri).album(album).build());
        } else if (requestCode == CREATE_ALBUM) {
            if (resultCode == RESULT_OK) {
                // Load the user's albums again, the new one included.
                resetView();
            } else {
                // Without an album there is nothing to pick from, so the screen closes.
                finish();
            }
        } else if (resultCode != RESULT_CANCELED && (requestCode == REQUEST_TAKE_PHOTO || requestCode == PICK_IMAGE)) {
            AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
        }
    }
    //endregion

    //region PhotoUploadListener
    @Override
    public void onPhotoUploadComplete(Album album) {
        // Back to the photos, the new one included.
        showPhotoSelection();
    }

    @Override
    public void onPhotoUploadFail(Album album) {
        // No fragment is replaced, so the creation screen stays shown.
        AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
    }
    //endregion
}
