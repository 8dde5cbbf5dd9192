package com.fenravio.library.api.model;

/**
 * Request body and answer of add-to-recent: {"sticker": STICKER}.
 */
@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class AddUserRecent {
  public Sticker sticker;
}
