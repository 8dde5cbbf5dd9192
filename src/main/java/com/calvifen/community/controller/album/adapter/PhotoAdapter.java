package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.adapter.viewholder.LoadingCellViewHolder;
import com.calvifen.community.controller.album.adapter.viewholder.PhotoCellViewHolder;
import com.calvifen.community.controller.album.adapter.viewholder.PhotoViewHolder;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter class for the list of photos inside an album item of the App.
 * <p/>
 */
public class PhotoAdapter extends SmartRecyclerAdapter<PhotoViewHolder> {

    /**
     * View types returned by getSmartItemViewType; the loading cell only ever occupies the last
     * position.
     */
    private final static int VIEW_TYPE_PHOTO         = 0;
    private final static int VIEW_TYPE_LOADING_CELL  = 1;

    private final static int LAYOUT_RES_ID = R.layout.adapter_photo_item;
    private final static int LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;

    private Context context;
    private ArrayList<Photo> photos;
    private boolean isEditionMode = false;
    private boolean shouldDisplayLoadingCell = false;
    /**
     * Stays null until edition mode is first enabled, and is not cleared when it is disabled. It
     * holds adapter positions in the order they were selected, not photo indexes in list order.
     */
    private ArrayList<Integer> selectedPosition;
    private PhotoAdapterSelectionListener selectionListener;
    private PhotoClickListener photoClickListener;
    private Album album;

    /**
     * Constructor for the PhotoAdapter instances.
     *
     * @param context the context of the calling component.
     * @param album the Album instance containing the photos to display by this instance.
     * @param photoClickListener reference fo the component that should get the click event on the photos of this instance.
     * @param smartActivity reference to the Activity instance that will be used to call API for the ads.
     */
    public PhotoAdapter(Context context, Album album, PhotoClickListener photoClickListener, SmartActivityBase smartActivity){
        super(context,smartActivity);
        this.context = context;
        this.album = album;
        this.photoClickListener = photoClickListener;
        photos = new ArrayList<Photo>();
    }

    public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
        this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
    }

    /**
     * Method called when an item should change its selection status. This method should be called ONLY if the {@link PhotoAdapter#isEditionMode}
     * control variable is set to {@literal true}.
     *
     * @param viewHolder the {@link PhotoCellViewHolder} object to highlight or not.
     * @param position the position inside the list of the item to highlight or not.
     */
    public void toggleSelection(PhotoCellViewHolder viewHolder, int position) {
        // Outside edition mode this is a no-op, which also guards against selectedPosition still
        // being null.
        if(isEditionMode == false || selectedPosition == null){
            // If we are not in edition mode, we should not be here !
            // Or if the variable selectedPosition is null.
            return;
        }

        if(selectedPosition.contains(position)){
            // Boxing to Integer picks remove(Object), so the stored value is removed; remove(int)
            // would instead drop whichever entry sits at that index.
            selectedPosition.remove(Integer.valueOf(position));
            viewHolder.getCheckBox().setChecked(false);

            if(this.selectionListener != null){
                // The listener receives the selection count after this removal.
                this.selectionListener.onDeselectPhoto(position, selectedPosition.size());
            }
        }else{
            selectedPosition.add(Integer.valueOf(position));
            viewHolder.getCheckBox().setChecked(true);

            if(this.selectionListener != null){
                this.selectionListener.onSelectPhoto(position, selectedPosition.size());
            }
        }

        // A full refresh rebinds every cell, so checkboxes are redrawn from selectedPosition and
        // click handlers capture fresh positions.
        notifyDataSetChanged();
    }

    /**
     * Method used to clear all selections status of items in this instance. This method should be called ONLY if the
     * {@link PhotoAdapter#isEditionMode} control variable is set to {@literal true}.
     */
    public void deselectAll(){
        if(selectedPosition != null){
            selectedPosition.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Method used to add photos to the current Adapter object.
     *
     * @param newPhotos the {@link List} of photos to add this this list.
     * @param override the boolean value to set to {@literal true} if all photos matching the new photos in size should be replaced with the
     *                 new photos when they share the same ID.
     */
    public void addPhotos(@NonNull List<Photo> newPhotos, boolean override){
        // Overlap is decided by Photo.equals, so "same photo" means whatever that method compares.
        if(Collections.disjoint(newPhotos, photos)){
            // No intersection between both lists.
            this.photos.addAll(newPhotos);
        }else{
            // With intersection between both lists.
            if(override && photos.size() >= newPhotos.size()){
                // The current list is at least as large as the new one and shares elements with it.
                LinkedList<Photo> clonedQueue = new LinkedList<Photo>(newPhotos);
                // This is the start of the tail window that matching photos are moved into. It is
                // never negative because of the size check above. Example: 5 current photos and 3
                // new ones start at index 2.
                int positionToInsert = photos.size()-clonedQueue.size();
                LinkedList<Photo> queueToInsertAtEnd = new LinkedList<Photo>();

                // Example: current [A,B,C,D,E], new [D,X,E]. D swaps into index 2, giving
                // [A,B,D,C,E]. X is queued. E swaps into index 3, giving [A,B,D,E,C]. X is then
                // inserted at 4, giving [A,B,D,E,X,C].
                while(clonedQueue.isEmpty() == false){
                    Photo photoToInsert = clonedQueue.pollFirst();
                    int indexOfPhotoToInsert = photos.indexOf(photoToInsert);

                    if(indexOfPhotoToInsert >= 0){
                        // The photo does already exist. We should place it then in the first list.
                        if(positionToInsert==indexOfPhotoToInsert){
                            // Even with no move, the stored object is replaced by the incoming
                            // instance.
                            photos.set(positionToInsert, photoToInsert);
                        }else{
                            Photo previousPhoto = photos.get(positionToInsert);
                            photos.set(positionToInsert, photoToInsert);
                            photos.set(indexOfPhotoToInsert, previousPhoto);
                        }

                        // Only matched photos advance the window; unmatched ones wait in
                        // queueToInsertAtEnd.
                        positionToInsert++;
                    }else{
                        // We should add this at the end of the now full array.
                        queueToInsertAtEnd.addLast(photoToInsert);
                    }
                }

                // Then simply adding all elements to add at the end of our stack.
                photos.addAll(Math.max(0, positionToInsert), queueToInsertAtEnd);
            }else{
                // Simply removing elements in new Photos list that could appear in this instance.
                newPhotos.removeAll(photos);
                // The caller's list was modified by removeAll above. Overlapping photos keep their
                // current position and instance; only the rest are appended.
                photos.addAll(newPhotos);
            }
        }
    }

    /**
     * Neither remove nor clear notifies the adapter or adjusts selected positions; the caller has
     * to refresh.
     */
    public void remove(Photo photo) {
        photos.remove(photo);
    }

    public void clear(){
        photos.clear();
    }

    /**
     * Method used to enable or disable the edition mode.
     *
     * @param enableOrDisable {@literal true} if the mode should be enabled (and thus ready for edition),
     *                        {@literal false} otherwise.
     */
    public void enableEditionMode(boolean enableOrDisable){
        if(enableOrDisable){
            // Enabling always starts from an empty selection, even if edition mode was already on.
            selectedPosition = new ArrayList<Integer>();
        }
        isEditionMode = enableOrDisable;
        notifyDataSetChanged();
    }

    /**
     * Getter for the list of albums actually handled by this instance.
     *
     * @return the list of Albums associated with this instance.
     */
    public ArrayList<Photo> getAlbumList() {
        // Returns the live backing list, so changes made through it affect this adapter.
        return photos;
    }

    public Photo getPhoto(int position) {
        // Out-of-range positions, including the loading cell, yield null instead of throwing.
        if(position < 0 || position >= photos.size()){
            return null;
        }
        return photos.get(position);
    }

    /**
     * Method returning a {@link List} object containing every albums actually selected by the user. If the edition mode is not enabled,
     * return an empty list.
     *
     * @return the list of all selected albums, or an empty list if this instance is not in edition mode.
     */
    public List<Photo> getSelectedPhotos(){
        List<Photo> selectedPhotos;
        if(isEditionMode == false){
            selectedPhotos = new ArrayList<Photo>();
        }else{
            selectedPhotos = new ArrayList<Photo>(selectedPosition.size());

            // Results follow selection order. Positions are used as-is, so they must still be
            // valid indexes into photos.
            for(int position: selectedPosition){
                selectedPhotos.add(photos.get(position));
            }
        }

        return selectedPhotos;
    }

    /**
     * Setter for a selection listener on the element of this instance.
     *
     * @param selectionListener the object that should get the events when an item in the list is selected or unselected.
     */
    public void setSelectionListener(PhotoAdapterSelectionListener selectionListener){
        this.selectionListener = selectionListener;
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        // An empty map means this list carries no inline ad slots.
        return new HashMap<Integer, SmartAdViewReference>();
    }

    @Override
    public int getSmartItemCount() {
        // One extra item is reserved for the loading cell after the photos.
        return shouldDisplayLoadingCell ? photos.size()+1 : photos.size();
    }

    @Override
    public int getSmartItemViewType(int position) {
        // Compared with getItemCount(), so the loading cell is the last item as the full adapter
        // counts it.
        return shouldDisplayLoadingCell && position == getItemCount()-1 ? VIEW_TYPE_LOADING_CELL : VIEW_TYPE_PHOTO;
    }

    @Override
    public SmartInfo getSmartInfo() {
        // Stays null when the context or the album is missing.
        SmartInfo smartInfo = null;

        if(context != null && album != null) {
            smartInfo = SmartAdServerAction.createCommonSmart(context);
            // Example: album id 42 gives "alb=42a;album=42a".
            final String albumTarget = "alb=" + this.album.getAlbumId() + "a;album=" + this.album.getAlbumId()+"a";
            smartInfo.setTarget(albumTarget);
        }

        return smartInfo;
    }

    @NonNull
    @Override
    public PhotoViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder photoViewHolder;

        if(viewType == VIEW_TYPE_LOADING_CELL) {
            View loadinCellView = LayoutInflater.from(context).inflate(LAYOUT_LOADING_RES_ID, parent, false);
            photoViewHolder = new LoadingCellViewHolder(loadinCellView);
        }else{
            View photoCellView = LayoutInflater.from(context).inflate(LAYOUT_RES_ID, parent, false);
            photoViewHolder = new PhotoCellViewHolder(photoCellView);
        }

        return photoViewHolder;
    }

    @Override
    public void smartOnBindViewHolder(final PhotoViewHolder holder, final int position) {
        // Loading cells have nothing to bind.
        if(holder instanceof PhotoCellViewHolder){
            final Photo photo = photos.get(position);

            // Loading photo images, if required
            Picasso.with(context)
                    .load(photo.getImageMainMobile())
                    .placeholder(R.drawable.image_chargement)
                    .into(((PhotoCellViewHolder) holder).getImageView());

            // Setting up the views.
            ((PhotoCellViewHolder) holder).getTextView().setText(photo.getTitle());

            // Setting up click listeners on every items.
            if(isEditionMode){
                ((PhotoCellViewHolder) holder).getCheckBox().setVisibility(View.VISIBLE);
                ((PhotoCellViewHolder) holder).getCheckBox().setChecked(selectedPosition.contains(position));
                ((PhotoCellViewHolder) holder).getRootView().setOnClickListener(new View.OnClickListener() {
                    // The bound position is captured here; the refresh in toggleSelection rebinds
                    // so it stays current.
                    @Override
                    public void onClick(View v) {
                        // Toggling the selection of the clicked item.
                        toggleSelection((PhotoCellViewHolder) holder, position);
                    }
                });
            }else{
                ((PhotoCellViewHolder) holder).getCheckBox().setVisibility(View.INVISIBLE);
                ((PhotoCellViewHolder) holder).getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwarding the click to the photo listener.
                        if(photoClickListener != null){
                            // The listener receives the position with ad slots discounted, not the
                            // raw adapter position.
                            photoClickListener.onPhotoSelected(getPositionWithoutAds(position), photo);
                        }
                    }
                });
            }
        }
    }

    /**
     * Provides callbacks on select a deselect action of items in the {@link PhotoAdapter} instance.
     */
    public interface PhotoAdapterSelectionListener {
        /**
         * selectedSize is the count after the change has been applied.
         */
        void onSelectPhoto(int position, int selectedSize);
        void onDeselectPhoto(int position, int selectedSize);
    }
}
