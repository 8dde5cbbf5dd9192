/*
 * Base for ad fragments: subclasses supply settings via getSmartInfo, while loadSmartAd does
 * nothing here.
 */
package com.calvifen.community.helper.smart;

public abstract class AASmartAbstractFragment extends AbstractFragment {

    @Override
    protected void loadContentView() {
        super.loadContentView();
    }

    public void loadSmartAd(Smart smartInfo) {
    }

    protected abstract Smart getSmartInfo();

}
