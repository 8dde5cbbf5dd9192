/*
 * Builds the home-screen article feed URL for the current country and fetches it with
 * UrlConnectionHelper.get. The JSON reply becomes a list of Article for a ModelReceptionListener.
 * getArticleListForHomeScreen only fixes the query, while getArticleListFromUrl owns the request
 * and all failure reporting, each failure tagged DataSource.WEB.
 */
package com.calvifen.community.model.webservice;

import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.ArticleJsonParser;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

/**
 * This class does the request to the webservice to get the list of articles for the home screen
 */
public class ArticleWS extends SmartWS{
    /**
     * Always starts at item 1 of feed type acc and sends nocontent=1. For example, numberOfItems
     * 10 ends the query with startindex=1&itemsperpage=10&nocontent=1. appversion is read from the
     * app's string resources, not from the country.
     */
    public static void getArticleListForHomeScreen(final AufApplication application, int numberOfItems, final ModelReceptionListener listener) {
        String type = "acc";
        int startindex =1;
        String domain = CountryHelper.getInstance().getCurrentCountry(application).getDomainBaseUrl();
        String url = domain + "world/edito/feed/getedito.asp?format=json&"
                + String.format("appversion=%1$s", application.getString(R.string.appversion)) + "&"
                + String.format("type=%s", type) + "&"
                + String.format(Locale.US, "startindex=%d", startindex) + "&"
                + String.format(Locale.US, "itemsperpage=%d", numberOfItems) + "&"
                + "nocontent=1";
        getArticleListFromUrl(application, url, listener);
    }

    private static void getArticleListFromUrl(final AufApplication application, String url, final ModelReceptionListener listener) {
        // A null URL is reported as a failure without touching the network.
        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
        } else {
            try {
                UrlConnectionHelper.get(application, url, null, new UrlConnectionHelperListener() {
                    @Override
                    public void onConnectionFinished(String result, String url) {
                        try {
                            // A null list and a parser exception both surface as the same generic
                            // message, so the listener cannot tell them apart.
                            List<Article> articleList = ArticleJsonParser.parseArticleList(result);
                            if (listener != null) {
                                if (articleList == null) {
                                    listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                                } else {
                                    // Passes null as the second argument, as AppSettingsWS does.
                                    listener.onReceptionCompleted(articleList, null, DataSource.WEB);
                                }
                            }
                        } catch (ModelJsonParserException e) {
                            Log.e("AUFCOM", "Error while parsing data result.");
                            if (listener != null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed(String error, int responseCode, String url) {
                        Log.e("AUFCOM", "Error while retrieving article list: " + error);
                        if (listener != null) {
                            listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                        }
                    }
                });
            } catch (MalformedURLException malformedUrlException) {
                Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
                if (listener != null) {
                    listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
                }
            }

        }
    }
}
