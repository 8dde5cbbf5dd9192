/*
 * Wires PhotoCreationFragment into the fragment lifecycle through AndroidAnnotations. onCreate
 * reads the fragment arguments and the application instance. onCreateView keeps the root view, and
 * onViewCreated fires the notifier. The notifier runs onViewChanged, which binds the view fields,
 * hooks the album button and calls resetView. FragmentBuilder_ stores values under the same bundle
 * keys that injectFragmentArguments_ reads back, so a built fragment has its fields set before the
 * parent's onCreate runs. Progress and data-reception callbacks are queued on the main thread
 * before reaching the parent's code, so callers may invoke them from any thread.
 */
package com.calvifen.community.controller.album;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;

import java.io.File;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoCreationFragment_
        extends PhotoCreationFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The builder and injectFragmentArguments_ write and read literal strings equal to these
     * values, so changing a constant also means changing the matching literals in both places.
     */
    public static final String ALBUM_ARG = "album_key";
    public static final String BITMAP_ARG = "bitmap";
    public static final String FILE_NAME_ARG = "fileName";
    public static final String IMAGE_URI_ARG = "imageUri";
    public static final String FILE_ARG = "file";

    /**
     * Root view of this fragment: set in onCreateView, cleared in onDestroyView, and read by
     * internalFindViewById, which returns null while it is unset.
     */
    private View contentView_;

    /**
     * Per-instance notifier; onViewChanged is registered on it during onCreate and triggered from
     * onViewCreated once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration in init_ lands on it;
        // the previous notifier is put back after super.onCreate so other fragments keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees
        // bitmap, file, album and the other argument fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the type the caller assigns to decides T, and a wrong id or type
        // only fails at the caller's cast.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may supply its own view; the fixed layout is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo_creation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared after the parent's teardown so the fragment, which can outlive
        // its view, keeps no reference to the destroyed hierarchy; onViewChanged fills them again
        // for a new view.
        super.onDestroyView();
        contentView_ = null;
        imageView = null;
        titleEditText = null;
        textEditText = null;
        albumSpinner = null;
        spinnerContainer = null;
        progressBar = null;
        createAlbumButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the view source, so every lookup goes through
        // internalFindViewById and contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoCreationFragment_.FragmentBuilder_ builder() {
        return new PhotoCreationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = (ImageView) hasViews.internalFindViewById(R.id.imageView);
        titleEditText = (TextView) hasViews.internalFindViewById(R.id.title_edittext);
        textEditText = (TextView) hasViews.internalFindViewById(R.id.text_edittext);
        albumSpinner = (Spinner) hasViews.internalFindViewById(R.id.album_spinner);
        spinnerContainer = hasViews.internalFindViewById(R.id.spiner_container);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        createAlbumButton = (Button) hasViews.internalFindViewById(R.id.create_album_button);
        // The click listener is attached only if the button exists in the inflated layout; a
        // missing id leaves the field null.
        if (createAlbumButton != null) {
            createAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAlbum();
                }
            });
        }
        // resetView runs after all the fields above are bound, so it can use the views.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle, every field keeps its declared value; with a bundle, only keys that are
        // present overwrite fields, so a builder setter that was not called leaves that field
        // untouched.
        if (args_ != null) {
            if (args_.containsKey(BITMAP_ARG)) {
                bitmap = (Bitmap) args_.getParcelable("bitmap");
            }
            if (args_.containsKey(FILE_NAME_ARG)) {
                fileName = args_.getString("fileName");
            }
            if (args_.containsKey(IMAGE_URI_ARG)) {
                imageUri = (Uri) args_.getParcelable("imageUri");
            }
            if (args_.containsKey(FILE_ARG)) {
                file = (File) args_.getSerializable("file");
            }
            if (args_.containsKey(ALBUM_ARG)) {
                album = (Album) args_.getSerializable("album_key");
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // Only the send item is handled here; every other id goes to the parent so its menu
        // handling still works.
        if (item.getItemId() == R.id.menu_photo_send) {
            uploadPhoto();
            _handled = true;
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    @Override
    protected void updateProgressView() {
        // runTask with delay 0 queues the parent's method on the main thread, so it runs later
        // even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoCreationFragment_.super.updateProgressView();
            }
        }, 0);
    }

    @Override
    public void onReceptionCompleted(final Boolean receivedObject, final DataSource dataSource) {
        // The result and its source are captured as final and handed unchanged to the parent's
        // handler on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoCreationFragment_.super.onReceptionCompleted(receivedObject, dataSource);
            }
        }, 0);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoCreationFragment_.super.onReceptionFailed(error, dataSource);
            }
        }, 0);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PhotoCreationFragment> {
        @Override
        public PhotoCreationFragment build() {
            // Always creates this subclass so the lifecycle wiring above applies, even though the
            // declared return type is the parent class.
            PhotoCreationFragment_ fragment_ = new PhotoCreationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one argument and returns the builder for chaining; calling a setter
         * twice keeps the last value.
         */
        public FragmentBuilder_ bitmap(Bitmap bitmap) {
            args.putParcelable("bitmap", bitmap);
            return this;
        }

        public FragmentBuilder_ fileName(String fileName) {
            args.putString("fileName", fileName);
            return this;
        }

        public FragmentBuilder_ imageUri(Uri imageUri) {
            args.putParcelable("imageUri", imageUri);
            return this;
        }

        public FragmentBuilder_ file(File file) {
            args.putSerializable("file", file);
            return this;
        }

        public FragmentBuilder_ album(Album album) {
            args.putSerializable("album_key", album);
            return this;
        }
    }
}
