/*
 * Feeds a RecyclerView with category rows, each showing the name, a pluralised album count and up
 * to two thumbnails taken from the category's top albums. addCategories merges pages with the same
 * reordering rules as AlbumAdapter.addAlbums. A tap on a row's container is forwarded to a
 * strongly held CategorySelectionListener. Every row uses one layout, no loading cell or ad
 * position is added, and getSmartInfo returns null.
 */
package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.CategoryListFragment;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CategoryAdapter extends SmartRecyclerAdapter<CategoryAdapter.CategoryViewHolder> {

    private static final int LAYOUT_RES_ID = R.layout.adapter_category_item;

    private ArrayList<Category> items;
    /**
     * Held strongly, unlike AlbumAdapter's weak references, and may be null; the click handler
     * checks it before use.
     */
    private CategoryListFragment.CategorySelectionListener categorySelectionListener;
    private Context context;

    public CategoryAdapter(@NonNull Context context, @NonNull SmartActivityBase smartActivityBase, CategoryListFragment.CategorySelectionListener categorySelectionListener) {
        super(context, smartActivityBase);
        this.context = context;
        this.categorySelectionListener = categorySelectionListener;
        items = new ArrayList<Category>();
    }

    public void setCategorySelectionListener(CategoryListFragment.CategorySelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
    }

    /**
     * Merges a page by Category.equals. A disjoint page is appended. An overlapping page, when
     * overrideContent is set and the page is no longer than items, has its known categories packed
     * in page order into the tail window starting at items.size() minus the page size, with
     * unknown ones inserted right after them. Otherwise only new categories are appended.
     */
    public void addCategories(@NonNull List<Category> categoryList, boolean overrideContent) {
        if (Collections.disjoint(categoryList, items)) {
            items.addAll(categoryList);
        } else {
            if (overrideContent && items.size() >= categoryList.size()) {
                LinkedList<Category> categories = new LinkedList<Category>(categoryList);
                // Example: items [A,B,C] and page [B,X] give start 1. B is already at 1 and is
                // replaced in place. X is set aside and then inserted at 2, giving [A,B,X,C].
                int positionToInsert = items.size() - categories.size();
                LinkedList<Category> categoryToAddAtEnd = new LinkedList<Category>(); //Categories that were not in old list
                while (!categories.isEmpty()) {
                    Category categoryToInsert = categories.pollFirst();
                    int indexOfCategoryToInsert = items.indexOf(categoryToInsert); //Index of new category in old list
                    if (indexOfCategoryToInsert >= 0) {
                        if (positionToInsert == indexOfCategoryToInsert) { //Category is already at the correct position
                            items.set(positionToInsert, categoryToInsert);
                        } else {
                            // The displaced category moves to the old slot of the inserted one, so
                            // every entry stays in the list exactly once.
                            Category previousCategory = items.get(positionToInsert);
                            items.set(positionToInsert, categoryToInsert);
                            items.set(indexOfCategoryToInsert, previousCategory); //Swap both
                        }
                        positionToInsert++;
                    } else {
                        categoryToAddAtEnd.addLast(categoryToInsert);
                    }
                }
                items.addAll(Math.max(0, positionToInsert), categoryToAddAtEnd);
            } else { //Remove duplicates
                // Strips the already-present categories from the caller's own list before
                // appending the rest.
                categoryList.removeAll(items);
                items.addAll(categoryList);
            }
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        return new HashMap<Integer, SmartAdViewReference>();
    }

    @Override
    public int getSmartItemCount() {
        // No extra positions are added, so every position maps directly to an entry in items.
        return items.size();
    }

    @Override
    public SmartInfo getSmartInfo() {
        return null;
    }

    @Override
    @NonNull
    public CategoryViewHolder smartOnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(LAYOUT_RES_ID, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void smartOnBindViewHolder(final CategoryViewHolder categoryViewHolder, int position) {
        final Category category = items.get(position);

        categoryViewHolder.getTitleTextView().setText(category.getName());
        // The count is passed twice: once to choose the quantity form for the current locale and
        // once as the format argument shown in the text.
        categoryViewHolder.getAlbumCountTextView().setText(context.getResources().getQuantityString(R.plurals.nb_albums, category.getNbAlbums(), category.getNbAlbums()));
        // Thumbnails are optional in the layout; when the first image view is absent, neither
        // thumbnail is touched.
        if (categoryViewHolder.getImageView() != null) {
            if (category.getTopAlbums() != null && !category.getTopAlbums().isEmpty()) {
                // Uses the first two elements in the collection's iteration order.
                Iterator<Album> albumIterator = category.getTopAlbums().iterator();
                Album album = albumIterator.next();
                // Visibility is set explicitly on every bind because a recycled holder keeps
                // whatever visibility the previous category gave it.
                categoryViewHolder.getImageView().setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(album.getURLVignette96())
                        .into(categoryViewHolder.getImageView());
                // The second thumbnail is shown only when a second top album exists and the layout
                // has the second view; otherwise it is hidden.
                if (albumIterator.hasNext() && categoryViewHolder.getImageView2() != null) {
                    Album album2 = albumIterator.next();
                    categoryViewHolder.getImageView2().setVisibility(View.VISIBLE);
                    Picasso.with(context)
                            .load(album2.getURLVignette96())
                            .into(categoryViewHolder.getImageView2());
                } else if (categoryViewHolder.getImageView2() != null) {
                    categoryViewHolder.getImageView2().setVisibility(View.GONE);
                }
            } else {
                // With no top albums, both thumbnails are hidden so the row shows no image from an
                // earlier bind.
                categoryViewHolder.imageView.setVisibility(View.GONE);
                if (categoryViewHolder.getImageView2() != null) {
                    categoryViewHolder.getImageView2().setVisibility(View.GONE);
                }
            }
        }
        // Colour and typeface are set on each bind, so every row gets the same styling whichever
        // holder is reused.
        categoryViewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.aufem_text_green));
        categoryViewHolder.titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // The handler is rebuilt per bind to capture this row's category; with a null listener the
        // tap does nothing.
        categoryViewHolder.getCategoryContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySelectionListener != null) {
                    categorySelectionListener.onCategorySelected(category);
                }
            }
        });
    }

    /* ********
 * Cellules
 * ********
 * */

    public class CategoryViewHolder extends SmartRecyclerAdapter.SmartViewHolder {

        private TextView titleTextView;
        private TextView albumCountTextView;

        private ImageView imageView;
        private ImageView imageView2;

        private View categoryContainer;

        /**
         * imageView and imageView2 are null when the layout lacks those ids, which is why binding
         * checks them before use.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.title_textview);
            albumCountTextView = (TextView) itemView.findViewById(R.id.album_count_textview);
            imageView = (ImageView) itemView.findViewById(R.id.album_preview);
            imageView2 = (ImageView) itemView.findViewById(R.id.album_preview2);

            categoryContainer = itemView.findViewById(R.id.category_container);
        }

        public View getCategoryContainer() {
            return categoryContainer;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public TextView getAlbumCountTextView() {
            return albumCountTextView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public ImageView getImageView2() {
            return imageView2;
        }
    }
}
