/*
 * Shows one page of emojis in a grid. The names come from the string-array resource id passed as a
 * fragment argument, and each tapped name goes to the listener set by the pager adapter. The grid
 * cells themselves are rendered by EmojiAdapter.
 */
package com.calvifen.community.controller.emoji;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.adapter.EmojiAdapter;
import com.calvifen.community.controller.emoji.listener.EmojiSelectionListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_emoji_panel)
public class EmojiPanelFragment extends Fragment {

  @Bean
  protected EmojiAdapter adapter;
  @ViewById(R.id.gridview)
  protected GridView gridView;

  @FragmentArg
  protected int emojiNameStringArrayRessourceFile;

  private EmojiSelectionListener emojiSelectionListener;

  @AfterViews
  public void resetView() {
    // The adapter bean outlives a rebuilt view, so names are loaded only while it is still empty;
    // otherwise each rebuild would append a second copy. A resource id of 0 or less leaves the
    // grid empty.
    if (adapter.isEmpty() && emojiNameStringArrayRessourceFile > 0) {
      String[] emojiNames = getResources().getStringArray(emojiNameStringArrayRessourceFile);
      for (String name : emojiNames) {
        adapter.add(name);
      }
    }
    gridView.setAdapter(adapter);
  }

  @ItemClick(R.id.gridview)
  public void selectEmoji(String emojiName) {
    if (emojiSelectionListener != null) emojiSelectionListener.onEmojiSelected(emojiName);
  }

  public void setEmojiSelectionListener(EmojiSelectionListener emojiSelectionListener) {
    this.emojiSelectionListener = emojiSelectionListener;
  }
}
