/*
 * Hosts the comment keyboard: a ViewPager of four pages under a row of icon tabs, with every event
 * relayed to one outside EmojiSelectionListener. The fragment passes itself to the pager adapter
 * as the listener, so child panels report to it and it forwards to whatever listener is stored at
 * the time of the event. If no listener is set, events are dropped. The setters can therefore be
 * called before or after views are bound. AndroidAnnotations runs resetView once the layout's
 * views are injected, and resetView builds the pager, tabs and tab listener in that order.
 */
package com.calvifen.community.controller.emoji;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.adapter.EmojiKeyboardPagerAdapter;
import com.calvifen.community.controller.emoji.listener.EmojiSelectionListener;
import com.fenravio.library.api.model.Sticker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment that contains a viewpager with all the available keyboard for posting a comment. When
 * instantiating this class, call setEmojiSelectionListener with a class that implements
 * EmojiSelectionListener methods
 *
 * Fragment content : You have to add a button that will be called when the "Add photo"
 * button is pressed. This button **must** have the `photoButton` id.
 */
@EFragment(R.layout.fragment_emoji_keyboard)
public class EmojiKeyboardFragment extends Fragment implements EmojiSelectionListener {

    @ViewById(R.id.viewpager)
    protected ViewPager viewPager;

    @ViewById(R.id.emoji_tab_container)
    protected TabLayout emojiTabContainer;

    @ViewById(R.id.header_container)
    protected View headerContainer;


    /**
     * Built anew on each resetView, with this fragment as the listener every page reports to.
     */
    private EmojiKeyboardPagerAdapter adapter;
    /**
     * Outside receiver of all keyboard events. It may stay null, in which case each forwarding
     * method below does nothing.
     */
    private EmojiSelectionListener emojiSelectionListener;
    private EmojiKeyboard.OnPhotoButtonClickListener onPhotoButtonClickListener;

    /**
     * Uses the child fragment manager so the pages' lifecycle follows this fragment rather than
     * the activity.
     */
    @AfterViews
    public void resetView() {

        adapter = new EmojiKeyboardPagerAdapter(getChildFragmentManager(), getContext(), this);
        viewPager.setAdapter(adapter);

        emojiTabContainer.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        // With support 28 the tab row rebuilds its tabs on every adapter change, so the change is
        // announced before the icons are set.
        adapter.notifyDataSetChanged();
        // Tabs are created here from the adapter's count (four pages, empty titles). Icons can
        // only be set after this call, because it populates the tab row from the adapter.
        emojiTabContainer.setupWithViewPager(viewPager);

        // The adapter reports four pages, so tabs 0 to 3 exist. With fewer tabs, getTabAt would
        // return null, and the catch logs the failure instead of crashing.
        if (emojiTabContainer.getTabCount() >= 4) {
          try {
            emojiTabContainer.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.emoticons_smile));
            emojiTabContainer.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.emoticons_objet));
            emojiTabContainer.getTabAt(2).setIcon(getResources().getDrawable(R.drawable.emoticons_divers));
            emojiTabContainer.getTabAt(3).setIcon(getResources().getDrawable(R.drawable.emoticons_nature));
          } catch(NullPointerException e) {
            Log.e("AUFCOM", "An error occured dureing tablayout initialisation. Should never happen");
          }

        }

        // Subclassing ViewPagerOnTabSelectedListener and calling super keeps a tab tap switching
        // the page. Selection and reselection are both also reported through onTabSelected.
        emojiTabContainer.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);
            EmojiKeyboardFragment.this.onTabSelected();
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {
            super.onTabReselected(tab);
            EmojiKeyboardFragment.this.onTabSelected();
          }
        });
    }

    /**
     * Read at event time, so replacing or clearing it takes effect for the next event.
     */
    public void setEmojiSelectionListener(EmojiSelectionListener emojiSelectionListener) {
        this.emojiSelectionListener = emojiSelectionListener;
    }

    /**
     * Change listener of the "Add a photo button".
     */
    public void setOnPhotoButtonClickListener(EmojiKeyboard.OnPhotoButtonClickListener onPhotoButtonClickListener) {
        this.onPhotoButtonClickListener = onPhotoButtonClickListener;
    }

    /**
     * Bound to the layout's photoButton, as the class comment requires. A click without a listener
     * is ignored.
     */
    @Click(R.id.photoButton)
    public void addPhotoButtonClick() {
        if (onPhotoButtonClickListener != null) onPhotoButtonClickListener.onPhotoButtonClicked();
    }

    @Override
    public void onEmojiSelected(String emojiName) {
        if (emojiSelectionListener != null) emojiSelectionListener.onEmojiSelected(emojiName);
    }

    @Override
    @Touch(R.id.deleteButton)
    public void returnButtonTouched(MotionEvent event) {
        if (emojiSelectionListener != null) emojiSelectionListener.returnButtonTouched(event);
    }

    /**
     * Reached both from the tab listener above and from pages, then passed on unchanged.
     */
    @Override
    public void onTabSelected() {
        if (emojiSelectionListener != null) emojiSelectionListener.onTabSelected();
    }

    @Override
    public void onStickerSelected(Sticker sticker, String origin) {
        if (emojiSelectionListener != null) emojiSelectionListener.onStickerSelected(sticker, origin);
    }

    @Override
    public void onGalleryClicked() {
        if (emojiSelectionListener != null) emojiSelectionListener.onGalleryClicked();
    }
}
