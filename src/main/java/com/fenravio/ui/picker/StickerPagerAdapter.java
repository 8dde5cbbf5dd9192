/*
 * Pager adapter that lays out recent stickers at position 0, popular stickers at 1 and one page
 * per user pack from 2 onwards. Each setter swaps in a list and notifies the pager. Each page is a
 * new RecyclerView grid whose StickerGridAdapter receives the page's stickers, an origin tag, the
 * picker and the current callback.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.ui.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
    public List<UserPack> packs;
    public List<Sticker> recent;
    public List<Sticker> popular;
    /**
     * Held weakly, so the adapter does not keep the callback alive, and pages built after it is
     * collected get null. setCallback must run before the first page is created.
     */
    private WeakReference<PickerCallback> callbackRef;
    private PickerView pickerView;

    public void setCallback(PickerCallback callback) {
        callbackRef = new WeakReference<PickerCallback>(callback);
    }

    public void setUserPacks(List<UserPack> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    public void setRecent(List<Sticker> recent) {
        this.recent = recent;
        notifyDataSetChanged();
    }

    public void setPopular(List<Sticker> popular) {
        this.popular = popular;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        String packDebugTag;
        List<Sticker> stickers;
        if (position == 0) { //user's recent
            packDebugTag = "recent";
            stickers = recent;
        } else if (position == 1) { // popular
            packDebugTag = "popular";
            stickers = popular;
        } else { //user's pack
            // Skips past the two fixed pages, so page 4 reads packs.get(2).
            position -= 2;//remove position for recent and popular
            Pack pack = packs.get(position).pack;
            packDebugTag = "sticker_pack_" + pack.id;
            stickers = pack.stickers;
        }

        final Context context = collection.getContext();
        RecyclerView recyclerView = new RecyclerView(context);

        // The column count comes from an integer resource.
        int columns = context.getResources().getInteger(R.integer.column_count);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDivider(context));

        StickerGridAdapter adapter = new StickerGridAdapter(packDebugTag, stickers);
        adapter.setPicker(pickerView);
        PickerCallback callback = callbackRef.get();
        adapter.setCallback(callback);
        recyclerView.setAdapter(adapter);

        collection.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The returned view also serves as the page's key object: isViewFromObject matches it by
        // identity and destroyItem removes it.
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // Counts only the lists that are loaded: with recent and popular loaded and three user
        // packs this gives 5, and before any data it is 0.
        return (packs == null? 0 : packs.size())
                + (popular == null? 0 : 1)
                + (recent == null? 0 : 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setPicker(PickerView pickerView) {
        this.pickerView = pickerView;
    }
}
