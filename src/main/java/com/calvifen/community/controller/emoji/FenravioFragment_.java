/*
 * Adds view binding to FenravioFragment. onCreate registers this fragment on its own
 * OnViewChangedNotifier. onCreateView keeps the root view, either the superclass's or
 * fragment_fenravio. onViewCreated fires the notifier, so onViewChanged stores the picker and
 * calls resetView. onDestroyView clears both references, so lookups return null until the view is
 * created again.
 */
package com.calvifen.community.controller.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.fenravio.ui.picker.PickerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FenravioFragment_
    extends FenravioFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per fragment, so only this fragment's onViewChanged runs for its view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes init_'s registration to this fragment's notifier; the previous notifier
        // is restored after super.onCreate.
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
            // Used only when the superclass creates no view; attachToRoot is false because the
            // framework attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_fenravio, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing pickerView keeps the destroyed picker from being reached between onDestroyView
        // and the next onCreateView.
        pickerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // pickerView is null if the layout has no picker id; resetView is still called.
        pickerView = ((PickerView) hasViews.internalFindViewById(R.id.picker));
        resetView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FenravioFragment>
    {


        @Override
        public FenravioFragment build() {
            // The subclass is what gets created, so the binding above applies; the builder's args
            // become its arguments.
            FenravioFragment_ fragment_ = new FenravioFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
