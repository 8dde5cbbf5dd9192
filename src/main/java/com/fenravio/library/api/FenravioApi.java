/*
 * Keeps one shared instance that the library reaches through init and get, and turns the library's
 * sticker requests into asynchronous Retrofit calls. Each read method first hands the caller any
 * JSON copy stored in the default SharedPreferences under a key built from the endpoint, the
 * domain and, for user data, the user. It then calls the server, drops invalid entries and saves
 * the result under the same key. The add and delete methods patch that saved list after the server
 * succeeds instead of fetching it again, so Fenravio.get() must already supply the domain and user
 * before any call.
 */
package com.fenravio.library.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.model.AddUserPack;
import com.fenravio.library.api.model.AddUserRecent;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.StickerPacks;
import com.fenravio.library.api.model.Stickers;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.library.recommendation.RecommendationListener;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class FenravioApi {

    /**
     * Set by init and replaced by each later init; get throws until it has been set once.
     */
    private static FenravioApi sInstance;

    private final FenravioService service;
    private final Gson gson = new Gson();
    /**
     * Shares the gson instance above; Cache uses it to turn stored JSON strings back into model
     * objects.
     */
    private GsonConverter gsonConverter = new GsonConverter(gson);
    /**
     * Holds the cached responses alongside any other default preferences of the app, one string
     * entry per cache key.
     */
    private final SharedPreferences prefs;

    /**
     * Also the prefix of every cache key, so a different endpoint makes lookups use new keys, and
     * entries stored under the old prefix are no longer read.
     */
    private static final String endpoint = "https://stickers.vendor.example/api";

    private FenravioApi(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        OkHttpClient client = new OkHttpClient();
        try {
            // setup cache
            File httpCacheDirectory = context.getCacheDir();
            // Falls back to external cache storage only when the internal cache directory is
            // unavailable.
            if (httpCacheDirectory == null) {
                httpCacheDirectory = context.getExternalCacheDir();
            }
            if (httpCacheDirectory != null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes, the most the HTTP disk cache may hold.
                final int cacheSize = 10 * 1024 * 1024; // 10 MiB
                if (!httpCacheDirectory.exists())
                    httpCacheDirectory.mkdir();
                // The result of mkdir is ignored, so this check is what stops the cache from being
                // attached when creating the directory failed or the path is not a directory.
                if (httpCacheDirectory.isDirectory()) {
                    com.squareup.okhttp.Cache cache= new com.squareup.okhttp.Cache(httpCacheDirectory, cacheSize);
                    client.setCache(cache);
                }
            }
        } catch (IOException e) {
            // run without http cache
        }

        // Every service call resolves against endpoint and goes through the OkHttp client above,
        // so it shares its disk cache when one was set.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.NONE).build();
        service = restAdapter.create(FenravioService.class);
    }

    /**
     * Each call builds a new client, service and cache binding and replaces the previous instance.
     */
    public static void init(Context context) {
        sInstance = new FenravioApi(context);
    }

    public static FenravioApi get() {
        // Signals a missing init with a NullPointerException whose message points at
        // Fenravio.init.
        if (sInstance == null)
            throw new NullPointerException("Did you call Fenravio.init before ?");
        return sInstance;
    }

    public void getPacks(final Callback<List<Pack>> callback) {
        final Cache<StickerPacks> cache = new Cache<StickerPacks>();
        // With domain "acme" the key is endpoint + "/acme/sticker_packs", the same shape the other
        // read methods use.
        final String key = endpoint + "/" + Fenravio.get().getDomain() + "/sticker_packs";
        final StickerPacks cached = cache.getFromCache(key, StickerPacks.class);
        //caller should handle "empty" case
        if (cached != null && callback != null) {
            // The cached list is delivered synchronously, before the request starts; if the
            // request later fails, the same callback also receives failure.
            callback.success(cached.packs);
        }
        service.getPacks(Fenravio.get().getDomain(), new retrofit.Callback<StickerPacks>() {
            @Override
            public void success(StickerPacks stickerPacks, Response response) {
                //clean packs
                Iterator<Pack> it = stickerPacks.packs.iterator();
                while (it.hasNext()) {
                    Pack pack = it.next();
                    if (!pack.isValid()) {
                        //remove if pack is not valid
                        it.remove();
                    }
                }

                cache.save(key, stickerPacks);
                // When a cached copy was already delivered, the fresh list is only saved and
                // reaches the caller on the next call; the callback gets success at most once per
                // call.
                if (cached == null && callback != null) {
                    callback.success(stickerPacks.packs);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    // Every failure path in this class wraps the RetrofitError in a
                    // RuntimeException, keeping its message and the error as cause.
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });
    }

    public void getPopular(final Callback<List<Sticker>> callback) {
        final Cache<Stickers> cache = new Cache<Stickers>();
        final String key = endpoint + "/" + Fenravio.get().getDomain() + "/stickers/popular";
        final Stickers cached = cache.getFromCache(key, Stickers.class);
        //caller should handle "empty" case
        if (cached != null && callback != null) {
            callback.success(cached.stickers);
        }

        service.getPopular(Fenravio.get().getDomain(), new retrofit.Callback<Stickers>() {
            @Override
            public void success(Stickers stickers, Response response) {
                //cleaning stickers
                Iterator<Sticker> it = stickers.stickers.iterator();
                while (it.hasNext()) {
                    Sticker sticker = it.next();
                    if (!sticker.isValid()) {
                        //remove if sticker is not valid
                        it.remove();
                    }
                }
                cache.save(key, stickers);
                if (cached == null && callback != null) {
                    callback.success(stickers.stickers);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });
    }

    public void getRecent(final Callback<List<Sticker>> callback) {
        final Cache<Stickers> cache = new Cache<Stickers>();
        // The user is part of the key, so recent stickers cached for one user are never returned
        // for another.
        final String key = endpoint + "/" + Fenravio.get().getDomain() + "/users/" + Fenravio.get().getUser() + "/stickers/recent";
        final Stickers cached = cache.getFromCache(key, Stickers.class);
        //caller should handle "empty" case
        if (cached != null && callback != null) {
            callback.success(cached.stickers);
        }

        service.getRecent(Fenravio.get().getDomain(), Fenravio.get().getUser(), new retrofit.Callback<Stickers>() {
            @Override
            public void success(Stickers stickers, Response response) {
                //cleaning stickers in case
                Iterator<Sticker> it = stickers.stickers.iterator();
                while (it.hasNext()) {
                    Sticker sticker = it.next();
                    if (!sticker.isValid()) {
                        //remove if sticker is not valid
                        it.remove();
                    }
                }
                cache.save(key, stickers);
                if (cached == null && callback != null) {
                    callback.success(stickers.stickers);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });

    }

    public void getUserPacks(final Callback<UserStickerPacks> callback) {
        final Cache<UserStickerPacks> cache = new Cache<UserStickerPacks>();
        final String key = endpoint + "/" + Fenravio.get().getDomain() + "/users/" + Fenravio.get().getUser() + "/user_sticker_packs";
        final UserStickerPacks cached = cache.getFromCache(key, UserStickerPacks.class);
        //caller should handle "empty" case
        if (cached != null && callback != null) {
            callback.success(cached);
        }

        service.getUserPacks(Fenravio.get().getDomain(), Fenravio.get().getUser(), new retrofit.Callback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks stickerPacks, Response response) {
                //cleaning packs in case
                Iterator<UserPack> it = stickerPacks.userPacks.iterator();
                while (it.hasNext()) {
                    UserPack userPack = it.next();
                    // Entries are judged by the validity of their nested pack, not by the user
                    // pack itself.
                    if (!userPack.pack.isValid()) {
                        //remove if pack is not valid
                        it.remove();
                    }
                }

                cache.save(key, stickerPacks);
                if (cached == null && callback != null) {
                    callback.success(stickerPacks);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });
    }

    public void addPackForUser(final Pack pack, final Callback<UserStickerPacks> callback) {
        final AddUserPack data = new AddUserPack();
        // The request body carries only the pack id; the server's returned user pack is what gets
        // added to the cache.
        data.user_sticker_pack.sticker_pack_id = pack.id;
        service.addUserPack(Fenravio.get().getDomain(), Fenravio.get().getUser(), data, new retrofit.Callback<UserStickerPack>() {
            @Override
            public void success(UserStickerPack stickerPack, Response response) {
                //refresh cache list
                Cache<UserStickerPacks> cache = new Cache<UserStickerPacks>();
                final String key = endpoint + "/" + Fenravio.get().getDomain() + "/users/" + Fenravio.get().getUser() + "/user_sticker_packs";
                final UserStickerPacks cached = cache.getFromCache(key, UserStickerPacks.class);
                // With no cached list nothing is saved, and the callback receives null, so callers
                // must handle null here.
                if (cached != null) {
                    cached.userPacks.add(stickerPack.userPack);
                    cache.save(key, cached);
                }
                if (callback != null) {
                    // The callback gets the whole patched list, not just the added pack.
                    callback.success(cached);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });
    }

    public void addStickerToRecent(final Sticker sticker, final Callback<List<Sticker>> callback) {
        final AddUserRecent data = new AddUserRecent();
        data.sticker = sticker;
        service.addStickerInRecent(Fenravio.get().getDomain(), Fenravio.get().getUser(), data, new retrofit.Callback<AddUserRecent>() {
            @Override
            public void success(AddUserRecent result, Response response) {
                //refresh cache list
                Cache<Stickers> cache = new Cache<Stickers>();
                final String key = endpoint + "/" + Fenravio.get().getDomain() + "/users/" + Fenravio.get().getUser() + "/stickers/recent";
                final Stickers cached = cache.getFromCache(key, Stickers.class);
                if (cached != null) {
                    // Inserting at index 0 keeps the newest sticker first; there is no duplicate
                    // check, so adding the same sticker twice lists it twice.
                    cached.stickers.add(0, result.sticker);
                    cache.save(key, cached);
                }
                if (callback != null) {
                    // Passes null when no recent list had been cached yet.
                    callback.success(cached != null ? cached.stickers : null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });
    }

    public void deleteUserPack(final UserPack pack, final Callback<UserStickerPacks> callback) {
        service.deleteUserPack(Fenravio.get().getDomain(), Fenravio.get().getUser(), pack.id, new retrofit.Callback<Response>() {
            @Override
            public void success(Response deleted, Response response) {
                //refresh cache list
                Cache<UserStickerPacks> cache = new Cache<UserStickerPacks>();
                final String key = endpoint + "/" + Fenravio.get().getDomain() + "/users/" + Fenravio.get().getUser() + "/user_sticker_packs";
                final UserStickerPacks cached = cache.getFromCache(key, UserStickerPacks.class);
                if (cached != null) {
                    // The cached list is patched only after the server confirms the delete, so a
                    // failed delete leaves the cache unchanged.
                    cached.removeUserPack(pack);
                    cache.save(key, cached);
                }
                if (callback != null) {
                    callback.success(cached);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(new RuntimeException(error.getMessage(), error));
                }
            }
        });
    }

    /**
     * Fetches stickers recommended for the given word.
     * @param view current text field
     * @param word current word under typing
     */
    public void stickerRecommendation(final EditText view, final CharSequence word, final RecommendationListener callback) {
        // Recommendations are never cached; each call goes straight to the server.
        service.getRecommendations(Fenravio.get().getDomain(), word.toString(), new retrofit.Callback<Stickers>() {
            @Override
            public void success(Stickers stickers, Response response) {
                // With no listener, the response is dropped without filtering.
                if (callback != null) {
                    //cleaning stickers in case
                    Iterator<Sticker> it = stickers.stickers.iterator();
                    while (it.hasNext()) {
                        Sticker sticker = it.next();
                        if (!sticker.isValid()) {
                            //remove if sticker is not valid
                            it.remove();
                        }
                    }

                    // The field and word are passed back so the listener can match the result to
                    // the text it was asked about.
                    callback.onStickerRecommended(view, word.toString(), stickers.stickers);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                //silent recommendation
            }
        });
    }

    /**
     * Inner, non-static class, so every Cache shares the outer instance's prefs, gson and
     * gsonConverter.
     */
    private class Cache<T> {

        private T getFromCache(String key, Class<T> tClass) {
            T res = null;
            // A missing key yields null, which the callers treat as a cache miss.
            final String json = prefs.getString(key, null);
            // Covers both a null and an empty stored string.
            if (!TextUtils.isEmpty(json)) {
                //deserialize the json string into the proper entity
                final TypedInput typedInput = new TypedString(json);
                try {
                    // A stored string that fails to parse is logged and returns null, so the
                    // caller falls back to delivering the network result.
                    res = (T) gsonConverter.fromBody(typedInput, tClass);
                } catch (ConversionException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        private void save(String key, T obj) {
            final String json = gson.toJson(obj);
            // Nothing is written when the key or the serialized JSON is empty.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(json)) {
                // apply writes asynchronously; a read straight after in memory still sees the new
                // value.
                prefs.edit().putString(key, json).apply();
            }

        }
    }
}
