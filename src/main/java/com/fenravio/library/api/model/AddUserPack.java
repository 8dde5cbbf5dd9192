/*
 * Wraps a sticker pack id inside a nested user_sticker_pack object.
 */
package com.fenravio.library.api.model;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class AddUserPack {
  public Embeded user_sticker_pack = new Embeded();

  public class Embeded {
    public int sticker_pack_id;
  }
}
