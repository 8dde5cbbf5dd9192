package com.calvifen.community.helper.smart.adapter;

/**
 * Implemented by whoever must react when the user reaches the end of the album list.
 */
public interface AlbumAdapterScrollListener {

        /**
         * The user scrolled down to the bottom of the list of albums in the pager
         */
        void onScrollToBottom();

}
