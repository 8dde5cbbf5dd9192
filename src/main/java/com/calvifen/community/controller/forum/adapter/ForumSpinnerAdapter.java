package com.calvifen.community.controller.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvifen.community.model.entity.Forum;

/**
 * Spinner adapter of the discussion creation form: one row per forum, showing its title in the
 * closed spinner and in the drop-down list.
 */
public class ForumSpinnerAdapter extends ArrayAdapter<Forum> {

    private static final int LAYOUT_RES_ID = android.R.layout.simple_spinner_item;
    private static final int DROP_DOWN_LAYOUT_RES_ID = android.R.layout.simple_spinner_dropdown_item;

    private final LayoutInflater inflater;

    public ForumSpinnerAdapter(Context context) {
        super(context, LAYOUT_RES_ID);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, convertView, parent, LAYOUT_RES_ID);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, convertView, parent, DROP_DOWN_LAYOUT_RES_ID);
    }

    private View bindTitle(int position, View convertView, ViewGroup parent, int layoutResId) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
        }

        // Forum.toString() is a debug dump, so the title is set explicitly.
        Forum forum = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(forum != null ? forum.getTitle() : "");
        return view;
    }
}
