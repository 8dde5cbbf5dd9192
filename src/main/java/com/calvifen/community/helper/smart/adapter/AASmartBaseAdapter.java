package com.calvifen.community.helper.smart.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvifen.community.helper.smart.Smart;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * <p/>
 * Base class for smart adapter with Android annotations
 */
@EBean
public abstract class AASmartBaseAdapter<T> extends BaseAdapter implements SASAdView.AdResponseHandler {

    /**
     * Context availaible if we want to
     */
    @RootContext
    protected Context context;

    /**
     * List of the items
     */
    protected List<T> items = new ArrayList<>();

    /**
     * Smart banner for the center of the list
     */
    private SASBannerView centerBanner;

    /**
     * The view which contain the center banner
     */
    private View centerBannerView;

    /**
     * ListView associated with this adapter
     */
    private ListView listView;

    /**
     * Constructor
     * @param context
     * Context associated with the adapter
     */
    public AASmartBaseAdapter(Context context) {
    }

    public AASmartBaseAdapter(Context context, ListView listView) {
    }

    public int getCount() {
        return 0;
    }

    public T getItem(int position) {
        return null;
    }

    /**
     * Add all the items in the list of the items
     *
     * @param itemsToAdd
     * List of items to add
     */
    public void addAllItems(List<T> itemsToAdd) {
        // setItems accepts any list, including null, so the list is created again before adding. A
        // null itemsToAdd makes addAll throw.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(itemsToAdd);
        // The view is only refreshed from the main thread. Off it, the items still change, but no
        // refresh is sent.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            notifyDataSetChanged();
        }
    }

    /**
     * Return the items used to fill the adapter
     *
     * @return The items used to fill the adapter
     */
    public List<T> getItems() {
        // This is the live list, not a copy. Changes made through it show up without a refresh
        // being sent.
        return items;
    }

    /**
     * Set the array of items
     *
     * @param items Arrays which use to fill the adapter
     */
    public void setItems(ArrayList<T> items) {
        // The caller's list is kept as is, so later changes to it show up in the adapter.
        this.items = items;
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            notifyDataSetChanged();
        }
    }

    /**
     * Get the view at the specified position. Launched to set the center banner
     * @param position
     * Position of the view
     * @param convertView
     * Convert view
     * @param parent
     * Parent view
     * @return
     * The view at the specified position
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Load the smart ad in the center of the list
     * @param smartInfo
     * smart information in the cockpit
     */
    public void loadSmartAd(Smart smartInfo) {

    }

    /**
     * Get the adapterview. Must be implemented in the subclass
     * @param position
     * position of the adapter
     * @param convertView
     * view which can be convert
     * @param parent
     * parent view of the adapter
     * @return
     * View which represent the adapterview
     */
    public abstract View getAdapterView(int position, View convertView, ViewGroup parent);

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {

    }

    @Override
    public void adLoadingFailed(Exception ex) {

    }

    /**
     * Call the ondestroy of the smart ad
     */
    public void onDestroy() {
        // The banner may never have been created if no ad was loaded.
        if (centerBanner != null) {
            centerBanner.onDestroy();
        }
    }
}
