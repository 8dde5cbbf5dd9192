/*
 * Runs a single photo upload from a support fragment. onCreate drops the bitmap from the
 * arguments; resetView, once the views exist, shows the image and either hides the album chooser
 * or loads the user's albums into it. The send menu item checks user, album and bitmap before
 * handing the upload to PhotoDataManager. isUploading is shared state: set when an upload starts,
 * cleared in both reception callbacks, and shown through updateProgressView on the main thread.
 * Creating an album starts AlbumCreationActivity_ for a result, and a RESULT_OK answer reloads the
 * list.
 */
package com.calvifen.community.controller.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.listener.PhotoUploadListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.PhotoDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.AlbumWS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the picked photo (a bitmap from the gallery, or the file the camera wrote), lets the user
 * enter a title and a text, and uploads it into the album with menu_photo_send. The host's
 * PhotoUploadListener is told the result. When no album is given, the user chooses one of their
 * albums in album_spinner, or creates one with create_album_button.
 */
@EFragment(R.layout.fragment_photo_creation)
public class PhotoCreationFragment extends Fragment implements ModelPhpReceptionListener<Boolean> {

    /**
     * Request code for the album creation screen; onActivityResult matches on it, and since the
     * launch goes through this fragment the result comes back here.
     */
    private static final int REQUEST_CREATE_ALBUM = 4;

    /**
     * Read under the key "bitmap"; onCreate removes that argument, so after re-creation this stays
     * null and decodeImage runs instead.
     */
    @FragmentArg("bitmap")
    Bitmap bitmap;
    @FragmentArg
    String fileName;
    @FragmentArg
    Uri imageUri;
    @FragmentArg
    File file;
    /**
     * Same key text as AlbumCreationActivity_.ALBUM_EXTRA; null means the user picks an album in
     * the spinner.
     */
    @FragmentArg("album_key")
    Album album;

    /**
     * Passed to PhotoDataManager.uploadPhoto.
     */
    @App
    AufApplication application;

    @ViewById(R.id.imageView)
    ImageView imageView;
    @ViewById(R.id.title_edittext)
    TextView titleEditText;
    @ViewById(R.id.text_edittext)
    TextView textEditText;
    @ViewById(R.id.album_spinner)
    Spinner albumSpinner;
    @ViewById(R.id.spiner_container)
    View spinnerContainer;
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;
    @ViewById(R.id.create_album_button)
    Button createAlbumButton;

    /**
     * Blocks a second send while one runs; only the two reception callbacks clear it.
     */
    private boolean isUploading = false;
    /**
     * Null when the host does not implement PhotoUploadListener; the callbacks then skip
     * notifying.
     */
    private PhotoUploadListener photoUploadListener;
    /**
     * The user's albums shown in album_spinner (only when no album was given).
     */
    private final List<Album> userAlbums = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The send action lives in this fragment's own menu.
        setHasOptionsMenu(true);
        // The picked bitmap is kept in its field only: left in the arguments, it would be written
        // into the saved state, which is far too small for a photo. A re-created fragment decodes
        // the picture again from imageUri.
        if (getArguments() != null) {
            getArguments().remove(PhotoCreationFragment_.BITMAP_ARG);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Checked against the attaching context, so the listener must be the host activity; a
        // parent fragment is not consulted.
        if (context instanceof PhotoUploadListener) {
            photoUploadListener = (PhotoUploadListener) context;
        } else {
            Log.w("AUFCOM", "No PhotoUploadListener set. The fragment behaviour can be impacted");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items of photo_creation_menu, including menu_photo_send, to the host's menu.
        inflater.inflate(R.menu.photo_creation_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @AfterViews
    protected void resetView() {
        // A bitmap handed in the arguments is used as is; only without one is a uri or file
        // decoded.
        if (bitmap == null) {
            bitmap = decodeImage();
        }
        // Decoding can give null; the image view then keeps what it showed, and uploadPhoto later
        // refuses to send.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        if (album != null) {
            // The album is known: nothing to choose.
            spinnerContainer.setVisibility(View.GONE);
            createAlbumButton.setVisibility(View.GONE);
        } else {
            spinnerContainer.setVisibility(View.VISIBLE);
            createAlbumButton.setVisibility(View.VISIBLE);
            // Reloaded on every resetView while no album is fixed.
            loadUserAlbums();
        }
        // Brings the bar in line with isUploading, e.g. it shows again when the view is rebuilt
        // mid-upload.
        updateProgressView();
    }

    /**
     * Decodes the camera picture: the file behind imageUri (file:// or content://), else fileName in
     * the external storage root (where AlbumContentActivity asks the camera to write), else file.
     */
    private Bitmap decodeImage() {
        Bitmap result = null;
        // A file uri is decoded straight from its path; any other scheme goes through the content
        // resolver.
        if (imageUri != null && "file".equals(imageUri.getScheme())) {
            result = BitmapFactory.decodeFile(imageUri.getPath());
        } else if (imageUri != null && getContext() != null) {
            try {
                InputStream inputStream = getContext().getContentResolver().openInputStream(imageUri);
                if (inputStream != null) {
                    result = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException | SecurityException e) {
                // A read failure is only logged; the fallbacks below still run.
                Log.e("AUFCOM", "Impossible to read the picture: " + e.getMessage());
            }
        }
        // Fallbacks are tried only while nothing has decoded: fileName under the external storage
        // root, then file.
        if (result == null && fileName != null) {
            result = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath());
        }
        if (result == null && file != null) {
            result = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        // Null when every source is missing or cannot be decoded.
        return result;
    }

    /**
     * Fills album_spinner with the connected user's albums.
     */
    private void loadUserAlbums() {
        // Without a stored user there is nothing to list; the spinner stays as it was.
        User user = LoginHelper.getUserStoredInfos(getContext());
        if (user == null) {
            return;
        }
        // Asynchronous; the spinner fills when onReceptionCompleted fires, which can be after the
        // view is gone, hence the checks in updateAlbumSpinner.
        AlbumWS.getMyAlbumsList(getContext(), user, new ModelPhpReceptionListener<List<Album>>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {
            }

            @Override
            public void onReceptionCompleted(List<Album> albums, DataSource dataSource) {
                updateAlbumSpinner(albums);
            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                Log.e("AUFCOM", "Impossible to load the user's albums: " + errorMessage);
            }
        });
    }

    private void updateAlbumSpinner(List<Album> albums) {
        // Skips the update when the spinner is unbound or the fragment has no context.
        if (albumSpinner == null || getContext() == null) {
            return;
        }
        // userAlbums and titles are filled in the same order, so a spinner position indexes
        // userAlbums directly.
        userAlbums.clear();
        List<String> titles = new ArrayList<>();
        // A null list gives an empty spinner and an empty userAlbums.
        if (albums != null) {
            for (Album userAlbum : albums) {
                userAlbums.add(userAlbum);
                titles.add(userAlbum.getTitle());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        albumSpinner.setAdapter(adapter);
    }

    @Click(R.id.create_album_button)
    protected void createAlbum() {
        // Started from this fragment so the result reaches onActivityResult below; no album or
        // index extras are passed.
        AlbumCreationActivity_.intent(this).startForResult(REQUEST_CREATE_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed creation leaves the list unchanged.
        if (requestCode == REQUEST_CREATE_ALBUM && resultCode == Activity.RESULT_OK) {
            // A new album exists: list the user's albums again.
            loadUserAlbums();
        }
    }

    @OptionsItem(R.id.menu_photo_send)
    protected void uploadPhoto() {
        // Taps while a send is running are ignored.
        if (isUploading) {
            return;
        }

        User user = LoginHelper.getUserStoredInfos(getContext());
        if (user == null) {
            AufAppMsg.showErrorText(getContext(), getView(), getString(R.string.no_connected_user));
            return;
        }

        // The chosen album is written into album, and from then on the spinner is not consulted
        // again.
        if (album == null && albumSpinner != null) {
            int position = albumSpinner.getSelectedItemPosition();
            // Position -1 (nothing selected) or one past the list, e.g. 3 with two albums, leaves
            // album null, and the check below shows an error.
            if (position >= 0 && position < userAlbums.size()) {
                album = userAlbums.get(position);
            }
        }

        if (album == null || bitmap == null) {
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }

        // Empty fields are sent as empty strings; no length check is made.
        String title = titleEditText.getText().toString();
        String text = textEditText.getText().toString();

        // Set before the progress update and the call, so any further tap sees the flag.
        isUploading = true;
        updateProgressView();
        PhotoDataManager.uploadPhoto(application, user, album, bitmap, title, text, this);
    }

    /**
     * ENQUEUE posts even when already on the main thread, so the bar changes on a later pass of
     * the loop.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateProgressView() {
        if (progressBar != null) {
            progressBar.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @UiThread
    public void onReceptionCompleted(Boolean receivedObject, DataSource dataSource) {
        // Runs on the main thread through @UiThread; clearing the flag lets the user send again.
        isUploading = false;
        updateProgressView();
        if (photoUploadListener != null) {
            // Receives the album the photo went to, including one picked from the spinner.
            photoUploadListener.onPhotoUploadComplete(album);
        }
    }

    @Override
    @UiThread
    public void onReceptionFailed(String error, DataSource dataSource) {
        isUploading = false;
        updateProgressView();
        // The failure is logged before the listener is told, and the flag is already cleared so
        // the user can retry.
        Log.e("AUFCOM", "Error while uploading the photo: " + error);
        if (photoUploadListener != null) {
            photoUploadListener.onPhotoUploadFail(album);
        }
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }
}
