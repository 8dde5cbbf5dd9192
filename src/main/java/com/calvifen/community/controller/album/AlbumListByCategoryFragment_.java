/*
 * Wraps AlbumListByCategoryFragment: onCreate registers it on its own notifier, copies the
 * category and shouldLoadFromWeb arguments into fields and sets the application field before the
 * parent onCreate. Once the view exists, onViewCreated fires onViewChanged, which binds the swipe
 * layout and the list and calls resetView. resetView and updateProgressBarVisibility are posted to
 * the main thread and loadContent runs on a background executor, so callers may invoke them from
 * any thread. The nested builder stores arguments under the same keys onCreate reads back.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import com.calvifen.community.model.entity.Category;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of AlbumListByCategoryFragment. It binds views, reads builder arguments, and moves the
 * overridden methods onto the main thread or a background executor.
 */
public final class AlbumListByCategoryFragment_
    extends AlbumListByCategoryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key for the Category; category(...) writes it and injectFragmentArguments_ reads
     * it.
     */
    public final static String CATEGORY_ARG = "category_key";
    /**
     * Key text equals the field name it fills.
     */
    public final static String SHOULD_LOAD_FROM_WEB_ARG = "shouldLoadFromWeb";
    /**
     * Only this fragment registers on it, so notifyViewChanged reaches only this fragment's
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that init_ registers this fragment on its own notifier, then
        // the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read before super.onCreate, so the parent's onCreate already sees category
        // and shouldLoadFromWeb.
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
        // The parent returns no view, so the layout is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_album_by_category, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these drops references to the destroyed view tree; the fields are bound again
        // when the view is recreated.
        contentView_ = null;
        swipeRefreshLayout = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookup and resetView run only after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use builder().category(...).shouldLoadFromWeb(...).build() so the arguments land under the
     * keys read in onCreate.
     */
    public static AlbumListByCategoryFragment_.FragmentBuilder_ builder() {
        return new AlbumListByCategoryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from onViewCreated, so both lookups see the inflated layout; each recreation of the
        // view binds the fields again.
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // Goes through the override below, so the parent's resetView runs later on the main
        // thread, not inside this call.
        resetView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier onCreate has just swapped in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The application singleton is set before the parent's onCreate runs.
        application = AufApplication_.getInstance();
    }

    private void injectFragmentArguments_() {
        // A fragment built without the builder may have no arguments; the fields then keep their
        // declared values.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(CATEGORY_ARG)) {
                this.category = ((Category) args_.getSerializable(CATEGORY_ARG));
            }
            if (args_.containsKey(SHOULD_LOAD_FROM_WEB_ARG)) {
                // getBoolean gives false when the stored value is not a boolean.
                this.shouldLoadFromWeb = args_.getBoolean(SHOULD_LOAD_FROM_WEB_ARG);
            }
        }
    }

    @Override
    protected void resetView() {
        // Always posted to the main thread, even when called from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's method; calling resetView() here
                // would post again and again without end.
                AlbumListByCategoryFragment_.super.resetView();
            }

        }
        , 0L);
    }

    @Override
    protected void updateProgressBarVisibility() {
        // Always posted to the main thread, even when called from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super call, so the parent's version runs instead of reposting.
                AlbumListByCategoryFragment_.super.updateProgressBarVisibility();
            }

        }
        , 0L);
    }

    @Override
    protected void loadContent() {
        // Runs on the background executor. Any Throwable goes to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Qualified super call; a plain loadContent() here would queue another
                    // background task each time.
                    AlbumListByCategoryFragment_.super.loadContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AlbumListByCategoryFragment_.FragmentBuilder_, AlbumListByCategoryFragment>
    {


        @Override
        public AlbumListByCategoryFragment build() {
            // Builds the subclass, not the parent, so the injection and threading above apply.
            AlbumListByCategoryFragment_ fragment_ = new AlbumListByCategoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AlbumListByCategoryFragment_.FragmentBuilder_ category(Category category) {
            // Stored as Serializable and read back with getSerializable in
            // injectFragmentArguments_.
            args.putSerializable(CATEGORY_ARG, category);
            return this;
        }

        public AlbumListByCategoryFragment_.FragmentBuilder_ shouldLoadFromWeb(boolean shouldLoadFromWeb) {
            args.putBoolean(SHOULD_LOAD_FROM_WEB_ARG, shouldLoadFromWeb);
            return this;
        }

    }

}
