/*
 * Adds view binding, application injection and main-thread delivery to the album home fragment.
 * onCreate injects the application before the superclass runs. The root view is kept for lookups,
 * and onViewCreated then binds the ad banner and calls resetView. onDestroyView clears both
 * references so that the next view creation binds them again. Photo list answers reach the
 * superclass only on the main thread.
 */
package com.calvifen.community.controller.home;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Photo;
import com.smartadserver.android.library.SASBannerView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of AlbumHomeFragment that binds the album ad, injects the application and brings the
 * photo list answer to the main thread. Create it through builder().
 */
public final class AlbumHomeFragment_
    extends AlbumHomeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current, so the registration in init_ and
        // any made during super.onCreate land on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The album layout is inflated only when the superclass returns no view. It is not
            // attached to the container because the fragment manager attaches the returned view.
            contentView_ = inflater.inflate(R.layout.fragment_album_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references releases the destroyed views; they stay null until the next
        // onViewChanged.
        contentView_ = null;
        adView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlbumHomeFragment_.FragmentBuilder_ builder() {
        return new AlbumHomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If ad_album is absent, adView stays null, yet resetView still runs.
        adView = ((SASBannerView) hasViews.internalFindViewById(R.id.ad_album));
        resetView();
    }

    @Override
    public void onReceptionCompleted(final List<Photo> receivedObject, final DataSource dataSource) {
        // On the main thread the superclass handles the list synchronously inside this call. From
        // any other thread the work is posted with no delay, and this method returns before it
        // runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(receivedObject, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlbumHomeFragment_.super.onReceptionCompleted(receivedObject, dataSource);
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AlbumHomeFragment_.FragmentBuilder_, AlbumHomeFragment>
    {


        @Override
        public AlbumHomeFragment build() {
            AlbumHomeFragment_ fragment_ = new AlbumHomeFragment_();
            // Whatever was put into the builder's bundle before build() becomes readable through
            // getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
