/*
 * Adds view binding, long-press handling and thread routing to the left navigation drawer. init_
 * injects the application inside onCreate. After onViewCreated, onViewChanged binds the menu list,
 * the app pager, its indicators and the container, attaches a long-press listener and calls
 * initDrawer. Selection updates are posted to the main thread. Rotation of the apps pager runs on
 * a background thread after a delay. onDestroyView clears every bound field so that no destroyed
 * view is retained.
 */
package com.calvifen.community.controller.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.view.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds the view binding, the long click wiring and the thread dispatch declared on
 * LeftNavigationDrawerFragment. Create instances through builder() so that this wiring is present.
 */
public final class LeftNavigationDrawerFragment_
    extends LeftNavigationDrawerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier directs the registration in init_, and any made by
        // super.onCreate, to this fragment. The previous notifier is then restored.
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
            // The drawer layout is inflated only if the superclass returns no view, and it is left
            // detached for the framework to attach.
            contentView_ = inflater.inflate(R.layout.fragment_left_navigation_drawer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All five bound fields refer to views in the destroyed root. They stay null until the
        // next onViewChanged binds them again.
        listView = null;
        ourAppsContainer = null;
        indicators = null;
        ourAppViewPager = null;
        ouAppsContainer = null;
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

    public static LeftNavigationDrawerFragment_.FragmentBuilder_ builder() {
        return new LeftNavigationDrawerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.menu_list_view));
        ourAppsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.our_app_container));
        indicators = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicators));
        ourAppViewPager = ((OurAppsViewPager) hasViews.internalFindViewById(R.id.pager));
        // The same id is looked up as for ourAppsContainer, so both fields refer to one view, here
        // typed as a plain View.
        ouAppsContainer = hasViews.internalFindViewById(R.id.our_app_container);
        // Without a menu list in the layout, no listener is attached, but initDrawer still runs.
        if (listView!= null) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The parent receives the adapter item at the pressed position; the long press
                    // is always consumed.
                    LeftNavigationDrawerFragment_.this.onMenuItemSelected(parent.getAdapter().getItem(position));
                    return true;
                }

            }
            );
        }
        // Runs last, once every view is bound and every listener is set.
        initDrawer();
    }

    @Override
    public void setCurentItemSelectedSelected() {
        // Always posted to the main thread, where the menu adapter may be changed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LeftNavigationDrawerFragment_.super.setCurentItemSelectedSelected();
            }

        }, 0L);
    }

    @Override
    protected void autoRotateOurApp() {
        // Queued under the "autoRotateOurApp" id, so BackgroundExecutor.cancelAll can drop it, and run
        // 5000 ms later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("autoRotateOurApp", 5000L, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable from the rotation is passed to the default uncaught exception
                    // handler of the process rather than lost in the executor.
                    LeftNavigationDrawerFragment_.super.autoRotateOurApp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LeftNavigationDrawerFragment_.FragmentBuilder_, LeftNavigationDrawerFragment>
    {


        @Override
        public LeftNavigationDrawerFragment build() {
            LeftNavigationDrawerFragment_ fragment_ = new LeftNavigationDrawerFragment_();
            // Arguments put on the builder are attached to the new drawer fragment before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
