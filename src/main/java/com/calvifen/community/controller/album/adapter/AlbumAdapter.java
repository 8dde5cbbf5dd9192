/*
 * Feeds a RecyclerView with album cells, optionally followed by a single loading cell at the end.
 * Callers push pages through addAlbums, which either appends new albums or, when overriding,
 * reorders the existing list to match the fresh page. They show or hide the trailing spinner with
 * setShouldDisplayLoadingCell. The item count and the view type both read that flag, and binding
 * maps a position straight to items, so the loading cell sits at the last position and carries no
 * data. Taps report the album and isMyAlbum to a weakly held selection listener, and long presses
 * are handled only when isMyAlbum is set.
 */
package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.listener.AlbumLongClickListener;
import com.calvifen.community.controller.album.listener.AlbumSelectionListener;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.model.entity.Album;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AlbumAdapter extends SmartRecyclerAdapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * View type ids returned by getSmartItemViewType and switched on in smartOnCreateViewHolder to
     * choose which layout to inflate.
     */
    private static final int VIEW_TYPE_ALBUM = 0;
    private static final int VIEW_TYPE_LOADING_CELL = 1;

    private static final int
            LAYOUT_RES_ID = R.layout.adapter_album_item,
            LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;

    /**
     * Albums in display order; an album cell at position n reads items.get(n), so the loading cell
     * must stay after all of them.
     */
    private ArrayList<Album> items;
    /**
     * Both listeners are held weakly, so a listener kept alive by nothing else may be collected;
     * every use checks get() for null.
     */
    private WeakReference<AlbumSelectionListener> albumSelectionListenerRef;
    private WeakReference<AlbumLongClickListener> albumLongClickListener;

    private Context context;
    /**
     * When true, one extra position past the albums is reported for the spinner cell.
     */
    private boolean shouldDisplayLoadingCell = false;

    /**
     * Fixed for the adapter's lifetime; it is passed along with each selection and decides whether
     * long presses are handled at all.
     */
    private boolean isMyAlbum;

    public AlbumAdapter(@NonNull Context context, boolean isMyAlbum, @NonNull SmartActivityBase smartActivityBase, @Nullable AlbumSelectionListener albumSelectionListener, @Nullable AlbumLongClickListener albumLongClickListener) {
        super(context, smartActivityBase);
        this.context = context;
        this.isMyAlbum = isMyAlbum;
        this.albumSelectionListenerRef = new WeakReference<AlbumSelectionListener>(albumSelectionListener);
        this.albumLongClickListener = new WeakReference<AlbumLongClickListener>(albumLongClickListener);
        items = new ArrayList<Album>();
    }

    /**
     * Only flips the flag; getSmartItemCount and getSmartItemViewType read it on their next call,
     * and nothing here asks the list to redraw.
     */
    public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
        this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
    }

    public void setAlbumSelectionListener(AlbumSelectionListener albumSelectionListener) {
        this.albumSelectionListenerRef = new WeakReference<AlbumSelectionListener>(albumSelectionListener);
    }

    /**
     * Merges a page into items, matching albums with Album.equals. A page that shares nothing with
     * items is appended. An overlapping page, when overrideContent is set and items is at least as
     * long as the page, has its known albums packed in page order into the tail window that starts
     * at items.size() minus the page size. Unknown albums are inserted right after them. In every
     * other case only albums not yet present are appended.
     */
    public void addAlbums(@NonNull List<Album> albumList, boolean overrideContent) {
        if (Collections.disjoint(albumList, items)) {
            items.addAll(albumList);
        } else {
            if (overrideContent && items.size() >= albumList.size()) {
                LinkedList<Album> albums = new LinkedList<Album>(albumList);
                // Example: items [A,B,C,D] and page [C,E,D] give start 1. C swaps with B, giving
                // [A,C,B,D]. E is set aside. D swaps with B, giving [A,C,D,B]. E is then inserted
                // at 3, giving [A,C,D,E,B].
                int positionToInsert = items.size() - albums.size();
                LinkedList<Album> albumToAddAtEnd = new LinkedList<Album>(); //Albums that were not in old list
                while (!albums.isEmpty()) {
                    Album albumToInsert = albums.pollFirst();
                    int indexOfAlbumToInsert = items.indexOf(albumToInsert); //Index of new album in old list
                    if (indexOfAlbumToInsert >= 0) {
                        if (positionToInsert == indexOfAlbumToInsert) { //Album is already at the correct position
                            // Setting the equal entry stores the page's instance, even though the
                            // position does not change.
                            items.set(positionToInsert, albumToInsert);
                        } else {
                            // The album displaced from the target slot moves to where the inserted
                            // one was, so no entry is lost or duplicated.
                            Album previousAlbum = items.get(positionToInsert);
                            items.set(positionToInsert, albumToInsert);
                            items.set(indexOfAlbumToInsert, previousAlbum); //Swap both
                        }
                        positionToInsert++;
                    } else {
                        albumToAddAtEnd.addLast(albumToInsert);
                    }
                }
                // positionToInsert now points just past the last matched album, so unmatched
                // albums land there rather than at the very end.
                items.addAll(Math.max(0, positionToInsert), albumToAddAtEnd);
            } else { //Remove duplicates
                // This removes the duplicates from the list the caller passed in, changing it in
                // place.
                albumList.removeAll(items);
                items.addAll(albumList);
            }
        }
    }


    /**
     * Only empties the data; the loading flag is left as it was.
     */
    public void clear() {
        items.clear();
    }

    /**
     * A new empty map on each call, so no position is mapped to an ad view.
     */
    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        return new HashMap<Integer, SmartAdViewReference>();
    }

    @Override
    public int getSmartItemCount() {
        return shouldDisplayLoadingCell ? items.size() + 1 : items.size();
    }

    @Override
    public long getSmartItemId(int position) {
        return super.getSmartItemId(position);
    }

    @Override
    public int getSmartItemViewType(int position) {
        // Only the last position reported by getItemCount() is the loading cell, and only while
        // the flag is set; every other position is an album.
        return shouldDisplayLoadingCell && position == getItemCount() - 1 ? VIEW_TYPE_LOADING_CELL : VIEW_TYPE_ALBUM;
    }

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerAction.createSmartForHome(context);
    }

    @Override
    @NonNull
    public AlbumViewHolder smartOnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        AlbumViewHolder holder;
        View view;
        if (viewType == VIEW_TYPE_LOADING_CELL) {
            view = LayoutInflater.from(context).inflate(LAYOUT_LOADING_RES_ID, viewGroup, false);
            holder = new AlbumAdapter.LoadingCellViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(LAYOUT_RES_ID, viewGroup, false);
            holder = new AlbumAdapter.AlbumCellViewHolder(view);
        }
        return holder;
    }

    @Override
    public void smartOnBindViewHolder(AlbumViewHolder albumViewHolder, int position) {
        // Only album holders pass this check, so the spinner cell is left exactly as inflated.
        if (albumViewHolder instanceof AlbumCellViewHolder) {
            final Album album = items.get(position);
            // Picasso refuses an empty path: an album without photos (urlImage "") shows the placeholder.
            String cover = album.getUrlImage() == null || album.getUrlImage().isEmpty() ? null : album.getUrlImage();
            Picasso.with(context)
                    .load(cover)
                    .placeholder(R.drawable.image_chargement)
                    .into(((AlbumCellViewHolder) albumViewHolder).getImageView());
            ((AlbumCellViewHolder) albumViewHolder).getTextView().setText(album.getTitle());

            ((AlbumCellViewHolder) albumViewHolder).getContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is rebuilt on each bind so it captures this position's album; if
                    // the weak reference has been cleared, the tap is ignored.
                    if (albumSelectionListenerRef != null && albumSelectionListenerRef.get() != null) {
                        albumSelectionListenerRef.get().onAlbumSelected(album, isMyAlbum);
                    }
                }
            });
            // Holders are recycled, but isMyAlbum never changes for an adapter, so every album
            // holder of this adapter either gets the long-press handler or never does.
            if (isMyAlbum) {
                ((AlbumCellViewHolder) albumViewHolder).getContainer().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (albumLongClickListener != null && albumLongClickListener.get() != null) {
                            albumLongClickListener.get().onAlbumLongClicked(album);
                        }
                        // Returning true consumes the press even when no listener is attached, so
                        // no ordinary click follows it.
                        return true;
                    }
                });
            }
        }
    }


    /* ********
 * Cellules
 * ********
 * */

    abstract class AlbumViewHolder extends SmartRecyclerAdapter.SmartViewHolder {
        /**
         * Common base for both cell kinds so that one type parameter covers them;
         * smartOnBindViewHolder tells them apart with instanceof.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AlbumCellViewHolder extends AlbumViewHolder {
        private ImageView imageView;
        private TextView textView;
        private View overlay;
        private View container;

        /**
         * Looks the views up once per holder; binding relies on imageView, textView and container
         * being present in the album item layout.
         */
        public AlbumCellViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            overlay = itemView.findViewById(R.id.overlay);
            container = itemView.findViewById(R.id.album_container);
        }

        public View getContainer() {
            return container;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public View getOverlay() {
            return overlay;
        }

        public void setOverlay(View overlay) {
            this.overlay = overlay;
        }
    }

    class LoadingCellViewHolder extends AlbumViewHolder {
        private ProgressBar progressBar;

        /**
         * Holds the loading cell's spinner; the adapter does not touch it after construction.
         */
        public LoadingCellViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
