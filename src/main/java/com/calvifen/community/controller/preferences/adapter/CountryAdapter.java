/*
 * Builds list rows for Country items, each inflated from adapter_country_item and showing the
 * country's name string and logo drawable. The adapter starts empty, so items come in through
 * ArrayAdapter's add methods. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag.
 */
package com.calvifen.community.controller.preferences.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Country;

/**
 * Adapter of the country selection dialog: one row per country with its logo and its name
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    private static final int ITEM_RES_LAYOUT_ID = R.layout.adapter_country_item;

    private final LayoutInflater inflater;

    public CountryAdapter(Context context) {
        super(context, ITEM_RES_LAYOUT_ID);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only this branch creates rows, and it always sets a ViewHolder tag, so the cast below
        // holds for any recycled row from this adapter.
        if (convertView == null) {
            convertView = inflater.inflate(ITEM_RES_LAYOUT_ID, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.country_name);
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.country_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country country = getItem(position);
        if (country != null) {
            if (holder.nameTextView != null) {
                // The name is a string resource id resolved through the context, so it appears in
                // the app's current language.
                holder.nameTextView.setText(getContext().getString(country.getNameResId()));
            }
            if (holder.logoImageView != null) {
                holder.logoImageView.setImageResource(country.getLogoResId());
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTextView;
        ImageView logoImageView;
    }
}
