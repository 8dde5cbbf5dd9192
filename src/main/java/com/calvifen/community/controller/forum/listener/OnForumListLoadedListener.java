/*
 * Callback that receives a loaded forum list; the list may be null.
 */
package com.calvifen.community.controller.forum.listener;

import android.support.annotation.Nullable;

import com.calvifen.community.model.entity.Forum;

import java.util.List;

public interface OnForumListLoadedListener {

    public void onForumListLoaded(@Nullable List<Forum> listForum);

}
