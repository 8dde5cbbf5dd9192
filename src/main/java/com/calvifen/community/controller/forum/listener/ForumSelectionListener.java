package com.calvifen.community.controller.forum.listener;

import android.support.annotation.NonNull;

import com.calvifen.community.model.entity.Forum;

/**
 * <p>Listener listen to forum list item selection</p>
 */
public interface ForumSelectionListener {

    /**
     * This method is called when a forum item is clicked
     *
     * @param selectedForum Forum item
     */
    void onForumSelected(@NonNull Forum selectedForum);

}
