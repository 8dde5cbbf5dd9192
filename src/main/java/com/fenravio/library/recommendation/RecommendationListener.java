package com.fenravio.library.recommendation;

import android.widget.EditText;

import com.fenravio.library.api.model.Sticker;

import java.util.List;

/**
 * Receives the stickers recommended for the word typed in a text field.
 */
public interface RecommendationListener {

  void onStickerRecommended(EditText view, String query, List<Sticker> stickers);
}
