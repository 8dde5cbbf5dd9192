/*
 * Retrofit interface for the sticker web API. Every call is asynchronous and reports through a
 * retrofit.Callback, and every path starts with a domain segment, with user-scoped paths adding
 * the user id. The GET methods read packs and popular, recent and recommended stickers. POST adds
 * a pack to the user or a sticker to the recent list, and DELETE removes a user pack by its id.
 */
package com.fenravio.library.api;

import com.fenravio.library.api.model.AddUserPack;
import com.fenravio.library.api.model.AddUserRecent;
import com.fenravio.library.api.model.StickerPacks;
import com.fenravio.library.api.model.Stickers;
import com.fenravio.library.api.model.UserStickerPack;
import com.fenravio.library.api.model.UserStickerPacks;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Sticker web API, relative to FenravioApi's endpoint. The read paths are the ones FenravioApi
 * uses as cache keys.
 */
public interface FenravioService {

    @GET("/{domain}/sticker_packs")
    void getPacks(@Path("domain") String domain, Callback<StickerPacks> callback);

    @GET("/{domain}/stickers/popular")
    void getPopular(@Path("domain") String domain, Callback<Stickers> callback);

    @GET("/{domain}/users/{user}/stickers/recent")
    void getRecent(@Path("domain") String domain, @Path("user") String user, Callback<Stickers> callback);

    @GET("/{domain}/users/{user}/user_sticker_packs")
    void getUserPacks(@Path("domain") String domain, @Path("user") String user, Callback<UserStickerPacks> callback);

    @POST("/{domain}/users/{user}/user_sticker_packs")
    void addUserPack(@Path("domain") String domain, @Path("user") String user, @Body AddUserPack body, Callback<UserStickerPack> callback);

    @POST("/{domain}/users/{user}/stickers/recent")
    void addStickerInRecent(@Path("domain") String domain, @Path("user") String user, @Body AddUserRecent body, Callback<AddUserRecent> callback);

    /**
     * This answer has no model, so the raw Response is handed to the callback.
     */
    @DELETE("/{domain}/users/{user}/user_sticker_packs/{userPackId}")
    void deleteUserPack(@Path("domain") String domain, @Path("user") String user, @Path("userPackId") int userPackId, Callback<Response> callback);

    /**
     * The word is sent as the query parameter q, as in /{domain}/stickers/recommendations?q=hello.
     */
    @GET("/{domain}/stickers/recommendations")
    void getRecommendations(@Path("domain") String domain, @Query("q") String word, Callback<Stickers> callback);
}
