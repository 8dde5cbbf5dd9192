/*
 * Subclass of DatenschutzFragment that binds its single switch once the view exists, forwards its
 * checked changes, and then calls resetView. onCreate makes a private notifier current so init_
 * registers this fragment on it. onViewCreated fires that notifier, which leads to onViewChanged.
 * onDestroyView clears the view and the switch.
 */
package com.calvifen.community.controller.preferences;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.calvifen.community.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DatenschutzFragment that binds the switch and wires its changes. Create it through
 * builder().
 */
public final class DatenschutzFragment_
    extends DatenschutzFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ while onCreate has it set as current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after super.onCreate, so only this fragment's
        // registration lands here.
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
        // A view from the superclass wins. Otherwise fragment_datenschutz is inflated without
        // attaching it, because the framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_datenschutz, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the switch keeps the destroyed view from being held until the next
        // onCreateView.
        datenschutzSwitch = null;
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

    public static DatenschutzFragment_.FragmentBuilder_ builder() {
        return new DatenschutzFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        datenschutzSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.datenschutz_switch));
        // A layout without the switch leaves it null. No listener is set then, but resetView still
        // runs.
        if (datenschutzSwitch!= null) {
            datenschutzSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener is attached before resetView runs. So if a setChecked call
                    // during resetView changes the state, it also reaches
                    // datenschutzCheckedChanged.
                    DatenschutzFragment_.this.datenschutzCheckedChanged(buttonView, isChecked);
                }

            }
            );
        }
        // Runs on every view creation, after the switch is bound.
        resetView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DatenschutzFragment_.FragmentBuilder_, DatenschutzFragment>
    {


        @Override
        public DatenschutzFragment build() {
            // A new instance gets the builder's argument bundle.
            DatenschutzFragment_ fragment_ = new DatenschutzFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
