/*
 * Shows a home-screen grid of six photo tiles plus a native ad banner. Each time the fragment
 * resumes it requests the home photo list with itself as the listener, and onReceptionCompleted
 * then fills the slots in list order. The sixth slot is a blurred "all albums" entry whose title
 * and click handler were already set in resetView. resetView also measures the laid-out view,
 * reports its height to an optional parent listener, and rebuilds the ad references that the ad
 * base class reads through getSmartViewReferences and getSmartInfo. Photo taps go to the host
 * activity when it implements PhotoClickListener.
 */
package com.calvifen.community.controller.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.home.listeners.AlbumHomeFragmentInflaterListener;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.StringHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.helper.view.BitmapHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.PhotoDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.view.home.HomeHeaderPhotoLayout_;
import com.smartadserver.android.library.SASBannerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment to display top/home album
 */
@EFragment(R.layout.fragment_album_home)
public class AlbumHomeFragment extends SmartFragmentV4 implements ModelPhpReceptionListener<List<Photo>> {

    /**
     * Application instance injected by AndroidAnnotations; here it is only used as the target of
     * analytics events.
     */
    @App
    protected AufApplication application;
    @ViewById(R.id.ad_album)
    protected SASBannerView adView;

    /**
     * Radius handed to BitmapHelper.fastblur when blurring the image of the "all albums" tile.
     */
    protected static final int BLUR_DEFAULT_RADIUS = 15;

    /**
     * Maximum title length passed to StringHelper.ellipsize before a tile title is shown.
     */
    protected static final int ALBUM_TITLE_MAX_LENGHT = 140;
    /**
     * Slot views in display order: photo number n of the received list goes into albumResId[n], so
     * at most six photos are ever shown, and the last slot is the "all albums" tile.
     */
    private int[] albumResId = new int[]{
            R.id.album_1,
            R.id.album_2,
            R.id.album_3,
            R.id.album_4,
            R.id.album_5,
            R.id.album_6
    };

    /**
     * Built in resetView and returned by getSmartViewReferences; it stays null until the views
     * have been set up.
     */
    private SmartAdViewReference[] smartViewReferences;
    /**
     * Index of album_6, the last slot; it gets a blurred image and keeps the fixed "all albums"
     * title and click handler from resetView.
     */
    protected static final int POSITION_ALL_ALBUM_VIEW = 5;
    protected static final int POSITION_NATIVE_AD_ALBUM_VIEW = 3;
    /**
     * -1 means not measured yet. Both the posted runnable in resetView and the listener setter
     * check for a positive value, so whichever runs second reports the height: a listener set
     * before measuring is told by the runnable, and one set afterwards is told by the setter.
     */
    private float measuredHeight = -1;
    private AlbumHomeFragmentInflaterListener albumHomeFragmentInflaterListener;
    /**
     * Set in onAttach only when the host context implements PhotoClickListener; while it is null,
     * tapping a photo tile sends the analytics event and nothing else.
     */
    private PhotoClickListener photoClickListener;
    /**
     * Strong reference to the "all albums" image target, since Picasso only holds it weakly.
     */
    private Target allAlbumTarget;

    /**
     * Default constructor
     */
    public AlbumHomeFragment() {
        super();
    }

    @Override
    public void onResume() {
        // The list is requested again on every resume, so the tiles refresh each time the fragment
        // returns to the foreground; the result arrives in onReceptionCompleted or
        // onReceptionFailed.
        super.onResume();

        // Ask for photo list to display photo album
        PhotoDataManager.getHomePHotoList(getContext(), this);
    }

    /**
     * Runs once AndroidAnnotations has bound the views, so adView and the layout's slot views can
     * be looked up here.
     */
    @AfterViews
    public void resetView() {

        // Measure the view once laid out and inform the listener of its height
        if (this.getView() != null) {
            // Posting defers the measurement to the view's message queue, after layout has run, so
            // getMeasuredHeight returns the real size rather than 0 as before the first layout
            // pass.
            this.getView().post(new Runnable() {
                @Override
                public void run() {
                    // The fragment's view can be destroyed before the posted runnable runs, so it
                    // is checked again here.
                    if (getView() != null) {
                        measuredHeight = getView().getMeasuredHeight();
                        if (albumHomeFragmentInflaterListener != null && measuredHeight > 0) {
                            // The measured height is passed for both arguments.
                            albumHomeFragmentInflaterListener.onAlbumHomeFragmentInflated(measuredHeight,
                                    measuredHeight);
                        }
                    }
                }
            });
        }

        // Déclaration de l'album "Tous les albums"
        final HomeHeaderPhotoLayout_ albumHomeView =
                (HomeHeaderPhotoLayout_) this.getView().findViewById(albumResId[POSITION_ALL_ALBUM_VIEW]);
        // The "all albums" tile is set up here, independently of the photo list: it gets its fixed
        // title, opens the album screen on tap and hides its overlay placeholder.
        albumHomeView.setAllAlbumMode();
        albumHomeView.setTitle(this.getString(R.string.tous_les_albums));
        albumHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showAllAlbumClicked();
            }
        });
        albumHomeView.getOverlayPlaceHolder().setVisibility(View.GONE);

        // Reset smart references
        smartViewReferences = new SmartAdViewReference[]{
                new SmartAdViewReference(this.adView, this.getSmartInfo().getFormatNative1())
        };

        // Tell the SmartAdServer util that the view is ready
        this.setSmartReady(false);
        // The flag is cleared just before being set, so it goes from false to true on every call,
        // even when an earlier call had already set it to true.
        this.setSmartReady(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host is kept as the photo click listener only when it implements the interface;
        // otherwise the field is left unchanged.
        if (context instanceof PhotoClickListener) {
            this.photoClickListener = (PhotoClickListener) context;
        }
    }

    /**
     * Method to set the {@link AlbumHomeFragmentInflaterListener Listener} used to
     * inform the parent when the view has been inflated
     *
     */
    public void setAlbumHomeFragmentInflaterListener(final AlbumHomeFragmentInflaterListener albumHomeFragmentInflaterListener) {
        this.albumHomeFragmentInflaterListener = albumHomeFragmentInflaterListener;
        // If the view was already measured, the new listener is told at once, since the posted
        // runnable in resetView has already run.
        if (measuredHeight > 0) {
            albumHomeFragmentInflaterListener.onAlbumHomeFragmentInflated(measuredHeight,
                    measuredHeight);
        }
    }

    /**
     * Method fired when tapping on "All album" View
     */
    protected void showAllAlbumClicked() {
        // Records the tap as a "home_action" analytics event, then starts the album activity
        // through AlbumActivity_'s intent builder.
        GoogleAnalyticsHelper.sendEvent(application, "home_action",
                "all_albums_clicked", "album_popular");
        AlbumActivity_.intent(this)
                .start();
    }

    /* Load data */

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void onReceptionCompleted(final List<Photo> receivedObject,
                                     final DataSource dataSource) {
        // With REUSE propagation the method runs directly when already on the UI thread and is
        // posted there otherwise. The response can arrive after the fragment has lost its view or
        // been detached, and in that case nothing is drawn.
        if (receivedObject != null && this.getView() != null && this.getContext() != null) {
            // Stops at the shorter of the list and the six slots: with 4 photos only slots 0 to 3
            // are filled and the all-albums tile gets no image; with 10 photos, photos 6 to 9 are
            // ignored.
            for (int index = 0; index < receivedObject.size() && index < albumResId.length; index++) {

                // Show photo
                final HomeHeaderPhotoLayout_ photoView = (HomeHeaderPhotoLayout_) this.getView()
                        .findViewById(albumResId[index]);
                final Photo photo = receivedObject.get(index);

                final int currentIndex = index;

                // Blur the image of the "All albums" view
                if (currentIndex == POSITION_ALL_ALBUM_VIEW) {
                    // This slot loads into a Target rather than straight into the ImageView, so
                    // the bitmap can be blurred before it is shown; the Target is stored in
                    // allAlbumTarget.
                    Picasso.with(this.getContext()).load(photo.getImageMainMobile())
                            .placeholder(R.drawable.image_chargement_large)
                            .into(allAlbumTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap,
                                                           final Picasso.LoadedFrom from) {
                                    // The blur and setImageBitmap are posted onto the image view's
                                    // queue instead of running inside the Picasso callback itself.
                                    photoView.getImageView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Blurs with radius 15 using the hosting activity, and
                                            // the blurred copy replaces the placeholder.
                                            final Bitmap bitmapBlured = BitmapHelper.fastblur(getActivity(),
                                                    bitmap, BLUR_DEFAULT_RADIUS);
                                            photoView.getImageView().setImageBitmap(bitmapBlured);
                                        }
                                    });
                                }

                                @Override
                                public void onBitmapFailed(final Drawable errorDrawable) {
                                    // Do nothing
                                }

                                @Override
                                public void onPrepareLoad(final Drawable placeHolderDrawable) {
                                    // Do nothing
                                }
                            });
                } else {
                    // Other slots load straight into their image view, and the placeholder shows
                    // until the image arrives.
                    Picasso.with(this.getContext()).load(photo.getImageMainMobile())
                            .placeholder(R.drawable.image_chargement_large)
                            .into(photoView.getImageView(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    // After a successful load on a Wi-Fi connection, the same URL
                                    // is requested again into the same view; on other connection
                                    // types the first load is kept.
                                    if (NetworkHelper.getConnectionType(getContext())
                                            == ConnectivityManager.TYPE_WIFI) {
                                        Picasso.with(getContext()).load(photo.getImageMainMobile())
                                                .placeholder(R.drawable.image_chargement_large)
                                                .into(photoView.getImageView());
                                    }
                                }

                                @Override
                                public void onError() {
                                    // Do nothing
                                }
                            });
                }

                // Reduce photo title
                final String titleReduced = StringHelper.ellipsize(photo.getTitle(),
                        ALBUM_TITLE_MAX_LENGHT, 0);

                // The all-albums slot skips this, so the title of photo number 5 is never shown
                // and its tile keeps the title and click handler set in resetView.
                if (index != POSITION_ALL_ALBUM_VIEW) {
                    photoView.setTitle(titleReduced);
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            GoogleAnalyticsHelper.sendEvent(application, "home_action",
                                    "album_clicked", "photo");
                            if (photoClickListener != null) {
                                // The photo is passed with -1 as the first argument.
                                photoClickListener.onPhotoSelected(-1, photo);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReceptionFailed(final String failMessage,
                                  final DataSource dataSource) {
        // Shows the default error message; no retry is made here, and the next request happens on
        // the next onResume.
        AufAppMsg.showDefaultErrorText(this.getContext(), this.getView());
    }

    @Override
    public void onLinkInfoReady(final LinkInfo linkInfo) {
        // Do nothing
    }

    /*
     * To implement SmartFragment
     */

    @Override
    public SmartInfo getSmartInfo() {
        // The ad info is fetched from SmartAdServerAction on each call, using the current context;
        // resetView takes its native format for the banner reference.
        return SmartAdServerAction.createSmartForHome(this.getContext());
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // Null until resetView has run.
        return smartViewReferences;
    }
}
