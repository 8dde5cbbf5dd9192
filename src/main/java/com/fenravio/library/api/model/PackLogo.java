/*
 * Carries a pack logo's set of image sizes between Android components as a Parcelable, and picks
 * one logo URL for a requested sticker size.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.StickerSize;

public class PackLogo implements Parcelable {
  public ImageSize sizes;

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // The sizes object is written with writeValue, so the constructor has to read it back with
    // readValue at the same position.
    dest.writeValue(sizes);
  }

  protected PackLogo(Parcel in) {
    sizes = (ImageSize) in.readValue(ImageSize.class.getClassLoader());
  }

  public static final Creator<PackLogo> CREATOR = new Creator<PackLogo>() {
    public PackLogo createFromParcel(Parcel source) {
      return new PackLogo(source);
    }

    public PackLogo[] newArray(int size) {
      return new PackLogo[size];
    }
  };

  /**
   * Returns the URL stored in sizes for SMALL, MEDIUM or LARGE; any other size constant returns
   * null.
   */
  public String getLogo(StickerSize size) {
    String url = null;
    switch (size) {
      case SMALL:
        url = sizes.small;
        break;
      case MEDIUM:
        url = sizes.medium;
        break;
      case LARGE:
        url = sizes.large;
        break;
    }
    return url;
  }
}
