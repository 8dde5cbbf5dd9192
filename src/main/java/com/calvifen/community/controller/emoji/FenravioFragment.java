/*
 * Wraps a PickerView and routes its sticker and gallery callbacks to the EmojiSelectionListener,
 * which is passed straight in as the picker's callback. The listener can arrive before or after
 * views bind: the setter updates a bound picker, and resetView applies a listener stored earlier.
 */
package com.calvifen.community.controller.emoji;

import android.support.v4.app.Fragment;

import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.listener.EmojiSelectionListener;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.picker.PickerCallback;
import com.fenravio.ui.picker.PickerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_fenravio)
public class FenravioFragment extends Fragment {

  @ViewById(R.id.picker)
  protected PickerView pickerView;

  private EmojiSelectionListener emojiSelectionListener;

  @AfterViews
  protected void resetView() {
    if (emojiSelectionListener != null) {
      pickerView.setPickerCallback(emojiSelectionListener);
    } else {
      // Fallback while no listener is known: sticker picks are discarded. The gallery callback
      // checks the field at click time.
      pickerView.setPickerCallback(new PickerCallback() {
        @Override
        public void onStickerSelected(Sticker sticker, String origin) {

        }

        @Override
        public void onGalleryClicked() {
          if (emojiSelectionListener != null) emojiSelectionListener.onGalleryClicked();
        }
      });
    }
  }

  public void setEmojiSelectionListener(EmojiSelectionListener emojiSelectionListener) {
    this.emojiSelectionListener = emojiSelectionListener;
    // Before views are injected pickerView is null, so the listener is only stored and resetView
    // installs it later.
    if (pickerView != null) {
      pickerView.setPickerCallback(emojiSelectionListener);
    }
  }
}
