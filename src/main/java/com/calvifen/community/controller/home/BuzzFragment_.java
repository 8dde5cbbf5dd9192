/*
 * Wraps the buzz fragment so that its ad view is bound once the view exists and its article
 * answers are handled on the main thread. onCreate registers this fragment on its own notifier and
 * injects the application before the superclass creates. onCreateView keeps the root, falling back
 * to the buzz layout. onDestroyView nulls the root and the ad so that stale views are not held.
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
import com.calvifen.community.model.entity.SmartInfo;
import com.smartadserver.android.library.ui.SASAdView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of BuzzFragment that binds the ad view, injects the application and brings the article
 * list answer to the main thread. Create it through builder().
 */
public final class BuzzFragment_
    extends BuzzFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, listener registrations go to this fragment. Putting the
        // previous one back keeps other components' creation separate.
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
            // This runs only when the superclass supplies no view. The layout is inflated
            // detached, and the framework adds it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_buzz, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // adView refers to a view inside the destroyed root, so it is cleared. The next
        // onViewCreated binds a fresh one.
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

    public static BuzzFragment_.FragmentBuilder_ builder() {
        return new BuzzFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Unlike the album fragment, no follow-up call is made after binding. A layout without
        // ad_buzz leaves adView null.
        adView = ((SASAdView) hasViews.internalFindViewById(R.id.ad_buzz));
    }

    @Override
    public void onReceptionCompleted(final Object receivedObject, final SmartInfo smartInfo, final DataSource dataSource) {
        // All three arguments are captured as finals so that the posted Runnable passes the same
        // values to the superclass. Callers on a worker thread get control back before the answer
        // is processed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BuzzFragment_.super.onReceptionCompleted(receivedObject, smartInfo, dataSource);
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BuzzFragment_.FragmentBuilder_, BuzzFragment>
    {


        @Override
        public BuzzFragment build() {
            BuzzFragment_ fragment_ = new BuzzFragment_();
            // The builder's argument bundle is attached before the fragment is returned to the
            // caller.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
