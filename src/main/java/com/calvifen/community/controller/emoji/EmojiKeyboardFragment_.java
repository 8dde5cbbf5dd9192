/*
 * Adds view binding and button wiring to EmojiKeyboardFragment. onCreate registers this fragment
 * on its own OnViewChangedNotifier before the superclass runs. onCreateView keeps the root view,
 * either the superclass's or fragment_emoji_keyboard. onViewCreated fires the notifier, so
 * onViewChanged finds the pager, tab layout and header, hooks the photo and delete buttons, then
 * calls resetView. onDestroyView clears those references, so lookups return null until a new view
 * exists.
 */
package com.calvifen.community.controller.emoji;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiKeyboardFragment_
    extends EmojiKeyboardFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment alone, so only its own onViewChanged is called when its view appears.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_'s registration goes to it, then restores the
        // previous one once super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout, used only when the superclass creates no view; not attached here
            // because the framework adds it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_emoji_keyboard, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, internalFindViewById returns null and the bound fields no longer point at
        // the destroyed hierarchy.
        contentView_ = null;
        viewPager = null;
        emojiTabContainer = null;
        headerContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        emojiTabContainer = ((TabLayout) hasViews.internalFindViewById(R.id.emoji_tab_container));
        // headerContainer is a plain View, so no cast is needed.
        headerContainer = hasViews.internalFindViewById(R.id.header_container);
        View view_photoButton = hasViews.internalFindViewById(R.id.photoButton);
        View view_deleteButton = hasViews.internalFindViewById(R.id.deleteButton);
        // Each button is wired only if its id exists in the current layout; a missing one is
        // skipped silently.
        if (view_photoButton!= null) {
            view_photoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmojiKeyboardFragment_.this.addPhotoButtonClick();
                }

            }
            );
        }
        if (view_deleteButton!= null) {
            // A touch listener rather than a click listener, so returnButtonTouched sees every
            // MotionEvent of a gesture, down and up alike.
            view_deleteButton.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // A void @Touch method consumes the event, so the following ACTION_UP arrives.
                    EmojiKeyboardFragment_.this.returnButtonTouched(event);
                    return true;
                }

            }
            );
        }
        // Called after all lookups and listeners, so resetView works on a fully bound view.
        resetView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmojiKeyboardFragment>
    {


        @Override
        public EmojiKeyboardFragment build() {
            // Arguments set on the builder are attached before the fragment is returned, so
            // onCreate can read them.
            EmojiKeyboardFragment_ fragment_ = new EmojiKeyboardFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
