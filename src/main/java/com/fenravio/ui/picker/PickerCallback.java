package com.fenravio.ui.picker;

import com.fenravio.library.api.model.Sticker;

/**
 * Events of the sticker picker. origin is the tag of the page the sticker was picked on.
 */
public interface PickerCallback {

    void onStickerSelected(Sticker sticker, String origin);

    void onGalleryClicked();
}
