/*
 * Subclass that supplies what the annotations on MyAlbumFragment declare: the application
 * instance, the bound views, the button click handlers, the menu item and main-thread dispatch.
 * onCreate registers this fragment with its own view-change notifier. onViewCreated then fires
 * that notifier, so onViewChanged looks up the views, wires the three buttons and queues
 * resetView. onDestroyView nulls the view fields, which is why the base class null-checks them in
 * late callbacks. FragmentBuilder_ creates instances with their arguments.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAlbumFragment_
    extends MyAlbumFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-fragment notifier, so only this fragment's onViewChanged runs when its view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is swapped in so init_ registers this fragment with it, and the
        // previous notifier is put back after onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after it is destroyed, and that null is what
        // onViewChanged then stores in the view fields.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the base class returned no view, and the result is
        // kept so internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_album, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing these references lets the destroyed view be collected; the base methods
        // null-check swipeRefreshLayout for this reason.
        contentView_ = null;
        recyclerView = null;
        suggestCreateAlbumContainer = null;
        suggestConnectionContainer = null;
        swipeRefreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier onCreate installed, here the fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views must be bound before resetView, which reads all of them.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.gridview));
        suggestCreateAlbumContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.suggest_create_album_container));
        suggestConnectionContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.suggest_connexion_container));
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        View view_create_album_button = hasViews.internalFindViewById(R.id.create_album_button);
        View view_signin_button = hasViews.internalFindViewById(R.id.signin_button);
        View view_signup_button = hasViews.internalFindViewById(R.id.signup_button);
        // Each button gets a listener only if the layout contains it.
        if (view_create_album_button!= null) {
            view_create_album_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAlbumFragment_.this.addFirstAlbumClicked();
                }

            }
            );
        }
        if (view_signin_button!= null) {
            view_signin_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAlbumFragment_.this.signInClicked();
                }

            }
            );
        }
        if (view_signup_button!= null) {
            view_signup_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAlbumFragment_.this.signUpClicked();
                }

            }
            );
        }
        // Runs after binding; since resetView is posted to the UI thread, the base logic executes
        // on a later loop pass.
        resetView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Looked up before the base class inflates create_album_menu into this menu.
        addMenu = menu.findItem(R.id.menu_add_album);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The add-album item is routed to createNewAlbum and reported as handled; any other item
        // goes to the base class.
        switch (item.getItemId()) {
            case R.id.menu_add_album:
                createNewAlbum();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void resetView() {
        // Always posted with no delay, even from the main thread, so the base resetView never runs
        // inside the caller's frame.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlbumFragment_.super.resetView();
            }

        }
        , 0);
    }

    @Override
    protected void updateProgressBarVisibility() {
        // Posted like resetView, so the spinner updates on the UI thread after the current task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlbumFragment_.super.updateProgressBarVisibility();
            }

        }
        , 0);
    }

    @Override
    public void onReceptionCompleted(final List<Album> albumList, final DataSource dataSource) {
        // Run directly on the main thread, otherwise post to it
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(albumList, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyAlbumFragment_.super.onReceptionCompleted(albumList, dataSource);
                }

            }
            , 0);
        }
    }

    @Override
    public void onReceptionFailed(final String message, final DataSource dataSource) {
        // Force the execution in the main thread
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MyAlbumFragment_.super.onReceptionFailed(message, dataSource);
            }

        }
        , 0);
    }

    /**
     * Builds a MyAlbumFragment_ with the builder's argument bundle attached.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MyAlbumFragment >
    {


        @Override
        public MyAlbumFragment build() {
            MyAlbumFragment_ fragment_ = new MyAlbumFragment_();
            // The arguments are set before the fragment is handed out, as Fragment requires before
            // it is attached.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
