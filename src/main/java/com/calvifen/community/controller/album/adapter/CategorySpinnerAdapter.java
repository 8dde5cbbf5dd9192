package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvifen.community.model.entity.Category;

import java.util.List;

/**
 * Spinner adapter of the album categories (album creation form). Each row, closed or dropped
 * down, shows the category name; getItem returns the Category.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

    public CategorySpinnerAdapter(Context context, List<Category> categories) {
        super(context, android.R.layout.simple_spinner_item, categories);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        setName(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setName(view, position);
        return view;
    }

    private void setName(View view, int position) {
        // Category.toString() is a debug dump, so the name is set explicitly.
        if (view instanceof TextView) {
            Category category = getItem(position);
            ((TextView) view).setText(category != null ? category.getName() : "");
        }
    }
}
