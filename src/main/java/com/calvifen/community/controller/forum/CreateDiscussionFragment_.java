/*
 * Subclass of CreateDiscussionFragment that wires up its view fields, fragment arguments, menu and
 * threading. onCreate installs this instance's notifier while init_ registers the listener, reads
 * the arguments, sets application and enables the options menu. onCreateView supplies the layout,
 * and onViewCreated then fires the notifier so onViewChanged binds every view field and the
 * remove-photo click before calling resetView. onDestroyView clears those fields again. Five
 * update and reception callbacks are moved onto the UI thread, and FragmentBuilder_ packs a forum
 * and a linked photo into the argument bundle that injectFragmentArguments_ later reads back.
 */
package com.calvifen.community.controller.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Photo;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateDiscussionFragment_
    extends CreateDiscussionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by FragmentBuilder_ and injectFragmentArguments_, so renaming one
     * without the other makes the argument silently vanish.
     */
    public final static String FORUM_ARG = "forum_key";
    public final static String LINKED_PHOTO_ARG = "linkedPhoto";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the
        // registerOnViewChangedListener call inside init_ attaches to it; restoring the previous
        // notifier afterwards sends later registrations where they went before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so forum, linkedPhoto and application are already set
        // when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup made then gives a
        // null field instead of throwing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; the fallback inflates
        // fragment_create_discussion without attaching it, leaving attachment to the fragment
        // manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_create_discussion, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is dropped so a retained fragment does not hold on to a destroyed
        // hierarchy; onViewChanged rebinds them when a new view is created.
        contentView_ = null;
        formContainer = null;
        progressBarForumList = null;
        titleEditText = null;
        textEditText = null;
        forumSpinner = null;
        borderTitleView = null;
        borderTextView = null;
        linkedPhotoContainer = null;
        linkedPhotoImageView = null;
        linkedPhotoTitleTextView = null;
        linkedPhotoDescriptionTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, and the notifier calls onViewChanged on this instance,
        // which binds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CreateDiscussionFragment_ .FragmentBuilder_ builder() {
        return new CreateDiscussionFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the layout, so the cast fields may be
        // null.
        formContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.form_containe));
        progressBarForumList = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBarForumList));
        titleEditText = ((EditText) hasViews.internalFindViewById(R.id.title_edittext));
        textEditText = ((EditText) hasViews.internalFindViewById(R.id.text_edittext));
        forumSpinner = ((Spinner) hasViews.internalFindViewById(R.id.forum_spinner));
        borderTitleView = hasViews.internalFindViewById(R.id.border_title);
        borderTextView = hasViews.internalFindViewById(R.id.border_text);
        linkedPhotoContainer = hasViews.internalFindViewById(R.id.linked_photo_container);
        linkedPhotoImageView = ((ImageView) hasViews.internalFindViewById(R.id.linked_photo_imageview));
        linkedPhotoTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.linked_photo_title_textview));
        linkedPhotoDescriptionTextView = ((TextView) hasViews.internalFindViewById(R.id.linked_photo_description_textview));
        {
            View view = hasViews.internalFindViewById(R.id.remove_linked_image);
            // The remove button is optional; when present, its click is forwarded to
            // removeLinkedPhoto with the clicked view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CreateDiscussionFragment_.this.removeLinkedPhoto(view);
                    }

                });
            }
        }
        // resetView is called only after all fields above are bound, so it can use them.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or a missing key, forum and linkedPhoto keep whatever value they already
        // had.
        if (args_!= null) {
            if (args_.containsKey(FORUM_ARG)) {
                forum = ((Forum) args_.getSerializable(FORUM_ARG));
            }
            if (args_.containsKey(LINKED_PHOTO_ARG)) {
                linkedPhoto = ((Photo) args_.getSerializable(LINKED_PHOTO_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is looked up before calling super so the superclass can use it; it is null if
        // the menu lacks that id.
        this.discussionCreateMenu = menu.findItem(R.id.menu_discussion_create);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_discussion_create) {
            // The result of createDiscussion is returned as the handled flag; other items go to
            // the superclass.
            return createDiscussion();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateViewWithLinkedImage(final Photo photo) {
        // The superclass call is handed to UiThreadExecutor with zero delay, so callers on
        // background threads still update views on the main thread; the parameter is final so the
        // Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateDiscussionFragment_.super.updateViewWithLinkedImage(photo);
            }
        }
        , 0L);
    }

    @Override
    protected void updateForumList(final List<Forum> forumList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateDiscussionFragment_.super.updateForumList(forumList);
            }
        }
        , 0L);
    }

    @Override
    protected void updateProgressBarVisibility() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateDiscussionFragment_.super.updateProgressBarVisibility();
            }
        }
        , 0L);
    }

    @Override
    public void onReceptionCompleted(final com.calvifen.community.model.entity.Thread receivedObject, final DataSource dataSource) {
        // Reception callbacks are routed to the main thread the same way, with both arguments
        // captured for the deferred call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateDiscussionFragment_.super.onReceptionCompleted(receivedObject, dataSource);
            }
        }
        , 0L);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateDiscussionFragment_.super.onReceptionFailed(error, dataSource);
            }
        }
        , 0L);
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<CreateDiscussionFragment_ .FragmentBuilder_, CreateDiscussionFragment>
    {


        @Override
        public CreateDiscussionFragment build() {
            // Builds this subclass rather than the base class so all the wiring above applies, and
            // returns it as the base type.
            CreateDiscussionFragment_ fragment_ = new CreateDiscussionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CreateDiscussionFragment_ .FragmentBuilder_ forum(Forum forum) {
            // Stored with putSerializable under the same key injectFragmentArguments_ reads; each
            // setter returns the builder for chaining.
            args.putSerializable(FORUM_ARG, forum);
            return this;
        }

        public CreateDiscussionFragment_ .FragmentBuilder_ linkedPhoto(Photo linkedPhoto) {
            args.putSerializable(LINKED_PHOTO_ARG, linkedPhoto);
            return this;
        }

    }

}
