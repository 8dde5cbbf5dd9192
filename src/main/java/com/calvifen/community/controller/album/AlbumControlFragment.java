/*
 * Drives a three-tab album control bar (index 0 most viewed, 1 categories, 2 my albums) plus a row
 * of my-album action buttons. Each tab click first asks the host, through the AlbumControlListener
 * picked up in onAttach, whether to switch; selectedIndex and the toggle states change only when
 * the host answers true. The categories tab requests a category list from CategoryDataManager,
 * which calls back onReceptionCompleted to fill the RecyclerView adapter; the other two tabs empty
 * that adapter. The initial toggle and button state comes from fragment arguments applied in
 * resetView, and hosts adjust the buttons later through the public show/hide methods.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.adapter.CategoryAdapter;
import com.calvifen.community.controller.album.listener.AlbumControlListener;
import com.calvifen.community.controller.album.listener.OnSearchAlbum;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.CategoryDataManager;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.User;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_control)
public class AlbumControlFragment extends Fragment implements ModelPhpReceptionListener<List<Category>> {

    @App
    protected AufApplication application;
    @ViewById(R.id.most_visited_toggle_button)
    protected ToggleButton mostVisitedToggleButton;
    @ViewById(R.id.category_toggle_button)
    protected ToggleButton categoriesToggleButton;
    @ViewById(R.id.my_album_toggle_button)
    protected ToggleButton myAlbumToggleButton;
    @ViewById(R.id.edit_album_button)
    protected Button editAlbumButton;
    @ViewById(R.id.take_picture_button)
    protected Button takePictureButton;
    @ViewById(R.id.access_gallery_button)
    protected Button accessGalleryButton;
    @ViewById(R.id.delete_photo_button)
    protected Button deletePhotoButton;

    @ViewById(R.id.my_album_control_container)
    protected View myAlbumControlContainer;
    @ViewById(R.id.create_album_button)
    protected Button createAlbumButton;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * Read by resetView and rewritten by accepted tab clicks; a value outside 0 to 2 leaves every
     * toggle unchecked and the my-album container hidden.
     */
    @FragmentArg
    protected int selectedIndex = 0;
    /**
     * These visibility flags are applied only in resetView and only when selectedIndex is 2; later
     * tab switches do not read them again.
     */
    @FragmentArg
    protected boolean isCreateAlbumVisible = false;
    @FragmentArg
    protected boolean isEditAlbumVisible = false;
    @FragmentArg
    protected boolean isTalePictureVisible = false;
    @FragmentArg
    protected boolean isAccessGalleryVisible = false;
    @FragmentArg
    protected boolean isDeletePhotoVisible = false;
    @FragmentArg
    protected String searchString;
    /**
     * Stays null unless the host activity is a SmartActivityBase, in which case cleanAdapter and
     * onReceptionCompleted do nothing.
     */
    private CategoryAdapter adapter;

    /**
     * Each of these listeners is set in onAttach only if the host implements that interface;
     * otherwise it stays null and the matching actions are skipped.
     */
    protected AlbumControlListener albumControlListener;
    protected CategoryListFragment.CategorySelectionListener categorySelectionListener;
    protected OnSearchAlbum onSearchAlbum;


    /**
     * Runs once the views are bound, so every view field is dereferenced here without a null
     * check.
     */
    @AfterViews
    public void resetView() {

        mostVisitedToggleButton.setChecked(selectedIndex == 0);
        categoriesToggleButton.setChecked(selectedIndex == 1);
        myAlbumToggleButton.setChecked(selectedIndex == 2);

        // For tabs 0 and 1 the whole my-album container is hidden, so the per-button flags below
        // do not matter.
        if (selectedIndex == 2){
            showMyAlbumButtonContainer();
            createAlbumButton.setVisibility(isCreateAlbumVisible? View.VISIBLE : View.GONE);
            editAlbumButton.setVisibility(isEditAlbumVisible ? View.VISIBLE : View.GONE);
            takePictureButton.setVisibility(isTalePictureVisible ? View.VISIBLE : View.GONE);
            accessGalleryButton.setVisibility(isAccessGalleryVisible ? View.VISIBLE : View.GONE);
            deletePhotoButton.setVisibility(isDeletePhotoVisible ? View.VISIBLE : View.GONE);
        } else{
            hideMyAlbumButtonContainer();
        }

        if (getActivity() != null && getActivity() instanceof SmartActivityBase){
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The adapter takes categorySelectionListener at this moment; onAttach has already run
            // by the time views exist, so the host's listener, if any, is in place.
            adapter = new CategoryAdapter(getContext(), (SmartActivityBase)getActivity(), categorySelectionListener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AlbumControlListener) {
            this.albumControlListener = (AlbumControlListener)context;
        }
        if (context instanceof CategoryListFragment.CategorySelectionListener){
            this.categorySelectionListener = (CategoryListFragment.CategorySelectionListener)context;
        }
        if (context instanceof OnSearchAlbum){
            this.onSearchAlbum = (OnSearchAlbum)context;
        }
    }

    @Click(R.id.most_visited_toggle_button)
    public void showMostViewedAlbums() {
        // A false answer from the host leaves selectedIndex and the toggle states as they were.
        if(albumControlListener != null
                && albumControlListener.showMostViewedAlbums()) {

            selectedIndex = 0;

            // View fields are null once the view is destroyed, so each toggle is checked before
            // use.
            if(mostVisitedToggleButton != null) {
                mostVisitedToggleButton.setChecked(true);
            }

            if(categoriesToggleButton != null) {
                categoriesToggleButton.setChecked(false);
            }

            if(myAlbumToggleButton != null) {
                myAlbumToggleButton.setChecked(false);
            }
            hideMyAlbumButtonContainer();
            // Empties any category list left over from the categories tab.
            cleanAdapter();
        }
    }

    public void selectCategory(int position){
    }

    @Click(R.id.category_toggle_button)
    public void showCategories() {
        if(albumControlListener != null
                && albumControlListener.showCategories()) {

            selectedIndex = 1;
            if(categoriesToggleButton != null) {
                categoriesToggleButton.setChecked(true);
            }

            if(mostVisitedToggleButton != null) {
                mostVisitedToggleButton.setChecked(false);
            }

            if(myAlbumToggleButton != null) {
                myAlbumToggleButton.setChecked(false);
            }

            hideMyAlbumButtonContainer();

            // The request is asynchronous and this fragment is its listener; results arrive in
            // onReceptionCompleted or onReceptionFailed.
            CategoryDataManager.getCategoryList(getContext(),this);

        }
    }

    /**
     * The my-albums action row is shown only when a logged-in user is stored; the adapter is
     * always emptied.
     */
    @Click(R.id.my_album_toggle_button)
    public void showMyAlbums() {
        // As with the other two tabs, the index is recorded only once the host accepts the
        // switch.
        if(albumControlListener != null
                && albumControlListener.showMyAlbums()) {

            selectedIndex = 2;
            if(myAlbumToggleButton != null) {
                myAlbumToggleButton.setChecked(true);
            }

            if(mostVisitedToggleButton != null) {
                mostVisitedToggleButton.setChecked(false);
            }

            if(categoriesToggleButton != null) {
                categoriesToggleButton.setChecked(false);
            }

            // With no stored user the container keeps whatever state it had, which is hidden when
            // coming from the other tabs.
            User user = LoginHelper.getUserStoredInfos(getActivity());
            if(user != null) {
                showMyAlbumButtonContainer();
            }



            cleanAdapter();

        }
    }

    @Click(R.id.create_album_button)
    protected void showAlbumCreation() {
        // The analytics event is sent even when no host listener is attached.
        GoogleAnalyticsHelper.sendEvent(application, "my_albums_action", "create_album", "album_creation");
        if (albumControlListener != null) {
            albumControlListener.showAlbumCreation();
        }
    }

    @Click(R.id.edit_album_button)
    protected void editAlbumClicked() {
        if(albumControlListener != null) {
            albumControlListener.showAlbumEdition();
        }
    }

    /**
     * Swaps the edit button for the camera and gallery buttons.
     */
    public void showEditionButtons() {
        hideEditAlbumButton();
        showTakePictureButton();
        showAccessGalleryButton();
    }

    @Click(R.id.take_picture_button)
    protected void takePictureClicked() {
        if(albumControlListener != null) {
            albumControlListener.showCamera();
        }
    }

    @Click(R.id.access_gallery_button)
    protected void accessGalleryClicked() {
        if(albumControlListener != null) {
            albumControlListener.showGallery();
        }
    }

    @Click(R.id.delete_photo_button)
    protected void deletePhotoclicked() {
        if(albumControlListener != null) {
            albumControlListener.deletePhoto();
        }
    }

    /**
     * Shows the button and, if hideCreateAlbumButton faded it to alpha 0, makes it opaque again.
     */
    public void setCreateAlbumButton(boolean isVisible) {
        createAlbumButton.setVisibility(View.VISIBLE);
        if(!(createAlbumButton.getAlpha() > 0)) {
            createAlbumButton.setVisibility(View.VISIBLE);
            createAlbumButton.setAlpha(1f);
        }
    }

    /**
     * Acts only when the button is fully opaque; INVISIBLE keeps its layout space, and alpha 0 is
     * what lets the show method later restore it.
     */
    public void hideCreateAlbumButton() {
        if(!(createAlbumButton.getAlpha() < 1f)) {
            createAlbumButton.setVisibility(View.INVISIBLE);
            createAlbumButton.setAlpha(0f);
        }
    }

    public void showEditAlbumButton() {
        editAlbumButton.setVisibility(View.VISIBLE);
        if(!(editAlbumButton.getAlpha() > 0)) {
            editAlbumButton.setVisibility(View.VISIBLE);
            editAlbumButton.setAlpha(1f);
        }
    }

    /**
     * Only visibility changes here, so alpha stays as it was for showEditAlbumButton.
     */
    public void hideEditAlbumButton() {
        editAlbumButton.setVisibility(View.GONE);
    }

    public void showTakePictureButton() {
        takePictureButton.setVisibility(View.VISIBLE);
    }

    public void hideTakePictureButton() {
        takePictureButton.setVisibility(View.GONE);
    }

    public void showAccessGalleryButton() {
        accessGalleryButton.setVisibility(View.VISIBLE);
    }

    public void hideAccessGalleryButton() {
        accessGalleryButton.setVisibility(View.GONE);
    }

    /**
     * A GONE button has its alpha forced to 0 first so the check below always resets it to 1; for
     * example GONE at alpha 0.5 becomes 0, then visible at 1.
     */
    public void showDeletePhotoButton() {

        if(deletePhotoButton.getVisibility() == View.GONE) {
            deletePhotoButton.setAlpha(0f);
        }

        deletePhotoButton.setVisibility(View.VISIBLE);
        if(!(deletePhotoButton.getAlpha() > 0)) {
            deletePhotoButton.setVisibility(View.VISIBLE);
            deletePhotoButton.setAlpha(1f);
        }
    }

    /**
     * Hides only when fully opaque and leaves alpha unchanged.
     */
    public void hideDeletePhotoButton() {
        if(!(deletePhotoButton.getAlpha() < 1f)) {
            deletePhotoButton.setVisibility(View.GONE);
        }
    }

    public void showMyAlbumButtonContainer() {
        myAlbumControlContainer.setVisibility(View.VISIBLE);
        if(!(myAlbumControlContainer.getAlpha() > 0)) {
            myAlbumControlContainer.setVisibility(View.VISIBLE);
            myAlbumControlContainer.setAlpha(1f);
        }
    }

    /**
     * Same pattern as hideCreateAlbumButton: acts only at alpha 1 and leaves alpha 0, which
     * showMyAlbumButtonContainer then restores.
     */
    public void hideMyAlbumButtonContainer() {
        if(!(myAlbumControlContainer.getAlpha() < 1f)) {
            myAlbumControlContainer.setVisibility(View.INVISIBLE);
            myAlbumControlContainer.setAlpha(0f);
        }
    }

    /**
     * With REUSE propagation the clear runs directly when already on the main thread and is posted
     * to it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void cleanAdapter(){
        if (adapter != null){
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Results are dropped when the host is not a SmartActivityBase or the view has been destroyed,
     * since adapter or recyclerView is then null.
     */
    @Override
    public void onReceptionCompleted(List<Category> receivedObject, DataSource dataSource) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        // The second argument is true only for data that came from the web rather than another
        // DataSource.
        adapter.addCategories(receivedObject, dataSource == DataSource.WEB);
        // The change notification is posted to the RecyclerView's queue so it runs on the UI
        // thread after the current pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onReceptionFailed(String message, DataSource dataSource) {
        // Failure is only logged; the list shown stays unchanged.
        Log.e("AUFCOM", "ErrorWhile retrieving category list");
    }

    @Override
    public void onLinkInfoReady(LinkInfo link) {

    }
}
