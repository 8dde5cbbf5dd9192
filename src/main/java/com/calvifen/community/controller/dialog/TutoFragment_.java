/*
 * Adds view binding and thread handling to TutoFragment. onCreate registers this fragment on its
 * own OnViewChangedNotifier. onCreateView keeps the root view in contentView_. onViewCreated then
 * fires that notifier, so onViewChanged looks up the views by id and finishes with resetView.
 * onDestroyView clears the stored views, so lookups return null until the next onCreateView.
 */
package com.calvifen.community.controller.dialog;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.view.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TutoFragment that binds the pager and its indicator, wires the close button and
 * brings addView to the main thread. Create it through builder().
 */
public final class TutoFragment_
    extends TutoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so onViewChanged fires for this fragment's view only and
     * not for another component's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is the only tree internalFindViewById searches.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current static one, so the registration in init_
        // lands on it. The previous notifier is put back afterwards, so any enclosing component
        // keeps its own.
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
        // A view returned by the superclass wins; tuto_swipe is inflated only when it returns
        // null, with attachToRoot false because the framework attaches the fragment's view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tuto_swipe, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and bound widgets lets the old hierarchy be released while the
        // fragment instance itself lives on.
        contentView_ = null;
        titleIndicator = null;
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutoFragment_.FragmentBuilder_ builder() {
        return new TutoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the id is absent from the current layout; the two fields are
        // stored as found, and only the close button is null-checked before use.
        titleIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.titles));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        View view_close_button = hasViews.internalFindViewById(R.id.close_button);
            if (view_close_button!= null) {
                view_close_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TutoFragment_.this.close();
                    }

                }
                );
            }
        // Runs last, so resetView sees every field bound and the close listener set.
        resetView();
    }

    @Override
    public void addView(final int layout) {
        // On the main thread the view is added at once, before addView returns; from any other
        // thread the work is posted and the caller returns before the view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addView(layout);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // TutoFragment_.super calls the superclass body directly, so the posted task
                    // does not pass through this thread check again.
                    TutoFragment_.super.addView(layout);
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TutoFragment_.FragmentBuilder_, TutoFragment>
    {


        @Override
        public TutoFragment build() {
            // Building through this builder ensures the subclass with its bindings is created; the
            // builder's collected args become the fragment arguments.
            TutoFragment_ fragment_ = new TutoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
