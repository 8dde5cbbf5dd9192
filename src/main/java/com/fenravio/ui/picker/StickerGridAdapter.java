/*
 * Adapter for one grid of sticker images. Each pager page builds one from a list it holds by
 * reference, together with an origin tag that names the page. A click first reports the sticker
 * and its origin to the picker callback, then records the sticker as recent on the server. When a
 * picker is attached, the recent list the server returns is pushed into the picker's pager
 * adapter.
 */
package com.fenravio.ui.picker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenravio.library.FenravioImageLoader;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;

import java.util.List;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerHolder> {

    private PickerView pickerView;
    /**
     * Passed unchanged to onStickerSelected: "recent", "popular", or "sticker_pack_" plus a pack
     * id, as StickerPagerAdapter sets it.
     */
    private final String origin;
    /**
     * Held as given; getItemCount and binding read it directly, so it must be non-null.
     */
    private final List<Sticker> stickers;
    private PickerCallback callback;
    /**
     * Medium unless setStickerSize changes it; a change applies to rows bound afterwards.
     */
    private StickerSize size = StickerSize.MEDIUM;

    public StickerGridAdapter(String origin, List<Sticker> stickers) {
        super();
        this.origin = origin;
        this.stickers = stickers;
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    public void setStickerSize(StickerSize size) {
        this.size = size;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The layout's root must be an ImageView, since both this cast and the cast in binding
        // rely on it.
        ImageView view = (ImageView)inflater.inflate(R.layout.fenravio_picker_sticker_image, viewGroup, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, final int position) {
        final Sticker sticker = stickers.get(position);
        FenravioImageLoader.get().load(sticker, size, (ImageView)holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The selection is reported before the server call, so it reaches the callback
                    // whatever the recent update returns.
                    callback.onStickerSelected(sticker, origin);
                }
                Callback<List<Sticker>> addRecentCallback = new Callback<List<Sticker>>() {
                    @Override
                    public void success(List<Sticker> result) {
                        // The server's updated recent list replaces the pager's list, which calls
                        // notifyDataSetChanged. setPicker must have been called before this runs.
                        // Pack detail grids have no picker, and a null list (nothing cached)
                        // would drop the recent page.
                        if (pickerView != null && pickerView.adapter != null && result != null) {
                            pickerView.adapter.setRecent(result);
                        }
                    }

                    @Override
                    public void failure(RuntimeException error) {
                    }
                };
                // Runs on every click, including clicks on the recent page itself.
                FenravioApi.get().addStickerToRecent(sticker, addRecentCallback);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setPicker(PickerView pickerView) {
        this.pickerView = pickerView;
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only the ImageView root, so no child lookups are needed.
         */
        public StickerHolder(ImageView view) {
            super(view);
        }
    }
}
