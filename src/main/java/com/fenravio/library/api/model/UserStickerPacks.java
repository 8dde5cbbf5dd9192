/*
 * Holds a user's list of pack entries, parcels it with a marker byte that keeps a null list
 * distinct from an empty one, and finds or removes entries.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class UserStickerPacks implements Parcelable {
  @SerializedName("user_sticker_packs") public List<UserPack> userPacks = new ArrayList<UserPack>();

  public int describeContents() {
    return 0;
  }

  // Writes 1 before the list or 0 for a null list, so the constructor can restore null instead of
  // an empty list.
  public void writeToParcel(Parcel dest, int flags) {
    if (userPacks == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeList(userPacks);
    }
  }

  protected UserStickerPacks(Parcel in) {
    if (in.readByte() == 1) {
      userPacks = new ArrayList<UserPack>();
      in.readList(userPacks, UserPack.class.getClassLoader());
    } else {
      userPacks = null;
    }
  }

  @SuppressWarnings("rawtypes")
  public static final Parcelable.Creator<UserStickerPacks> CREATOR = new Parcelable.Creator<UserStickerPacks>() {
    public UserStickerPacks createFromParcel(Parcel source) {
      return new UserStickerPacks(source);
    }

    public UserStickerPacks[] newArray(int size) {
      return new UserStickerPacks[size];
    }
  };

  // Requires a non-null userPacks whose entries each have a pack; matches on the referenced pack's
  // id, not the entry's own id, and stops at the first hit.
  public boolean contain(Pack pack) {
    boolean contained = false;
    for (UserPack userPack : userPacks) {
      if (userPack.pack.id == pack.id) {
        contained = true;
        break;
      }
    }
    return contained;
  }

  // Uses the same pack-id match as contain, returning the first matching entry or null when none
  // matches.
  public UserPack getUserPack(Pack pack) {
    UserPack r = null;
    for (UserPack userPack : userPacks) {
      if (userPack.pack.id == pack.id) {
        r = userPack;
        break;
      }
    }
    return r;
  }

  // Unlike the lookups, this compares entry ids, not pack ids, and removes only the first match,
  // returning whether anything was removed.
  public boolean removeUserPack(UserPack pack) {
    boolean removed = false;
    for (int i = 0; i < userPacks.size(); i++) {
      UserPack userPack = userPacks.get(i);
      if (userPack.id == pack.id) {
        userPacks.remove(i);
        removed = true;
        break;
      }
    }
    return removed;
  }
}
