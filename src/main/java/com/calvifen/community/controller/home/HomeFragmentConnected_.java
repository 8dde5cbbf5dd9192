/*
 * Adds list binding, resource and application injection, and thread routing to the connected home
 * fragment. init_ reads the all-albums string and the application before the superclass onCreate.
 * The root view comes from the superclass or the home layout, and onViewCreated binds the recycler
 * and calls resetView. Two UI methods are posted to the main thread, and three loaders run on a
 * background executor; two of the loaders are delayed by one second. The superclass methods
 * therefore run later than their call, and callers get control back at once.
 */
package com.calvifen.community.controller.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HomeFragmentConnected that binds the list, injects the application and the
 * "all albums" text, and moves the loaders to the main or a background thread. Create it through
 * builder().
 */
public final class HomeFragmentConnected_
    extends HomeFragmentConnected
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made during init_ and super.onCreate go to this fragment's notifier, and
        // the prior one is reinstated afterwards.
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
            // The home layout is a fallback for when the superclass builds no view. It is inflated
            // detached because the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The recycler belongs to the destroyed view, so it is released; onViewChanged binds the
        // new one.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // onCreate follows attachment, so getActivity() is available for reading resources here.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The string is read once per creation. A configuration change that recreates the fragment
        // reads it again.
        tousLesAlbumsString = resources_.getString(R.string.tous_les_albums);
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeFragmentConnected_.FragmentBuilder_ builder() {
        return new HomeFragmentConnected_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // resetView (@AfterViews) runs once the list is bound.
        resetView();
    }

    @Override
    protected void reloadListContent() {
        // Always posted to the main thread, even from it, so the reload runs after the current call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragmentConnected_.super.reloadListContent();
            }

        }, 0L);
    }

    @Override
    protected void resizeAlbumAd() {
        // Like the reload, the resize is always queued with no delay and never runs inside the
        // caller's frame, even on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragmentConnected_.super.resizeAlbumAd();
            }

        }, 0L);
    }

    @Override
    protected void loadLastThread() {
        // The last-thread load runs off the main thread without delay. Any Throwable from the
        // superclass is handed to the default uncaught exception handler instead of staying inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragmentConnected_.super.loadLastThread();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void loadFavorite() {
        // Runs on a background thread one second after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragmentConnected_.super.loadFavorite();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void loadMyMessage() {
        // Queued like loadFavorite: it runs after 1000 ms on a background thread, with the same
        // error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragmentConnected_.super.loadMyMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragmentConnected_.FragmentBuilder_, HomeFragmentConnected>
    {


        @Override
        public HomeFragmentConnected build() {
            HomeFragmentConnected_ fragment_ = new HomeFragmentConnected_();
            // The arguments gathered on the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
