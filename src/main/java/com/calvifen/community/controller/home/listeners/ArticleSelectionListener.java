/*
 * Callback contract notifying a listener which article was clicked.
 */
package com.calvifen.community.controller.home.listeners;

import com.calvifen.community.model.entity.Article;

public interface ArticleSelectionListener {
    void onArticleClicked(Article selectedArticle);
}
