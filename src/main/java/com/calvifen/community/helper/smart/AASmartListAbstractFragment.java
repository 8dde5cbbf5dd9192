/*
 * AndroidAnnotations bean base for list-based ad fragments: subclasses supply an adapter and a
 * list view, and that list view is destroyed after the fragment's own teardown when one is
 * present.
 */
package com.calvifen.community.helper.smart;

import com.calvifen.community.helper.smart.adapter.AASmartBaseAdapter;
import com.calvifen.community.helper.smart.view.AASmartListView;

import org.androidannotations.annotations.EBean;

@EBean
public abstract class AASmartListAbstractFragment extends AASmartAbstractFragment {

    public abstract AASmartBaseAdapter<?> getSmartBaseAdapter();

    @Override
    public void loadSmartAd(Smart smartInfo) {

    }

    public abstract AASmartListView getSmartListView();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getSmartListView() != null) {
            getSmartListView().onDestroy();
        }
    }


}
