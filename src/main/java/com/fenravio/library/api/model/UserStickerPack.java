/*
 * Gson model wrapping one UserPack under the JSON key user_sticker_pack.
 */
package com.fenravio.library.api.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class UserStickerPack {
  @SerializedName("user_sticker_pack") public UserPack userPack;
}
