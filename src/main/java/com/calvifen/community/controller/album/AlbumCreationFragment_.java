/*
 * Subclass of AlbumCreationFragment that carries out its annotations. It reads the album argument,
 * binds views and listeners, dispatches the publish menu item, and moves annotated methods onto
 * the UI thread or a background thread. The order matters: onCreate registers the view listener
 * and injects the argument, and onCreateView inflates the layout. onViewCreated then triggers
 * onViewChanged, which binds every view field before calling resetView. onDestroyView clears those
 * fields again, so they hold views only between view creation and destruction. FragmentBuilder_
 * creates instances with or without an album.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumCreationFragment_
    extends AlbumCreationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by FragmentBuilder_.album and injectFragmentArguments_.
     */
    public static final String ALBUM_ARG = "album";
    /**
     * Per-instance notifier; only this fragment registers on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view, non-null only between onCreateView and onDestroyView; all view lookups go through
     * it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs, so registerOnViewChangedListener
        // attaches to it. The previous notifier is then restored so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView, every lookup gives null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is inflated here without
        // attaching it. The fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_album_creation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed hierarchy is no longer held. They are bound
        // again on the next onViewChanged.
        contentView_ = null;
        titleEditText = null;
        categorySpinner = null;
        everybodyRadioButton = null;
        nobodyRadioButton = null;
        sharingRadioGroup = null;
        privacyRadioGroup = null;
        privateRadioButton = null;
        notPrivateRadioButton = null;
        passwordEditText = null;
        deleteButton = null;
        deleteProgressView = null;
    }

    /**
     * Runs before super.onCreate, so album is already read from the arguments before any view work
     * starts.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Binds every view field and wires the click and checked-change listeners. Only then does it
     * call resetView, which relies on those fields being set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleEditText = ((EditText) hasViews.internalFindViewById(R.id.title_edittext));
        categorySpinner = ((Spinner) hasViews.internalFindViewById(R.id.category_spinner));
        everybodyRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.sharing_everybody_radioButton));
        nobodyRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.sharing_nobody_radioButton));
        sharingRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.sharing_radiogroup));
        privacyRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.privacy_radiogroup));
        privateRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.private_radioButton));
        notPrivateRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.not_private_radioButton));
        passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.password));
        deleteButton = ((Button) hasViews.internalFindViewById(R.id.delete_button));
        deleteProgressView = hasViews.internalFindViewById(R.id.delete_in_progress);
        {
            View view = hasViews.internalFindViewById(R.id.delete_button);
            // The listener is attached only when the view exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        deleteButtonClicked(view);
                    }

                }
                );
            }
        }
        {
            CompoundButton compoundButton = ((CompoundButton) hasViews.internalFindViewById(R.id.private_radioButton));
            if (compoundButton!= null) {
                compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setAlbumPrivate(buttonView, isChecked);
                    }

                }
                );
            }
        }
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no album key, album keeps its initial null, which means creation
        // mode.
        if (args_!= null) {
            if (args_.containsKey(ALBUM_ARG)) {
                album = ((Album) args_.getSerializable(ALBUM_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Records the publish item, then lets the superclass inflate the menu and wire its action
        // view.
        albumPublishButton = menu.findItem(R.id.menu_album_publish);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the publish id is handled here, and returning true marks it consumed. Every other
        // id goes to the superclass.
        boolean handle_ = false;
        switch (item.getItemId()) {
            case R.id.menu_album_publish:
                handle_ = true;
                validateForm();
                break;
            default:
                handle_ = super.onOptionsItemSelected(item);
                break;
        }
        return handle_;
    }

    @Override
    protected void updateCategoryAdapter(final List<Category> categoryList) {
        // Hands the call to the UI thread executor with no delay, so the spinner is updated on the
        // UI thread even when the category callback arrives on another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumCreationFragment_.super.updateCategoryAdapter(categoryList);
            }

        }, 0);
    }

    @Override
    public void onReceptionCompleted(final Album receivedObject, final DataSource dataSource) {
        // The add or update result gets the same UI-thread hand-off before the superclass shows
        // messages or finishes the activity.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumCreationFragment_.super.onReceptionCompleted(receivedObject, dataSource);
            }

        }, 0);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Failure results are also moved to the UI thread before the error text is shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumCreationFragment_.super.onReceptionFailed(error, dataSource);
            }

        }, 0);
    }

    @Override
    protected void deleteAlbum() {
        // Runs the deletion on the background executor with an empty id and serial and a zero
        // delay. Any Throwable is passed to the default uncaught-exception handler, so it is
        // handled like an uncaught exception on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AlbumCreationFragment_.super.deleteAlbum();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder for the fragment. Calling album() is optional; without it, the fragment opens
     * in creation mode.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlbumCreationFragment>
    {


        @Override
        public AlbumCreationFragment build() {
            // Builds this subclass rather than the base class, so the annotation wiring above is
            // active.
            AlbumCreationFragment_ fragment_ = new AlbumCreationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ album(Album album) {
            // Stores the album as a Serializable under ALBUM_ARG, which injectFragmentArguments_
            // reads back with getSerializable.
            args.putSerializable(ALBUM_ARG, album);
            return this;
        }

    }

}
