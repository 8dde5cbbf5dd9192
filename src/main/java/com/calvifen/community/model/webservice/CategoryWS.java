/*
 * Downloads the album category list for the current country, parses it with CategoryJsonParser,
 * saves it through the application's categoryDao when allowed, and then hands it to the listener.
 * The outcomes reported are completion with the parsed list, or failure with a text for a parse
 * error, a connection error or a malformed url.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.CategoryJsonParser;

import java.net.MalformedURLException;
import java.util.List;

/**
 * Static call to the album category endpoint under the current country's domain:
 * GET {domain}reloaded/api/album-category, answered with {"_embedded":{"albumcategory":[...]}}.
 * Every outcome is reported to the listener, tagged DataSource.WEB, and a null listener is skipped.
 * The received list is also stored in the category table (not while the country is temporary),
 * which is what CategoryDataManager reads first.
 */
public class CategoryWS extends SmartWS {

    /**
     * The context supplies the current country through CountryHelper, and its application context
     * also decides whether the result is saved.
     */
    public static void getCategoryList(@NonNull final Context context, @Nullable final ModelPhpReceptionListener<List<Category>> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        // No '/' is added between the two parts, so the domain base url must end with one.
        String url = domain + "reloaded/api/album-category";
        try {
            // Null headers mean the request carries no Authorization header, so the category list
            // is fetched the same way whether or not a user is logged in.
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        List<Category> categoryList = CategoryJsonParser.parseCategoryList(result);

                        // Saving is skipped when the application is not an AufApplication or the
                        // country is temporary, so a temporary country's categories never
                        // overwrite the stored table; when it runs, the save comes before the
                        // listener call.
                        if (context.getApplicationContext() instanceof AufApplication
                                && !CountryHelper.getInstance().isTemporaryCountry()) {
                            ((AufApplication) context.getApplicationContext()).categoryDao.createOrUpdate(categoryList);
                        }

                        if (listener != null) {
                            listener.onReceptionCompleted(categoryList, DataSource.WEB);
                        }
                    } catch (ModelJsonParserException e) {
                        // A parse failure passes the parser's own message to the listener after a
                        // fixed prefix, so the caller can show what went wrong.
                        Log.e("AUFCOM", "Impossible to retrieve information", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Impossible to retrieve information:" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    // The error text and response code only go to the log; the listener gets a
                    // fixed message.
                    Log.e("AUFCOM", "Error while retrieving category list: " + error);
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
