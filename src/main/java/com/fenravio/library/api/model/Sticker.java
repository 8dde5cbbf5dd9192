/*
 * Models one sticker using Gson field names, moves it between components as a Parcelable, and
 * turns it into either a sized image URL or a short text tag. The parcel holds id, imageUrl and
 * images in that order, and the constructor reads them back in the same order. The size lookups
 * read images.sizes, which isValid checks for.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.StickerSize;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
public class Sticker implements Parcelable {
  public int id;
  @SerializedName("image_url") public String imageUrl;
  @SerializedName("image") public Image images;

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.imageUrl);
    dest.writeValue(this.images);
  }

  protected Sticker(Parcel in) {
    this.id = in.readInt();
    this.imageUrl = in.readString();
    this.images = (Image) in.readValue(Image.class.getClassLoader());
  }

  public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
    public Sticker createFromParcel(Parcel source) {
      return new Sticker(source);
    }

    public Sticker[] newArray(int size) {
      return new Sticker[size];
    }
  };

  // Starts from the plain imageUrl and replaces it with the sized variant for SMALL, MEDIUM or
  // LARGE; any other size keeps imageUrl.
  public String getImageUrl(StickerSize size) {
    String url = imageUrl;
    switch (size) {
      case SMALL:
        url = images.sizes.small;
        break;
      case MEDIUM:
        url = images.sizes.medium;
        break;
      case LARGE:
        url = images.sizes.large;
        break;
    }
    return url;
  }

  // Builds the tag from the sized URL with every http or https scheme-and-host prefix stripped.
  public String getTag(StickerSize size) {
    String imgUrl;
    switch (size) {
      case SMALL:
        imgUrl = images.sizes.small;
        break;
      case MEDIUM:
        imgUrl = images.sizes.medium;
        break;
      case LARGE:
        imgUrl = images.sizes.large;
        break;
      default:
        imgUrl = imageUrl;
    }
    return String.format("[s:%s]", imgUrl.replaceAll("https?://[^/]+/", ""));
  }

  // Passing this check means both images and images.sizes are present, which the sized lookups
  // above dereference.
  public boolean isValid() {
    return images != null && images instanceof Image && images.sizes != null && images.sizes instanceof ImageSize;
  }
}
