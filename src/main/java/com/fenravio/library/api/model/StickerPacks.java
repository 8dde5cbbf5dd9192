/*
 * Gson model of the pack list response, whose JSON key sticker_packs maps onto packs.
 */
package com.fenravio.library.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class StickerPacks {
  @SerializedName("sticker_packs") public List<Pack> packs = new ArrayList<Pack>();
}
