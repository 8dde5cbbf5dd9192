/*
 * Feeds a grid with emoji names and draws each cell by decoding a PNG from the app's assets. Names
 * are appended with add; cells are built or recycled in getView, which loads the image for the
 * name at that position.
 */
package com.calvifen.community.controller.emoji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvifen.community.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class EmojiAdapter extends BaseAdapter {

  @RootContext
  protected Context context;

  private static final int EMOJI_LAYOUT_RES_ID = R.layout.adapter_emoji_image;

  private static final String EMOJI_FILE_EXTENSION = ".png";
  private static final String EMOJI_ASSET_FOLDER = "emoji/";


  /**
   * Insertion order is grid order. Duplicates are kept as separate cells.
   */
  private ArrayList<String> data = new ArrayList<>();

  public void add(String emojiName) {
    data.add(emojiName);
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public String getItem(int position) {
    // An out-of-range position gives null instead of throwing.
    return position >= 0 && position < getCount() ? data.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup viewGroup) {
    EmojiViewHolder vh;

    // A recycled view without a holder tag is treated like no view at all and inflated fresh.
    if (convertView == null || convertView.getTag() == null) {
      convertView = View.inflate(context, EMOJI_LAYOUT_RES_ID, null);

      vh = new EmojiViewHolder();
      vh.imageView = (ImageView) convertView.findViewById(R.id.imageView);

      convertView.setTag(vh);

      // Renders the image on a software layer with an antialiased paint, set once per inflated
      // cell.
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      vh.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    } else {
      vh = (EmojiViewHolder) convertView.getTag();
    }

    String emojiName = getItem(i);
    try {
      // Path is folder plus name plus extension, e.g. a name "x" opens "emoji/x.png".
      InputStream is = context.getAssets().open(EMOJI_ASSET_FOLDER + emojiName + EMOJI_FILE_EXTENSION);
      Bitmap bitmap = BitmapFactory.decodeStream(is);
      is.close();
      BitmapDrawable lDrawable = new BitmapDrawable(context.getResources(), bitmap);

      // The dimension is truncated to int and used as a multiplier, not as a size. A 20 px wide
      // bitmap with a factor of 3 gets bounds 60 px wide.
      int emojiSizeFactor = (int) context.getResources().getDimension(R.dimen.emoji_size);

      int w = lDrawable.getIntrinsicWidth() * emojiSizeFactor;
      int h = lDrawable.getIntrinsicHeight() * emojiSizeFactor;
      lDrawable.setBounds(0, 0, w, h);
      vh.imageView.setImageDrawable(lDrawable);

    } catch (IOException e) {
      e.printStackTrace();
    }

    return convertView;
  }

  private class EmojiViewHolder {
    public ImageView imageView;
  }
}
