/*
 * Binds PhotoFragment to the AndroidAnnotations runtime by reading its arguments from the Bundle,
 * finding its views and offering a builder. In onCreate, init_ registers this fragment with its
 * own notifier, injects the arguments and calls argsLoaded. Then onCreateView inflates the layout,
 * and onViewCreated fires onViewChanged, which looks up the views and calls resetView.
 * onDestroyView clears the view fields so that later posted work or animation callbacks see null.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Photo;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.PhotoView;

public final class PhotoFragment_
    extends PhotoFragment
    implements HasViews, OnViewChangedListener
{

    public final static String PHOTO_ARG = "photo_key";
    public final static String TEXT_VISIBLE_ARG = "textVisible";
    public final static String POSITION_ARG = "position";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ lands there, then
        // restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates with attachToRoot false, because the fragment manager attaches the returned
            // view itself.
            contentView_ = inflater.inflate(R.layout.fragment_photo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        imageView = null;
        titleTextView = null;
        desciptionTextView = null;
        infoContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        argsLoaded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoFragment_.FragmentBuilder_ builder() {
        return new PhotoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = ((PhotoView) hasViews.internalFindViewById(R.id.imageView));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_textview));
        desciptionTextView = ((TextView) hasViews.internalFindViewById(R.id.desciption_textview));
        infoContainer = hasViews.internalFindViewById(R.id.info_container);
        resetView();
    }

    /**
     * A missing key keeps the field's default: photo null, textVisible true, position 0.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PHOTO_ARG)) {
                photo = ((Photo) args_.getSerializable(PHOTO_ARG));
            }
            if (args_.containsKey(TEXT_VISIBLE_ARG)) {
                textVisible = args_.getBoolean(TEXT_VISIBLE_ARG);
            }

            if (args_.containsKey(POSITION_ARG)) {
                position = args_.getInt(POSITION_ARG);
            }
        }
    }

    @Override
    public void updateTextVisibility(final boolean visible) {
        // Every call, even from the main thread, is queued there with zero delay, so argsLoaded's
        // update runs later than its caller.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoFragment_.super.updateTextVisibility(visible);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PhotoFragment_.FragmentBuilder_, PhotoFragment>
    {


        @Override
        public PhotoFragment build() {
            PhotoFragment_ fragment_ = new PhotoFragment_();
            // Hands the accumulated arguments to the new instance, which injectFragmentArguments_
            // reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PhotoFragment_.FragmentBuilder_ photo(Photo photo) {
            // Stored as a Serializable, and the injector casts it back to Photo.
            args.putSerializable(PHOTO_ARG, photo);
            return this;
        }

        public FragmentBuilder_ textVisible(boolean textVisible) {
            {
                args.putBoolean(TEXT_VISIBLE_ARG, textVisible);
            }
            return this;
        }

        public PhotoFragment_.FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }
        
        
    }

}
