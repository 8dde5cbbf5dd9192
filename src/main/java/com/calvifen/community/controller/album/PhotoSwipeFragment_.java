/*
 * Subclass of PhotoSwipeFragment that injects its arguments and the application in onCreate,
 * before super.onCreate, and inflates fragment_photo_swipe when the base onCreateView returns no
 * view. onViewCreated fires this instance's notifier, whose onViewChanged binds the four view
 * fields. onDestroyView clears those fields and the root view. FragmentBuilder_ creates instances
 * and fills the argument bundle with the keys that injectFragmentArguments_ reads.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoSwipeFragment_
    extends PhotoSwipeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_ and injectFragmentArguments_; startedFromDeepLink
     * exists only here and not among the activity's extras.
     */
    public final static String ALBUM_ARG = "album_key";
    public final static String IS_MY_ALBUM_ARG = "isMyAlbum";
    public final static String STARTED_FROM_DEEP_LINK_ARG = "startedFromDeepLink";
    public final static String CURRENT_POSITION_ARG = "position_start_key";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in an activity: registration inside init_ goes to this fragment's
        // own notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // binds null fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment.onCreateView returns null unless overridden, so the layout is inflated
        // here; attachToRoot is false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo_swipe, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root view and view fields after super.onDestroyView so they do not outlive
        // the destroyed hierarchy; the next onViewCreated binds them again.
        contentView_ = null;
        viewPager = null;
        progressBar = null;
        shareButton = null;
        counterTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after contentView_ is set in onCreateView, so internalFindViewById searches the
        // new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoSwipeFragment_.FragmentBuilder_ builder() {
        return new PhotoSwipeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        shareButton = ((ImageButton) hasViews.internalFindViewById(R.id.share_button));
        counterTextView = ((TextView) hasViews.internalFindViewById(R.id.counter));
    }

    private void injectFragmentArguments_() {
        // A null bundle or a missing key keeps the field's current value: false for the booleans
        // and 0 for currentPosition on a new instance.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("album_key")) {
                this.album = ((Album) args_.getSerializable("album_key"));
            }
            if (args_.containsKey("position_start_key")) {
                this.currentPosition = args_.getInt("position_start_key");
            }
            if (args_.containsKey("isMyAlbum")) {
                this.isMyAlbum = args_.getBoolean("isMyAlbum");
            }
            if (args_.containsKey("startedFromDeepLink")) {
                this.startedFromDeepLink = args_.getBoolean("startedFromDeepLink");
            }
        }
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Always posted to the main thread, whatever thread reports the failure.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoSwipeFragment_.super.onReceptionFailed(error, dataSource);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PhotoSwipeFragment_.FragmentBuilder_, PhotoSwipeFragment>
    {


        /**
         * Typed as the base class, but always returns a PhotoSwipeFragment_ so that the injection
         * and view binding above take place.
         */
        @Override
        public PhotoSwipeFragment build() {
            PhotoSwipeFragment_ fragment_ = new PhotoSwipeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into the argument bundle and returns the builder for chaining
         * before build.
         */
        public PhotoSwipeFragment_.FragmentBuilder_ album(Album album) {
            args.putSerializable("album_key", album);
            return this;
        }

        public PhotoSwipeFragment_.FragmentBuilder_ currentPosition(int currentPosition) {
            args.putInt("position_start_key", currentPosition);
            return this;
        }

        public PhotoSwipeFragment_.FragmentBuilder_ isMyAlbum(boolean isMyAlbum) {
            args.putBoolean("isMyAlbum", isMyAlbum);
            return this;
        }

        public PhotoSwipeFragment_.FragmentBuilder_ startedFromDeepLink(boolean startedFromDeepLink) {
            args.putBoolean("startedFromDeepLink", startedFromDeepLink);
            return this;
        }

    }

}
