/*
 * Parcelable wrapper of one ImageSize, written and read back with writeValue and readValue, which
 * also carry a null value.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class Image implements Parcelable {
  public ImageSize sizes;

  public Image() {
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(sizes);
  }

  protected Image(Parcel in) {
    // readValue needs the ImageSize class loader to recreate the Parcelable it finds in the
    // parcel.
    sizes = (ImageSize) in.readValue(ImageSize.class.getClassLoader());
  }

  public static final Creator<Image> CREATOR = new Creator<Image>() {
    public Image createFromParcel(Parcel source) {
      return new Image(source);
    }

    public Image[] newArray(int size) {
      return new Image[size];
    }
  };
}
