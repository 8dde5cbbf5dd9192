/*
 * Base fragment for swiping through an album's photos. Annotated fields are filled by a subclass
 * with the application, the views and the launch arguments, and the plain fields hold paging,
 * loading and action bar state. Most data source and ViewPager callbacks are empty at this level:
 * only onPageScrollStateChanged records the scroll state, and onPause shows the host activity's
 * action bar again.
 */
package com.calvifen.community.controller.album;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.adapter.PhotoPagerAdapter;
import com.calvifen.community.controller.album.listener.OnPhotoSwipeListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.SmartInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_photo_swipe)
public class PhotoSwipeFragment extends Fragment implements ModelPhpReceptionListener<List<Photo>>, ViewPager.OnPageChangeListener {

    @App
    protected AufApplication application;

    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @ViewById(R.id.viewPager)
    protected ViewPager viewPager;

    /**
     * Argument keys "album_key" and "position_start_key" are the same strings that
     * PhotoSwipeActivity_ uses for its intent extras.
     */
    @FragmentArg("album_key")
    protected Album album;

    /**
     * Initializer values stay in effect when the argument bundle lacks the key.
     */
    @FragmentArg
    protected boolean isMyAlbum = false;

    @FragmentArg
    protected boolean startedFromDeepLink = false;

    @FragmentArg("position_start_key")
    protected int currentPosition;

    @ViewById(R.id.share_button)
    protected ImageButton shareButton;

    @ViewById(R.id.counter)
    protected TextView counterTextView;

    private PhotoPagerAdapter adapter;

    protected ArrayList<Photo> photoList;

    private boolean isLoading = false;

    private boolean actionBarIsVisisble = true;

    private int counterPosition;

    private int nbPhotos = 0;

    protected SmartInfo smartInfo;

    protected int scrollState;

    protected int initPosition;

    private int currentAdapterPosition;

    private boolean firstLoad = true;

    protected OnPhotoSwipeListener onPhotoSwipeListener;

    @Override
    public void onPause() {
        super.onPause();
        // Both checks are needed: the fragment may no longer be attached, or the host may have no
        // action bar. Leaving the fragment always shows the action bar again.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().show();
        }
    }

    /**
     * Empty hook taking the index at which retrieval should start.
     */
    protected void startRetrievePhoto(int startIndex) {
    }

    @Override
    public void onReceptionCompleted(List<Photo> receivedObject, DataSource dataSource) {
    }

    @Override
    @UiThread
    public void onReceptionFailed(String error, DataSource dataSource) {
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        //Do Nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Keeps the last ViewPager scroll state constant (idle, dragging or settling) for other
        // code to check.
        scrollState = state;
    }

}
