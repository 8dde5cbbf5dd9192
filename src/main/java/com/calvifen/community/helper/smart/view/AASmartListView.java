package com.calvifen.community.helper.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * <p/>
 * Smart list view which include an ad
 */
public class AASmartListView extends ListView {

    /**
     * Adapter used by the list view
     */
    private ListAdapter adapter;

    /**
     * Banner of the header
     */
    private SASBannerView bannerHeader;

    /**
     * Header view of the list view
     */
    private View currentHeaderView;

    /**
     * Response handler for the ad header
     */
    private SASAdView.AdResponseHandler headerResponseHandler;

    /**
     * Listener of the item click
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Listener of the item long click
     */
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Constructor
     *
     * @param context Context of the listview
     * @param attrs   Attributes of the listview
     */
    public AASmartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor adds the ad header right away, so it is in place before any adapter is
        // set.
        addAdHeaderView(null);
    }

    /**
     * Constructor
     *
     * @param context Context of the listview
     */
    public AASmartListView(Context context) {
        super(context);
        addAdHeaderView(null);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AASmartListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addAdHeaderView(null);
    }

    /**
     * Add the header on top of the listview
     * @param header
     * View to the header
     */
    public void addAdHeaderView(View header) {
        addAdHeaderView(header, null, true);
    }

    /**
     * Add the header on top of the listview
     * @param header
     */
    public void addAdHeaderView(View header, Object data, boolean isSelectalbe) {
        // Removes the header from an earlier call so headers do not pile up. A failure here is
        // logged, and the new header is still added.
        if(this.currentHeaderView != null) {
            try {
                super.removeHeaderView(currentHeaderView);
            }
            catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        final Context context = getContext();
        // Without a context nothing is added, and currentHeaderView keeps its old value.
        if(context != null) {
            LinearLayout viewInflated = inflateHeader(context);

            if(header != null) {
                viewInflated.addView(header);
            }

            super.addHeaderView(viewInflated, data, isSelectalbe);
            // Keeps the added wrapper, so the next call can remove it.
            this.currentHeaderView = viewInflated;
        }

    }

    /**
     * Inflate the header
     *
     * @param context
     * @return
     */
    private LinearLayout inflateHeader(Context context) {

        return null;
    }

    /**
     * Call the ondestroy of the header banner
     */
    public void onDestroy() {
        // The header banner may never have been created.
        if (bannerHeader != null) {
            bannerHeader.onDestroy();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        try {
            this.adapter = adapter;
            // The field is set first, so it holds the new adapter even when the call throws. Any
            // exception is logged and swallowed.
            super.setAdapter(adapter);
        }
        catch (Exception ex) {
            Log.e("AUFCOM", "Impossible to update the adapter");
        }
    }
}
