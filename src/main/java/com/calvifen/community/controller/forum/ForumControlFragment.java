/*
 * Fragment holding create-discussion and search buttons that talks to its host activity through
 * listener interfaces. onAttach keeps the activity as a CreateDiscussionListener and as an
 * OnSearchForum when it implements them, and a create-button click is forwarded to
 * startNewDiscussion.
 */
package com.calvifen.community.controller.forum;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.listener.CreateDiscussionListener;
import com.calvifen.community.controller.forum.listener.OnSearchForum;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forum_control)
public class ForumControlFragment extends Fragment {

    @FragmentArg
    protected String searchString;
    private CreateDiscussionListener createDiscussionListener;
    private OnSearchForum onSearchForum;

    @ViewById(R.id.create_discussion_button)
    protected Button createDiscussionButton;

    @ViewById(R.id.search_button)
    protected Button searchbutton;

    @AfterViews
    public void resetView(){
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is checked on its own, so a host that implements only one leaves the
        // other field null.
        if (activity instanceof CreateDiscussionListener){
            createDiscussionListener = (CreateDiscussionListener) activity;
        }
        if (activity instanceof OnSearchForum){
            onSearchForum = (OnSearchForum) activity;
        }
    }

    @Click(R.id.create_discussion_button)
    public void addDiscussion(){
        // The field is null when the host does not implement CreateDiscussionListener, and the
        // click then does nothing.
        if (createDiscussionListener != null){
            createDiscussionListener.startNewDiscussion();
        }
    }
}
