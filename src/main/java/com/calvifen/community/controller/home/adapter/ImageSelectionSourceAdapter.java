/*
 * Lists the two image sources shown in the selection menu, each row made of a title and an icon
 * inflated from one layout. The constructor fills the list, and getView binds each entry into a
 * row, reusing recycled rows through a tag-held ViewHolder.
 */
package com.calvifen.community.controller.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

public class ImageSelectionSourceAdapter extends ArrayAdapter<ImageSelectionSourceAdapter.ItemSelectionSource> {

    private static final int LAYOUT_RES_ID = R.layout.adapter_image_selection_source;

    public ImageSelectionSourceAdapter(Context context) {
        super(context, LAYOUT_RES_ID);
        // The variable itemGalery holds the prendre_une_photo_2 entry. The depuis_la_galerie entry
        // is added before it, so position 0 is depuis_la_galerie and position 1 is
        // prendre_une_photo_2. Both entries use the same icon.
        ImageSelectionSourceAdapter.ItemSelectionSource itemGalery = new ItemSelectionSource();
        itemGalery.title = context.getString(R.string.prendre_une_photo_2);
        itemGalery.drawableRes = R.drawable.icon_menu_add_album;

        ImageSelectionSourceAdapter.ItemSelectionSource item = new ItemSelectionSource();
        item.title = context.getString(R.string.depuis_la_galerie);
        item.drawableRes = R.drawable.icon_menu_add_album;

        add(item);
        add(itemGalery);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is supplied. Its child views are looked
        // up once and stored in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(getContext(), LAYOUT_RES_ID, null);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            holder.imageView=(ImageView) convertView.findViewById(R.id.icon_source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageSelectionSourceAdapter.ItemSelectionSource item = getItem(position);
        holder.titleTextView.setText(item.title);
        holder.imageView.setImageResource(item.drawableRes);

        return convertView;
    }

    private class ViewHolder {
        public TextView titleTextView;
        public ImageView imageView;
    }

    /**
     * Plain holder for one menu entry: a display title and a drawable resource id for its icon.
     */
    public class ItemSelectionSource {
        public String title;
        public int drawableRes;
    }
}
