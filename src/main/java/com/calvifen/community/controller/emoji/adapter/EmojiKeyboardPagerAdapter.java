/*
 * Supplies the keyboard's four pages. Positions 0 to 2 are emoji grids, each built from the
 * matching string-array id in data; position 3 is the sticker picker. Each page is created once in
 * getItem, cached in fragments and given the same selection listener, so all pages report to one
 * receiver.
 */
package com.calvifen.community.controller.emoji.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.EmojiPanelFragment;
import com.calvifen.community.controller.emoji.EmojiPanelFragment_;
import com.calvifen.community.controller.emoji.FenravioFragment;
import com.calvifen.community.controller.emoji.FenravioFragment_;
import com.calvifen.community.controller.emoji.listener.EmojiSelectionListener;
import com.calvifen.community.view.ImagePagerAdapter;

public class EmojiKeyboardPagerAdapter extends ImagePagerAdapter {

  /**
   * Indexed by page position 0 to 2. Position 3 never reads it.
   */
  private int[] data = new int[] {
    R.array.emoji_pack_smiley,
    R.array.emoji_pack_object,
    R.array.emoji_pack_other
  };


  private int[] imageResId = new int[] {
    R.drawable.emoticons_smile_actif,
    R.drawable.emoticons_objet_off,
    R.drawable.emoticons_divers_off
  };

  private Fragment[] fragments;
  private EmojiSelectionListener emojiSelectionListener;
  private Context context;

  public EmojiKeyboardPagerAdapter(FragmentManager fm, Context context, EmojiSelectionListener emojiSelectionListener) {
    super(fm);

    // Sized to match getCount, so each position 0 to 3 has a slot. Any other index throws
    // ArrayIndexOutOfBoundsException in getItem.
    fragments = new Fragment[4];
    this.context = context;
    this.emojiSelectionListener = emojiSelectionListener;
  }

  @Override
  public Fragment getItem(int i) {
    // Repeated calls for a position return the same instance, keeping its listener and loaded
    // state.
    if (fragments[i] != null) {
      return fragments[i];
    } else {
      Fragment fragment;
      // Only position 3 is the sticker picker. The builder output is cast so the listener can be
      // set before the pager attaches it.
      if (i == 3) {
        fragment = FenravioFragment_.builder().build();
        ((FenravioFragment) fragment).setEmojiSelectionListener(emojiSelectionListener);
      } else {
        fragment = EmojiPanelFragment_.builder().emojiNameStringArrayRessourceFile(data[i]).build();
        ((EmojiPanelFragment) fragment).setEmojiSelectionListener(emojiSelectionListener);
      }
      fragments[i] = fragment;
      return fragment;
    }
  }

  @Override
  public int getCount() {
    return 4;
  }

  @Override
  public CharSequence getPageTitle(int i) {
    // Tabs carry no text; the hosting fragment sets icons on them instead.
    return "";
  }

  @Override
  public int getImageViewResId(int i) {
    return 0;
  }
}
