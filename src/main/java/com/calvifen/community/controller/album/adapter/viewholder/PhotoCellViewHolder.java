package com.calvifen.community.controller.album.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

/**
 * Photo cell of PhotoAdapter (layout adapter_photo_item): the photo, its title and the selection
 * check box shown in edit mode. The root view takes the clicks.
 */
public class PhotoCellViewHolder extends PhotoViewHolder {
    private View rootView;
    private ImageView imageView;
    private TextView textView;
    private CheckBox checkBox;

    public PhotoCellViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.rootview);
        if (rootView == null) {
            rootView = itemView;
        }
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        textView = (TextView) itemView.findViewById(R.id.textView);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    public View getRootView() {
        return rootView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
