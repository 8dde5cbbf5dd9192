/*
 * Fills in the image URL and title of a media item, first from the local media table and otherwise
 * from one of three web services. On a cache hit the caller's Media object is changed in place and
 * passed to the listener with DataSource.LOCAL. On a web reply the listener gets the service's
 * object, and that object is then written back to the media table so a later call can hit the
 * cache. Every lookup, local or remote, runs only when the application context is an
 * AufApplication and CountryHelper reports no temporary country; otherwise the listener is never
 * called.
 */
package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.webservice.MediaWS;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * MediaDataManager, handle the operations related to the Media entity class.
 */

public class MediaDataManager {

    public static void updateVideoInfos(@NonNull final Context context, @NonNull final Media m,@Nullable final ModelPhpReceptionListener<Media> listener) {
        // Media whose type is not 1 are left alone and the listener gets no callback at all, so
        // callers must not wait on it for other types.
        if (m.getType() != 1)
            return;

        // First, attempt to read the data in the cache
        if(context.getApplicationContext() != null
                && context.getApplicationContext() instanceof AufApplication
                && !CountryHelper.getInstance().isTemporaryCountry()) {

            // A query failure is only printed; control then falls through to the web lookup as if
            // the cache had missed.
            try {
                final List<Media> cacheMediaList;
                QueryBuilder<Media, Long> queryBuilder = ((AufApplication)context.getApplicationContext()).mediaDao.queryBuilder();
                // Rows are matched on the videoId column; when several rows share it, only the
                // first one returned is used.
                queryBuilder.where().eq("videoId", m.getVideoId());
                cacheMediaList = ((AufApplication)context.getApplicationContext()).mediaDao.query(queryBuilder.prepare());

                // Check if we have the media in the cache
                if(cacheMediaList != null && cacheMediaList.size() > 0) {
                    Media cacheData = cacheMediaList.get(0);
                    // A row counts as a hit only when both the image URL and the title are
                    // non-null; a row missing either falls through to the web call, whose reply
                    // then overwrites it.
                    if (cacheData.getUrlImage() != null && cacheData.getTitle() != null) {
                        m.setUrlImage(cacheData.getUrlImage());
                        m.setTitle(cacheData.getTitle());

                        // Inform the listener
                        if(listener != null) {
                            listener.onReceptionCompleted(m, DataSource.LOCAL);
                        }
                        // Returning here skips the web call, so a complete cached row is never
                        // refreshed from the network.
                        return;
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            // If the video has not been found the local cache, call the appropirate web service
            if (m.getService() == 0) {
                // Forward the request to the web service valid for YouTube
                MediaWS.updateYoutubeInfo(context, m, new ModelPhpReceptionListener<Media>() {
                    // The three service branches differ only in which MediaWS method they call; a
                    // service value other than 0, 1 or 2 matches none of them, and the listener is
                    // never called.
                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                        if (listener != null) {
                            listener.onLinkInfoReady(linkInfo);
                        }
                    }

                    @Override
                    public void onReceptionCompleted(Media receivedObject, DataSource source) {
                        // The listener is told before the cache write, so it sees the result even
                        // if the write then fails; the write runs on whichever thread delivers
                        // this callback.
                        if (listener != null) {
                            listener.onReceptionCompleted(receivedObject, source);
                        }

                        // Update the cached data.
                        if (context.getApplicationContext() != null
                                && context.getApplicationContext() instanceof AufApplication
                                && !CountryHelper.getInstance().isTemporaryCountry()) {
                            // createOrUpdate inserts the media when its id is not yet stored and
                            // updates that row otherwise; a SQL failure is only logged, and the
                            // listener has already been served.
                            try {
                                ((AufApplication) context.getApplicationContext()).mediaDao.createOrUpdate(receivedObject);
                            } catch (SQLException e) {
                                Log.e("AUFCOM", "error while updating media information in the local database: " + e.getLocalizedMessage());
                            }
                        }
                    }

                    // Failures are passed on with the source the web service reported, and nothing
                    // is cached.
                    @Override
                    public void onReceptionFailed(String errorMessage, DataSource source) {
                        if (listener != null) {
                            listener.onReceptionFailed(errorMessage, source);
                        }
                    }
                });
            } else if (m.getService() == 1) {
                // Forward the request to the web service valid for dailymotion
                MediaWS.updateDailymotionInfo(context, m, new ModelPhpReceptionListener<Media>() {
                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                        if (listener != null) {
                            listener.onLinkInfoReady(linkInfo);
                        }
                    }

                    // Same order as the first branch: forward to the listener, then cache the
                    // reply.
                    @Override
                    public void onReceptionCompleted(Media receivedObject, DataSource source) {
                        if (listener != null) {
                            listener.onReceptionCompleted(receivedObject, source);
                        }

                        // Update the cached data.
                        if (context.getApplicationContext() != null
                                && context.getApplicationContext() instanceof AufApplication
                                && !CountryHelper.getInstance().isTemporaryCountry()) {
                            try {
                                ((AufApplication) context.getApplicationContext()).mediaDao.createOrUpdate(receivedObject);
                            } catch (SQLException e) {
                                Log.e("AUFCOM", "error while updating media information in the local database: " + e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onReceptionFailed(String errorMessage, DataSource source) {
                        if (listener != null) {
                            listener.onReceptionFailed(errorMessage, source);
                        }
                    }
                });
            } else if (m.getService() == 2) {
                // Forward the request to the web service valid for Vimeo
                MediaWS.updateVimeoInfo(context, m, new ModelPhpReceptionListener<Media>() {
                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                        if (listener != null) {
                            listener.onLinkInfoReady(linkInfo);
                        }
                    }

                    // Vimeo replies follow the same forward-then-cache path.
                    @Override
                    public void onReceptionCompleted(Media receivedObject, DataSource source) {
                        if (listener != null) {
                            listener.onReceptionCompleted(receivedObject, source);
                        }

                        // Update the cached data.
                        if (context.getApplicationContext() != null
                                && context.getApplicationContext() instanceof AufApplication
                                && !CountryHelper.getInstance().isTemporaryCountry()) {
                            try {
                                ((AufApplication) context.getApplicationContext()).mediaDao.createOrUpdate(receivedObject);
                            } catch (SQLException e) {
                                Log.e("AUFCOM", "error while updating media information in the local database: " + e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onReceptionFailed(String errorMessage, DataSource source) {
                        if (listener != null) {
                            listener.onReceptionFailed(errorMessage, source);
                        }
                    }
                });
            }
        }
    }
}
