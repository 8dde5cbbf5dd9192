/*
 * Shows a single switch in the fragment_datenschutz layout, with handlers for view setup and
 * switch changes that both return early when the fragment is detached from an activity.
 */
package com.calvifen.community.controller.preferences;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.calvifen.community.R;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_datenschutz)
public class DatenschutzFragment
        extends AASmartPapFragment {

    /**
     * Bound to datenschutz_switch once the view is created; the checked-change handler below
     * listens to the same id.
     */
    @ViewById(R.id.datenschutz_switch)
    protected SwitchCompat datenschutzSwitch;

    @AfterViews
    public void resetView() {

        if(getActivity() == null) {
            return;
        }
    }

    @CheckedChange(R.id.datenschutz_switch)
    protected void datenschutzCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(getActivity() == null) {
            return;
        }
    }

    @Override
    protected Smart getSmartInfo() {
        // Supplies no Smart information to the base fragment.
        return null;
    }
}
