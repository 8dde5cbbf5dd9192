/*
 * Adds argument injection, the emoji adapter and grid binding to EmojiPanelFragment. Before
 * super.onCreate runs, onCreate reads the string-array resource id from the arguments and creates
 * an EmojiAdapter_ for the host activity. Afterwards onViewCreated fires the notifier, so
 * onViewChanged finds the grid, sends item clicks to selectEmoji and calls resetView. The builder
 * writes the same argument key that the injection reads.
 */
package com.calvifen.community.controller.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.adapter.EmojiAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiPanelFragment_
    extends EmojiPanelFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by the builder setter and injectFragmentArguments_; changing it on one side only
     * leaves the field at its default.
     */
    public final static String EMOJI_NAME_STRING_ARRAY_RESSOURCE_FILE_ARG = "emojiNameStringArrayRessourceFile";
    /**
     * This fragment's own notifier; onCreate installs it while init_ registers the listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current during init_, then restores the previous one after
        // super.onCreate.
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
            // Inflated only when the superclass returns no view, and not attached, since the
            // framework adds the fragment view itself.
            contentView_ = inflater.inflate(R.layout.fragment_emoji_panel, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only the grid is cleared; adapter and the injected resource id survive view recreation.
        gridView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before the adapter is made, and both happen before
        // super.onCreate, so superclass onCreate already sees them.
        injectFragmentArguments_();
        // A new adapter is created on each onCreate, bound to the activity the fragment is
        // attached to at that moment.
        adapter = EmojiAdapter_.getInstance_(getActivity());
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
        gridView = ((GridView) hasViews.internalFindViewById(R.id.gridview));
        // Item clicks are hooked only when the grid exists in the inflated layout.
        if (gridView!= null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The parent receives the adapter item at the clicked position: the emoji name.
                    EmojiPanelFragment_.this.selectEmoji(((String) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // resetView runs once the grid and its click listener are in place.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or without the key, the field keeps its current value; a present key
        // is read with getInt.
        if (args_!= null) {
            if (args_.containsKey(EMOJI_NAME_STRING_ARRAY_RESSOURCE_FILE_ARG)) {
                emojiNameStringArrayRessourceFile = args_.getInt(EMOJI_NAME_STRING_ARRAY_RESSOURCE_FILE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmojiPanelFragment>
    {


        @Override
        public EmojiPanelFragment build() {
            EmojiPanelFragment_ fragment_ = new EmojiPanelFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ emojiNameStringArrayRessourceFile(int emojiNameStringArrayRessourceFile) {
            // Stores the id under the shared key and returns this builder, so calls can be chained
            // before build().
            args.putInt(EMOJI_NAME_STRING_ARRAY_RESSOURCE_FILE_ARG, emojiNameStringArrayRessourceFile);
            return this;
        }

    }

}
