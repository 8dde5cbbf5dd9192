/*
 * Extends ForumControlFragment to fill its fields. In onCreate it registers itself with a notifier
 * and copies the searchString argument. After the view exists, onViewCreated fires onViewChanged,
 * which looks up the two buttons, wires addDiscussion to the create button and calls resetView.
 * onDestroyView clears the view and both button fields so the next view binds them again.
 * FragmentBuilder_ supplies the arguments bundle that onCreate later reads.
 */
package com.calvifen.community.controller.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calvifen.community.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the two buttons and the searchString argument into ForumControlFragment and wires the
 * create-discussion click. Create instances through builder().
 */
public final class ForumControlFragment_
    extends ForumControlFragment
    implements HasViews, OnViewChangedListener
{

    public final static String SEARCH_STRING_ARG = "searchString";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only while init_ registers this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so searchString is already set when the base class's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations from landing on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so every lookup returns null then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_forum_control is inflated only when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forum_control, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With contentView_ null, internalFindViewById returns null until onCreateView runs again.
        contentView_ = null;
        createDiscussionButton = null;
        searchbutton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ because
        // onCreate swapped it in just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then calls resetView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForumControlFragment_.FragmentBuilder_ builder() {
        return new ForumControlFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        createDiscussionButton = ((Button) hasViews.internalFindViewById(R.id.create_discussion_button));
        searchbutton = ((Button) hasViews.internalFindViewById(R.id.search_button));
        if (createDiscussionButton!= null) {
            createDiscussionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ForumControlFragment_.this.addDiscussion();
                }

            });
        }
        // resetView runs even when either lookup returned null, for example if the layout lacks a
        // button id.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, searchString keeps its default. A null string
        // stored by the builder is copied as null.
        if (args_!= null) {
            if (args_.containsKey(SEARCH_STRING_ARG)) {
                searchString = args_.getString(SEARCH_STRING_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ForumControlFragment_.FragmentBuilder_, ForumControlFragment>
    {


        @Override
        public ForumControlFragment build() {
            ForumControlFragment_ fragment_ = new ForumControlFragment_();
            // The builder's bundle becomes the fragment's arguments here, before any lifecycle
            // call, so injectFragmentArguments_ finds it in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ForumControlFragment_.FragmentBuilder_ searchString(String searchString) {
            // Uses the same key that injectFragmentArguments_ reads. Calling this twice keeps only
            // the last value.
            args.putString(SEARCH_STRING_ARG, searchString);
            return this;
        }

    }

}
