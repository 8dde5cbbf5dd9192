/*
 * Backs the drawer's ListView with one ordered list of mixed entries: the divider tag string, any
 * other string as a section title (the blank row is an empty title), and MenuItem rows. Each
 * MenuItem holds text, icon, enum, badge count and a selected flag. getView chooses a layout by
 * entry type and reuses a recycled row only when its view-holder tag matches that layout.
 * setSelectedItem sets a row's selected flag and refreshes the list so the row renders bold and
 * purple.
 */
package com.calvifen.community.controller.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvifen.community.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private static final int DIVIDER_LAYOUT_RES_ID = R.layout.adapter_menu_divider;
    private static final int TITLE_LAYOUT_RES_ID = R.layout.adapter_menu_title;
    private static final int ITEM_LAYOUT_RES_ID = R.layout.adapter_menu_item;
    /**
     * Marker string stored for dividers; a title with exactly this text would also render as a
     * divider.
     */
    private static final String DIVIDER_LAYOUT_TAG = "divider";

    public MenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * A bubbleValue below zero hides the badge; selected switches the row to bold purple text.
     */
    public class MenuItem {
        public String title;
        public Drawable icon;
        public MenuItemEnum reference;
        public boolean selected;
        public int bubbleValue;
    }

    private Context context;
    /**
     * Holds Strings and MenuItems in display order; the position in this list is also the row id.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public void addDivider() {
        items.add(DIVIDER_LAYOUT_TAG);
    }

    public void addItemTitle(@StringRes int titleResId) {
        items.add(context.getString(titleResId));
    }

    public void addItemTitle(String title) {
        items.add(title);
    }

    /**
     * An empty string renders as a blank title row.
     */
    public void addBlankItem() {
        items.add("");
    }

    /**
     * The overloads without bubbleValue use -1, so no badge shows.
     */
    public MenuItem addItem(@StringRes int titleResId, @DrawableRes int iconResId, MenuItemEnum reference) {
        MenuItem item = new MenuItem();
        item.title = context.getString(titleResId);
        item.icon = context.getResources().getDrawable(iconResId);
        item.selected = false;
        item.reference = reference;
        item.bubbleValue = -1;
        items.add(item);
        return item;
    }

    public MenuItem addItem(@StringRes int titleResId, @DrawableRes int iconResId, MenuItemEnum reference, int bubbleValue) {
        MenuItem item = new MenuItem();
        item.title = context.getString(titleResId);
        item.icon = context.getResources().getDrawable(iconResId);
        item.selected = false;
        item.reference = reference;
        item.bubbleValue = bubbleValue;
        items.add(item);
        return item;
    }

    public MenuItem addItem(String title, @DrawableRes int iconResId, MenuItemEnum reference) {
        MenuItem item = new MenuItem();
        item.title = title;
        item.icon = context.getResources().getDrawable(iconResId);
        item.selected = false;
        item.reference = reference;
        item.bubbleValue = -1;
        items.add(item);
        return item;
    }

    public MenuItem addItem(String title, @DrawableRes int iconResId, MenuItemEnum reference, int bubbleValue) {
        MenuItem item = new MenuItem();
        item.title = title;
        item.icon = context.getResources().getDrawable(iconResId);
        item.selected = false;
        item.reference = reference;
        item.bubbleValue = bubbleValue;
        items.add(item);
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View result;
        Object item = getItem(position);

        // 2 types to manage : String or MenuItem
        if (item instanceof String) {
            if (((String) item).equals(DIVIDER_LAYOUT_TAG)) {
                result = getDividerView(view);
            } else {
                result = getTitleView((String) item, view);
            }

        } else {
            result = getItemView((MenuItem) item, view);
        }

        return result;
    }

    /**
     * Always inflates a fresh divider and ignores the recycled view. It sets no tag, so the later
     * reuse checks never accept it.
     */
    private View getDividerView(View view) {
        view = View.inflate(context, DIVIDER_LAYOUT_RES_ID, null);
        view.setEnabled(false);
        return view;
    }

    private View getTitleView(String title, View view) {
        MenuTitleViewHolder holder;

        // Re-use the holder
        if (view == null || view.getTag() == null || !(view.getTag() instanceof MenuTitleViewHolder)) {
            view = View.inflate(context, TITLE_LAYOUT_RES_ID, null);

            holder = new MenuTitleViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.textview);

            view.setTag(holder);
        } else {
            holder = (MenuTitleViewHolder) view.getTag();
        }

        // Clears any icon and sets the title colour, because a reused view keeps its earlier
        // settings.
        holder.textView.setText(title);
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.textView.setTextColor(context.getResources().getColor(R.color.aufem_text_green));

        view.setEnabled(false);

        return view;
    }

    private View getItemView(MenuItem item, View view) {

        MenuItemViewHolder holder;

        // Re-use the holder
        if (view == null || view.getTag() == null || !(view.getTag() instanceof MenuItemViewHolder)) {
            view = View.inflate(context, ITEM_LAYOUT_RES_ID, null);

            holder = new MenuItemViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.button);
            holder.bubble = (TextView) view.findViewById(R.id.bubble);

            view.setTag(holder);
        } else {
            holder = (MenuItemViewHolder) view.getTag();
        }

        holder.textView.setText(item.title);
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

        // A negative value hides the badge, 0 to 99 show the number, and anything above 99 is
        // capped: 5 shows "5" and 120 shows "99+".
        if(item.bubbleValue<0){
            holder.bubble.setVisibility(View.GONE);
        } else {
            holder.bubble.setVisibility(View.VISIBLE);
            if(item.bubbleValue>99){
                holder.bubble.setText("99+");
            } else {
                holder.bubble.setText("" + item.bubbleValue);
            }

        }

        view.setEnabled(true);

        // Both branches set typeface and colour because recycled rows keep whatever style they
        // last had.
        if (item.selected) {
            holder.textView.setTypeface(null, Typeface.BOLD);
            holder.textView.setTextColor(context.getResources().getColor(R.color.aufem_purple));
        } else {
            holder.textView.setTypeface(null, Typeface.NORMAL);
            holder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        return view;
    }

    /**
     * Marks only the first row whose enum matches, then refreshes. Rows marked earlier stay
     * selected, and when nothing matches there is no refresh.
     */
    public void setSelectedItem(MenuItemEnum menuItemEnum) {
        for (Object obj : items) {
            if(obj instanceof MenuItem){
                MenuItem objMenuItem = (MenuItem) obj;
                if(objMenuItem.reference.equals(menuItemEnum)){
                    objMenuItem.selected=true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public class MenuTitleViewHolder {
        public TextView textView;
    }

    public class MenuItemViewHolder {
        public TextView textView;
        public TextView bubble;
    }
}
