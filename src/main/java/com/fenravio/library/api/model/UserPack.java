/*
 * Links one user's pack entry, with its own id and list position, to the sticker pack it refers
 * to, and parcels the three fields in fixed order.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class UserPack implements Parcelable {
  public int id;
  public int position;
  @SerializedName("sticker_pack") public Pack pack;

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeInt(this.position);
    dest.writeValue(this.pack);
  }

  // Reads id, position and pack in exactly the order writeToParcel writes them; changing the order
  // on one side only would mix up the values.
  protected UserPack(Parcel in) {
    this.id = in.readInt();
    this.position = in.readInt();
    this.pack = (Pack) in.readValue(Pack.class.getClassLoader());
  }

  public static final Creator<UserPack> CREATOR = new Creator<UserPack>() {
    public UserPack createFromParcel(Parcel source) {
      return new UserPack(source);
    }

    public UserPack[] newArray(int size) {
      return new UserPack[size];
    }
  };
}
