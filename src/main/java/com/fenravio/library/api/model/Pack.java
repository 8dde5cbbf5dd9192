package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class Pack implements Parcelable {
  public int id;
  public String name;
  public String author;
  public String description;
  public List<Sticker> stickers;
  public PackLogo logo;
  public int icon_id;

  public Pack() {
  }

  public int describeContents() {
    return 0;
  }

  // Written as id, name, author, description, stickers, logo, icon_id; the constructor reads in
  // the same order.
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeString(this.author);
    dest.writeString(this.description);
    dest.writeTypedList(this.stickers);
    dest.writeValue(this.logo);
    dest.writeInt(this.icon_id);
  }

  protected Pack(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
    this.author = in.readString();
    this.description = in.readString();
    this.stickers = in.createTypedArrayList(Sticker.CREATOR);
    this.logo = (PackLogo) in.readValue(PackLogo.class.getClassLoader());
    this.icon_id = in.readInt();
  }

  public static final Creator<Pack> CREATOR = new Creator<Pack>() {
    public Pack createFromParcel(Parcel source) {
      return new Pack(source);
    }

    public Pack[] newArray(int size) {
      return new Pack[size];
    }
  };

  // The logo sizes and the sticker list are read without checks once a pack is kept.
  public boolean isValid() {
    return logo != null && logo.sizes != null && stickers != null;
  }
}
