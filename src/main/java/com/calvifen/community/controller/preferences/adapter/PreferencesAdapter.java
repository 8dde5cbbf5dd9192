/*
 * Backs a preferences ListView with one ordered list that mixes three row kinds: section headers,
 * title/subtitle items and items with a radio button. Callers build the list by calling the add
 * methods in display order, and each entry is stored as a small private holder object.
 * getItemViewType picks the row kind from the entry's class, and getView uses it to choose the
 * matching builder. Each builder inflates its layout only when no recycled view is passed, and
 * caches the found child views in a ViewHolder tag. toogleSelection flips the stored checked flag
 * and redraws, so the radio state is taken from the data rather than the widget.
 */
package com.calvifen.community.controller.preferences.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvifen.community.R;

import java.util.ArrayList;

/**
 * Adapter that manages the preferences list
 */
public class PreferencesAdapter extends BaseAdapter {

    /**
     * Each layout maps to one view type below; the builders look up R.id.textView in all three,
     * R.id.subtitle_textView in the item and radio layouts, and R.id.radioButton in the radio
     * layout, so those ids must exist there.
     */
    private static final int HEADER_RES_LAYOUT_ID = R.layout.adapter_preference_header;
    private static final int ITEM_RES_LAYOUT_ID = R.layout.adapter_preference_item;
    private static final int ITEM_CHECKBOX_RES_LAYOUT_ID = R.layout.adapter_preference_item_radio;

    /* Private Fields */
    private Context context;
    /**
     * Holds Header, Item and ItemCheckBox objects in display order; an entry's index here is both
     * its adapter position and its row id.
     */
    private ArrayList<Object> data;

    /* Static Fields */
    private static final int HEADER_TYPE = 0;
    /**
     * These values are returned by getItemViewType and must stay between 0 and getViewTypeCount()
     * - 1, which is 2 here, because the list view uses them to sort recycled rows by kind.
     */
    private static final int ITEM_TYPE = 1;
    private static final int ITEM_TYPE_CHECKBOX = 2;

    /**
     * The list starts empty, and the add methods do not call notifyDataSetChanged, so entries
     * added after the adapter is attached need that call from the caller.
     */
    public PreferencesAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<Object>();
    }

    public void addHeader(String title) {
        Header header = new Header();
        header.title = title;

        data.add(header);
    }

    /**
     * A null subtitle makes getItemView hide the subtitle view instead of showing an empty line.
     */
    public void addItem(String title, String subtitle) {
        Item item = new Item();
        item.title = title;
        item.subtitle = subtitle;

        data.add(item);
    }

    /**
     * The checked flag is the only stored state of a radio row; toogleSelection changes it later.
     */
    public void addCheckboxItem(String title, boolean checkd) {
        ItemCheckBox item = new ItemCheckBox();
        item.title = title;
        item.checked = checkd;

        data.add(item);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes if entries are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /* Recycle View */
        int viewType = getItemViewType(position);

        // The list view only passes a convertView built for the same view type, so each builder
        // can cast the tag to a ViewHolder filled for its own layout.
        return viewType == HEADER_TYPE ? getHeaderView(position, convertView) :
                viewType == ITEM_TYPE ? getItemView(position, convertView) :
                        viewType == ITEM_TYPE_CHECKBOX ? getItemCheckBoxView(position, convertView)
                                : null;
    }

    private View getHeaderView(int position, View convertView) {
        ViewHolder holder;
        // A new row inflates the header layout and keeps the found TextView in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, HEADER_RES_LAYOUT_ID, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Header header = (Header) getItem(position);

        holder.textView.setText(header.title);

        return convertView;
    }

    private View getItemView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, ITEM_RES_LAYOUT_ID, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = (Item) getItem(position);

        holder.textView.setText(item.title);

        // Visibility is set in both branches because a recycled row may come from an item whose
        // subtitle was hidden.
        if (item.subtitle == null) {
            holder.subtitleTextView.setVisibility(View.GONE);
        } else {
            holder.subtitleTextView.setVisibility(View.VISIBLE);
            holder.subtitleTextView.setText(item.subtitle);
        }

        return convertView;
    }

    private View getItemCheckBoxView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, ITEM_CHECKBOX_RES_LAYOUT_ID, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textView);
            holder.radioButton = (android.widget.RadioButton) convertView.findViewById(R.id
                    .radioButton);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ItemCheckBox item = (ItemCheckBox) getItem(position);

        holder.textView.setText(item.title);

        // Set on every bind, so a recycled row never keeps the radio state of the entry it showed
        // before.
        holder.radioButton.setChecked(item.checked);

        return convertView;
    }

    /**
     * Change boolean value of selected item
     *
     * @param position
     */
    public boolean toogleSelection(int position) {
        // Only ItemCheckBox entries change; for a header or plain item nothing is flipped, no
        // redraw happens and false is returned. For a checked entry the call stores false, redraws
        // and returns false; for an unchecked one it stores and returns true.
        Object o = getItem(position);
        boolean value = false;
        if (o instanceof ItemCheckBox) {
            ((ItemCheckBox) o).checked = !((ItemCheckBox) o).checked;

            notifyDataSetChanged();

            value = ((ItemCheckBox) o).checked;
        }
        return value;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three distinct type constants.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        // The instanceof tests follow the holder classes, so an entry's class alone decides its
        // row kind.
        return o instanceof Header ? HEADER_TYPE :
                o instanceof Item ? ITEM_TYPE :
                        o instanceof ItemCheckBox ? ITEM_TYPE_CHECKBOX : -1;
    }

    /* Private Objects */
    private class ViewHolder {
        public TextView textView;
        public TextView subtitleTextView;
        public RadioButton radioButton;
    }

    private class Header {
        public String title;
    }

    private class Item {
        public String title;
        public String subtitle;
    }

    private class ItemCheckBox {
        public String title;
        public boolean checked;
    }
}
