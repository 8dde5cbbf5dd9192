/*
 * Gson model of a response holding a stickers array; the list starts empty.
 */
package com.fenravio.library.api.model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class Stickers {
  public List<Sticker> stickers = new ArrayList<Sticker>();
}
