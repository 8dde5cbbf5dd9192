/*
 * Shows one album's photos by placing a content fragment in the main container and, for the
 * owner's album only, a control fragment in the control container, then answers both fragments'
 * callbacks. resetView reads deeplink extras before building fragments, so an album id from a link
 * can replace the album first. Camera and gallery results come back through onActivityResult,
 * which swaps the content fragment for a photo-creation fragment and hides the controls. An edited
 * album or a finished upload calls resetView again to rebuild the screen. Control callbacks switch
 * the content fragment's edit mode and show or hide the control fragment's buttons.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.listener.AddFromCameraListener;
import com.calvifen.community.controller.album.listener.AddFromGalleryListener;
import com.calvifen.community.controller.album.listener.AlbumControlListener;
import com.calvifen.community.controller.album.listener.OnSelectPhotoToDeleteListener;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.album.listener.PhotoUploadListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.profile.ProfileFragment;
import com.calvifen.community.controller.profile.listener.OnProfileClickListener;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@SuppressLint("Registered")
@EActivity(R.layout.activity_album_content)
public class AlbumContentActivity extends AufActivity implements PhotoClickListener, AddFromCameraListener, AddFromGalleryListener, PhotoUploadListener, OnProfileClickListener, AlbumControlListener, OnSelectPhotoToDeleteListener {

    /**
     * These ids match the injected views below; a layout without one of these containers leaves
     * that view null, and resetView then skips that fragment.
     */
    private static final int CONTAINER_RES_ID = R.id.container;
    private static final int CONTROL_CONTAINER_RES_ID = R.id.control_container;

    /**
     * onActivityResult chooses its branch by request code alone, so this must stay distinct from
     * REQUEST_TAKE_PHOTO (1) and PICK_IMAGE (2); its result carries the edited album under
     * "album_key".
     */
    public static final int EDIT_ALBUM = 3;

    /**
     * Filled from the launching intent, but a deeplink album id or an edited album returned
     * through onActivityResult can replace it; it may be null, in which case the title is left
     * unchanged.
     */
    @Extra("album_key")
    protected Album album;

    @Extra
    protected boolean isMyAlbum;

    /**
     * Raised only when a deeplink supplied an album id, handed to the next content fragment, then
     * cleared so later rebuilds pass false.
     */
    private boolean shouldLoadFromWeb = false;

    /**
     * Set by startCameraActivity just before the capture intent and read back when
     * REQUEST_TAKE_PHOTO returns.
     */
    private String currentPhotoName;
    private Uri imageCaptureUri;

    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int PICK_IMAGE = 2;

    @ViewById(R.id.container)
    protected ViewGroup container;

    @ViewById(R.id.control_container)
    protected View controlContainer;

    private AlbumContentFragment albumContentFragment;
    private ProfileFragment profileFragment;
    private AlbumControlFragment albumControlFragment;

    @StringRes(R.string.deeplink_param_albumid)
    protected String deeplinkParamAlbumId;

    @StringRes(R.string.deeplink_photo_mosaic)
    protected String deeplinkPhotoMosaic;

    /**
     * Runs after view injection and again on every rebuild; the deeplink must be parsed first
     * because it may replace album and raise shouldLoadFromWeb before the fragment builder reads
     * them.
     */
    @Override
    @AfterViews
    protected void resetView() {

        // Initialize from DeepLink
        HashMap<String, Object> result = DeeplinkHelper.parseDeepLink(this, getIntent());

        if (result.size() > 0) {
            onReceiveDeeplink(result);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (container != null) {

            albumContentFragment = AlbumContentFragment_.builder()
                    .album(album)
                    .isMyAlbum(isMyAlbum)
                    .shouldLoadFromWeb(shouldLoadFromWeb).build();

            shouldLoadFromWeb = false;

            fragmentTransaction.replace(CONTAINER_RES_ID, albumContentFragment);
        }

        if (controlContainer != null) {
            // Only the owner gets controls; selected index 2 is the same "my albums" index that
            // showMyAlbums stores.
            if (isMyAlbum) {
                controlContainer.setVisibility(View.VISIBLE);
                albumControlFragment = AlbumControlFragment_.builder().isEditAlbumVisible(true).selectedIndex(2).build();
                fragmentTransaction.replace(CONTROL_CONTAINER_RES_ID, albumControlFragment);
            } else {
                controlContainer.setVisibility(View.GONE);
            }
        }

        // One commit applies both replacements together.
        fragmentTransaction.commit();

        // A null album or an empty title keeps the activity's current title.
        if (album != null &&
                album.getTitle() != null && !album.getTitle().isEmpty()) {
            setTitle(album.getTitle());
        }

        super.resetView();

        initActionBar();
        setDisplayArrow(true);
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> result) {
        super.onReceiveDeeplink(result);
        if (result != null && result.size() != 0) {

            // Check Param
            String host = "";
            // A missing host falls back to the empty string so equals has a non-null receiver.
            host = result.containsKey("host") ? (String) result.get("host") : host;

            if (host.equals(deeplinkPhotoMosaic)) {

                if (result.containsKey(deeplinkParamAlbumId)) {
                    // A value that is not numeric is ignored. Throws ClassCastException if it is
                    // not a String.
                    try {
                        // For a value "42" the new album holds only id 42 and no other fields, and
                        // shouldLoadFromWeb is raised for the fragment built next in resetView.
                        long albumId = Long.parseLong((String) result.get(deeplinkParamAlbumId));
                        album = new Album();
                        album.setAlbumId(albumId);

                        shouldLoadFromWeb = true;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Shows the title and the up arrow without a logo; nothing happens when the theme gives no
     * action bar.
     */
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    @OptionsItem(android.R.id.home)
    protected void homMenuClicked() {
        // The up arrow closes an open left drawer; otherwise it behaves like back, including the
        // edit-mode exit in onBackPressed.
        if (drawerToggle.isLeftDrawerOpen()) {
            toggleLeftDrawer();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bm = null;
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The file uri prepared in startCameraActivity wins; the intent's data uri is used
            // only when no uri was prepared.
            if (data != null || imageCaptureUri != null) {
                if(imageCaptureUri == null && data != null) {
                    imageCaptureUri = data.getData();
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The camera branch hands over the file name and uri but no bitmap, whereas the
                // gallery branch below decodes a bitmap itself.
                PhotoCreationFragment fragment = PhotoCreationFragment_.builder().fileName(currentPhotoName).imageUri(imageCaptureUri).album(album).build();
                fragmentTransaction.replace(CONTAINER_RES_ID, fragment);
                fragmentTransaction.commit();

                // Controls stay hidden while the photo-creation fragment is shown; resetView is
                // what shows them again.
                if (controlContainer != null) {
                    controlContainer.setVisibility(View.GONE);
                }
            }

        } else if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();

            // Below API 19 the uri is turned into a file path via the MediaStore DATA column; from
            // 19 on it is opened read-only through the content resolver. If decoding fails, bm
            // stays null and the fragment is still built with the uri.
            if (Build.VERSION.SDK_INT < 19) {
                String filepath = getPath(uri);
                bm = BitmapFactory.decodeFile(filepath);
            } else {

                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PhotoCreationFragment fragment = PhotoCreationFragment_.builder().bitmap(bm).imageUri(uri).album(album).build();
            fragmentTransaction.replace(CONTAINER_RES_ID, fragment);
            fragmentTransaction.commit();

            if (controlContainer != null) {
                controlContainer.setVisibility(View.GONE);
            }
        } else if (requestCode == EDIT_ALBUM && resultCode == RESULT_OK
                && data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
            // Only an Album extra triggers a rebuild; any other type is ignored without a message.
            Serializable extra = data.getExtras().getSerializable("album_key");
            if (extra instanceof Album) {
                album = (Album) extra;
                resetView();
            }
        } else if (resultCode != RESULT_CANCELED) {
            AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
        }
    }

    private void showLogin() {
        LoginHelper.showLoginPopup(this, true);
    }

    /**
     * Clears a stored preference entry, then names the output file JPEG_<yyyyMMdd_HHmmss>_.jpg in
     * the external storage root and passes its uri as EXTRA_OUTPUT, so the camera writes to the
     * file that onActivityResult later reads.
     */
    protected void startCameraActivity() {

        SharedPreferences pref = getSharedPreferences("aufeminincommunautepreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("image_photo-_taken_url");
        editor.apply();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        currentPhotoName = "JPEG_" + timeStamp + "_.jpg";
        File fTmp = new File(Environment.getExternalStorageDirectory(), currentPhotoName);
        imageCaptureUri = Uri.fromFile(fTmp);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);

        // If no activity can handle the capture intent, no result arrives and an error is shown.
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
        }
    }

    /**
     * Reads the DATA column of the first row; when the query returns no cursor it falls back to
     * the uri's own path, and a null uri gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);

            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoName = image.getName();
        return image;
    }

    @Override
    public void onPhotoSelected(int position, Photo photo) {
        // Opens the swipe viewer on the photo's own album, starting at the tapped position.
        PhotoSwipeActivity_.intent(this).album(photo.getAlbum()).currentPosition(position).start();
    }

    @Override
    public void onAddFromCameraClicked() {
        startCameraActivity();
    }

    @Override
    public void onAddFromGalleryClicked() {
        // The chooser offers only image MIME types, and its result returns under PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onBackPressed() {
        // The screen name is reported on every back press, including one that only leaves edit
        // mode.
        setGoogleAnalyticsScreen("album_content");
        // In edit mode, back first leaves edit mode and restores the normal control buttons; only
        // a later back press leaves the activity.
        if (albumContentFragment != null && albumContentFragment.isEditMode()) {
            albumContentFragment.setEditMode(false);

            if (albumControlFragment != null) {
                albumControlFragment.hideDeletePhotoButton();
                albumControlFragment.hideTakePictureButton();
                albumControlFragment.hideAccessGalleryButton();
                albumControlFragment.showEditAlbumButton();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_ALBUMS;
    }


    @Override
    public void onPhotoUploadComplete(Album album) {
        // Reload photo
        resetView();
    }

    @Override
    public void onPhotoUploadFail(Album album) {
        // Display error msg
        AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
    }

    @Override
    public void onProfileClick(User user) {
        ProfileHelper.showProfilePopup(this, user, container);
    }

    @Override
    public boolean showMostViewedAlbums() {
        // Each navigation choice stores its tab index in AlbumActivity.CURRENT_INDEX (0 most
        // viewed, 1 categories, 2 my albums) and finishes this activity.
        AlbumActivity.CURRENT_INDEX = 0;
        finish();
        return false;
    }

    @Override
    public boolean showCategories() {
        AlbumActivity.CURRENT_INDEX = 1;
        finish();
        return false;
    }

    @Override
    public boolean showMyAlbums() {
        AlbumActivity.CURRENT_INDEX = 2;
        finish();
        return false;
    }

    @Override
    public boolean showAlbumCreation() {
        return false;
    }

    @Override
    public boolean showAlbumEdition() {
        // Returns true only when a content fragment exists to switch into edit mode; the edit
        // buttons are shown only if controls exist too.
        if (albumContentFragment != null) {
            albumContentFragment.editAlbumContent();

            if (albumControlFragment != null) {
                albumControlFragment.showEditionButtons();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean deletePhoto() {
        if (albumContentFragment != null) {
            albumContentFragment.deletePhotos();
            return true;
        }
        return false;
    }


    @Override
    public boolean showCamera() {
        // Reuses the same camera flow as the add button and always returns false.
        onAddFromCameraClicked();
        return false;
    }

    @Override
    public boolean showGallery() {
        onAddFromGalleryClicked();
        return false;
    }

    @Override
    public void onSelectPhotoToDelete(Photo photo, int selectedPhotoCount) {
        // The delete button appears once any photo is selected and hides when the count drops back
        // to zero; counts in between change nothing.
        if (selectedPhotoCount > 0 && albumControlFragment != null) {
            albumControlFragment.showDeletePhotoButton();
        }
    }

    @Override
    public void onDeselectPhotoToDelete(Photo photo, int selectedPhotoCount) {
        if (selectedPhotoCount == 0 && albumControlFragment != null) {
            albumControlFragment.hideDeletePhotoButton();
        }
    }
}
