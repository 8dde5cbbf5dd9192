/*
 * Parcelable holder of three image URL strings. writeToParcel and the Parcel constructor must keep
 * the same order, small, medium and large, because Parcel fields are read by position.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image URLs of one picture in the three sizes.
 */
@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class ImageSize implements Parcelable {
  public String small;
  public String medium;
  public String large;

  public ImageSize() {
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.small);
    dest.writeString(this.medium);
    dest.writeString(this.large);
  }

  // Reads in write order. If the order changed, the URLs would be swapped without any error,
  // because all three are strings.
  protected ImageSize(Parcel in) {
    this.small = in.readString();
    this.medium = in.readString();
    this.large = in.readString();
  }

  public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
    public ImageSize createFromParcel(Parcel source) {
      return new ImageSize(source);
    }

    public ImageSize[] newArray(int size) {
      return new ImageSize[size];
    }
  };
}
