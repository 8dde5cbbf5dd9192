/*
 * Full-screen photo viewer that pages through an album's photos in a ViewPager, loading them in
 * pages, and lets the user share the current photo, report it, or open the album grid. resetView
 * runs after view injection: it parses any deep link first, which can replace the album and set a
 * target photo, then starts loadContent and attaches the adapter and page listeners. loadContent
 * runs in the background and chooses the page to request from linkInfo and initPosition. Replies
 * come back through onLinkInfoReady, which stores or merges paging data, and onReceptionCompleted,
 * which appends only unseen photos and makes any pending jump. The fields photoList, linkInfo,
 * isLoading, nbPhotos and counterPosition are shared by the scroll listener, the loaders and the
 * counter, and tapping a photo toggles the animated top bar and the captions near the current
 * page.
 */
package com.calvifen.community.controller.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.common.appirater.Appirater;
import com.calvifen.common.appirater.BuildEnum;
import com.calvifen.common.smart.listener.OnSmartPageChangeListener;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.PhotoPagerAdapter;
import com.calvifen.community.controller.album.listener.OnPhotoSwipeListener;
import com.calvifen.community.controller.album.listener.OnPhotoTapListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.AlbumDataManager;
import com.calvifen.community.model.datamanager.PhotoDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.AlbumWS;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * - Show a photo in the complete size
 * - On swipe (gauche ou droite) the image change
 * - On click share button show a Intent to shared or deeplink on an photo
 * - On click Grid button return to the album activity
 */
@SuppressLint("Registered")
@EActivity (R.layout.activity_photo_swipe)
public class PhotoSwipeActivity
        extends AufActivity
        implements OnPhotoSwipeListener, ModelPhpReceptionListener<List<Photo>>, OnPhotoTapListener {

    // Page size for ordinary paged requests; half of it also pads the single large request made
    // when a start index or deep-linked photo is pending.
    private static final int ITEMS_PER_PAGE = 20;
    // Task id given to the delayed background task in scheduleHideActionBar.
    private static final String THREAD_HIDE_ACTION_BAR_ID = "hideActionBarThread";

    @App
    protected AufApplication application;
    @StringRes(R.string.deeplink_param_photoid)
    protected String deeplinkParamPhotoId;
    @StringRes(R.string.deeplink_param_albumid)
    protected String deeplinkParamAlbumId;
    @StringRes(R.string.deeplink_photo)
    protected String deeplinkPhoto;
    // Album being shown; onReceiveDeeplink can replace it with an id-only Album, and loadContent
    // can replace it with the album fetched from AlbumDataManager.
    @Extra(value = "album_key")
    protected Album album;
    // Zero-based index of the photo to open first; resetView copies it into initPosition,
    // onReceptionCompleted rewrites it after a jump, and scheduleHideActionBar reads it.
    @Extra(value = "position_start_key")
    protected int currentPosition;
    // Pending jump target: a negative value means the last photo, a positive value means that
    // index, and 0 means no jump is left; onReceptionCompleted sets it back to 0 after its first
    // jump.
    protected int initPosition;

    // Passed on unchanged to AlbumContentActivity when the grid button is pressed.
    @Extra
    protected boolean isMyAlbum = false;
    // Set by a photo deep link; it makes the back button open the app's root deep link instead of
    // returning to the previous screen.
    protected boolean startedFromDeepLink = false;
    // The photo a deep link asks for, shown once its page has arrived; 0 when there is none
    protected long deeplinkPhotoId = 0;

    @ViewById (R.id.action_bar_photo)
    protected View actionBar;
    @ViewById (R.id.viewPager)
    protected ViewPager viewPager;
    @ViewById (R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewById (R.id.counter)
    protected TextView counterTextView;
    @ViewById (R.id.share_button)
    protected ImageButton shareButton;
    @ViewById (R.id.grid_button)
    protected ImageButton gridButton;

    // Photos in pager order, so viewPager.getCurrentItem() indexes straight into it; resetView
    // creates it, so it is null before then.
    protected ArrayList<Photo> photoList;
    // One-based number shown in the counter, i.e. the pager position plus one.
    private int counterPosition;
    // True while a next-page request started by the scroll listener is outstanding; completion or
    // failure clears it, so the same page is not asked for twice.
    private boolean isLoading = false;
    // Changes only when a show or hide animation ends, so a tap during the 420 ms animation still
    // sees the old value.
    private boolean actionBarIsVisisble = true;
    private PhotoPagerAdapter adapter;
    // Total used by the counter: the larger of the album's photo count and the photos loaded. It
    // stays 0 until the first page arrives, and then the counter shows the number alone.
    private int nbPhotos = 0;
    // Paging links from the replies; null until the first onLinkInfoReady, which sends loadContent
    // into its first-request branch.
    private LinkInfo linkInfo;

    // Scroll listener that keeps the counter current and asks for more photos when the user nears
    // either loaded end.
    private OnSmartPageChangeListener viewPagerLister = new OnSmartPageChangeListener(adapter) {
        @Override
        public void onSmartPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            counterPosition = position + 1;
            updateCounter();

            // Next-page prefetch: the user is within three photos of the loaded end, the album
            // holds more than is loaded, no request is outstanding, and the server gave a next
            // URL. With 20 loaded of 55, reaching counter 17 (position 16) requests the next page.
            if (counterPosition >= photoList.size() - 3 && nbPhotos > photoList.size() && !isLoading
                    && linkInfo != null && linkInfo.getNextUrl() != null) {
                PhotoDataManager.getPhotoList(application, album, "", linkInfo.getNextPage(), ITEMS_PER_PAGE,
                        PhotoSwipeActivity.this);
                // Set after the request so that later scroll events during the same swipe do not
                // request it again.
                isLoading = true;
            }
        }

        @Override
        public void onSmartPageSelected(int position) {
            // On the first three pages a previous page is loaded (atEnd false). On the last three,
            // for example positions 17 to 19 of 20, the next page is loaded.
            if (position <= 2) {
                loadContent(false);
                GoogleAnalyticsHelper.sendEvent(application, "photo_action", "previous_photo", "photo");
            }
            else if (position >= adapter.getSmartCount() - 3) {
                loadContent(true);
                GoogleAnalyticsHelper.sendEvent(application, "photo_action", "next_photo", "photo");
            }
            // Reapplied after each page change because the non-sticky immersive flags are cleared
            // once the user brings the system bars back.
            enableImmersiveMode();
        }

        @Override
        public void onSmartPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Hide the loading UI if you already get items
        progressBar.setVisibility(photoList != null && photoList.size() > 0 ? View.GONE : View.VISIBLE);
        // Counts this screen's opening toward the rating prompt, with the Play Store as the
        // target.
        Appirater.checkAppirater(this, "appirater_slideshow_oppened", BuildEnum.PLAY_STORE);
        // Sends the album category as custom dimension 4, formatted as name followed by the id in
        // brackets, e.g. "Name(12)".
        if (album != null && album.getCategory() != null) {
            GoogleAnalyticsHelper.sendCustomDimension(application, album.getCategory().getName() + "(" + album
                    .getCategory().getCategoryId() + ")", 4);
        }
        // The platform action bar is hidden because this screen draws its own bar view, actionBar.
        if(getActionBar() != null){
            getActionBar().hide();
        }

        setSmartReady(true);
        enableImmersiveMode();
    }

    // The deep link is parsed before loading so that an album or photo id taken from the link is
    // already set when loadContent reads album and deeplinkPhotoId.
    @AfterViews
    @Override
    protected void resetView() {
        HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }

        if (viewPager != null) {
            // The start index is kept in initPosition so onReceptionCompleted knows where to jump
            // once photos arrive.
            initPosition = currentPosition;
            // Init
            loadContent(true);
            photoList = new ArrayList<Photo>();
            adapter = new PhotoPagerAdapter(getApplicationContext(), getSupportFragmentManager(), this);

            viewPager.setAdapter(adapter);
            // This first listener only records the analytics screen on each page selection;
            // viewPagerLister, added below, handles counting and loading.
            viewPager.addOnPageChangeListener(new OnSmartPageChangeListener(adapter) {
                @Override
                public void onSmartPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onSmartPageSelected(int position) {
                    PhotoSwipeActivity.this.setGoogleAnalyticsScreen("photo");
                    loadGoogleAnalytics();
                }

                @Override
                public void onSmartPageScrollStateChanged(int state) {
                }
            });
            // The counter shows the start photo before any data arrives; with nbPhotos still 0, a
            // start index of 4 displays "5".
            counterPosition = currentPosition + 1;
            updateCounter();
            viewPager.addOnPageChangeListener(viewPagerLister);
        }

        enableImmersiveMode();
        setSmartReady(true);
    }

    // Runs in the background and takes one of three paths: with no album it shows an error, with
    // an album id but no photo count it fetches the album and then calls itself again, and
    // otherwise it requests a page of photos. Once linkInfo exists, atEnd chooses between the next
    // page and the previous one.
    @Background
    protected void loadContent(boolean atEnd) {
        if (album == null) {
            setGridButtonEnabled(false);
            Log.e("AUFCOM", "Impossible to load any data without an album object");
            AufAppMsg.showDefaultErrorText(getApplicationContext(), viewPager);

        }
        else if (album.getAlbumId() > 0 && album.getNbPhotos() <= 0) {
            // An album built from a deep link has only an id and a count of 0, so the grid stays
            // disabled until the full album is fetched.
            setGridButtonEnabled(false);
            AlbumDataManager.getAlbum(getApplicationContext(), album.getAlbumId(), new ModelPhpReceptionListener<Album>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {

                }

                @Override
                public void onReceptionCompleted(Album receivedObject, DataSource dataSource) {
                    // If the album comes back null, the recursive loadContent call below takes the
                    // no-album branch and shows the error.
                    PhotoSwipeActivity.this.album = receivedObject;
                    if (receivedObject != null && receivedObject.getNbPhotos() <= 0) {
                        AufAppMsg.showDefaultErrorText(getApplicationContext(), viewPager);
                        return;
                    }
                    // Retries with the same direction; the album now has a positive count, so the
                    // call reaches the paged-request branch.
                    loadContent(atEnd);
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    Log.e("AUFCOM", "Impossible to retrieve the album. Impossible to show image in the view pager");
                    AufAppMsg.showDefaultErrorText(getApplicationContext(), viewPager);
                }
            });
        }
        else {
            setGridButtonEnabled(true);
            // The first request depends on initPosition: negative means start at the last photo,
            // positive or a deep-linked photo means load everything up to it, and otherwise the
            // first ordinary page is loaded.
            if (linkInfo == null) {
                // Get the last page
                if (initPosition < 0) {
                    // For the last photo, page 1 is requested with the album count plus 10 as its
                    // size, and the reply is handled by this listener instead of the activity.
                    PhotoDataManager.getPhotoList(getApplicationContext(), album, "", 1, album.getNbPhotos() + 10,
                            new ModelPhpReceptionListener<List<Photo>>() {
                                @Override
                                public void onLinkInfoReady(LinkInfo linkInfo) {
                                    // Paging data is stored or merged first; if the server still
                                    // reports a next page, the last ordinary page is also
                                    // requested and goes to the activity's own callbacks.
                                    PhotoSwipeActivity.this.onLinkInfoReady(linkInfo);
                                    if (linkInfo.getNextUrl() != null) {
                                        PhotoDataManager.getPhotoList(getApplicationContext(), album, "", linkInfo.getLastPage(), ITEMS_PER_PAGE, PhotoSwipeActivity.this);
                                    }
                                }

                                @Override
                                public void onReceptionCompleted(List<Photo> receivedObject, DataSource dataSource) {
                                    // A reply is accepted only if it holds at least the album
                                    // count minus 10 photos; for a 55-photo album that means 45 or
                                    // more, and smaller replies are dropped.
                                    if (receivedObject != null && receivedObject.size() >= album.getNbPhotos() - 10) {
                                        PhotoSwipeActivity.this.onReceptionCompleted(receivedObject, dataSource);
                                    }
                                }

                                @Override
                                public void onReceptionFailed(String error, DataSource dataSource) {
                                    PhotoSwipeActivity.this.onReceptionFailed(error, dataSource);
                                }
                            });

                }
                else if (initPosition > 0 || deeplinkPhotoId > 0) {
                    // A positive start index, or a deep-linked photo, needs every photo up to it
                    // in the list before setCurrentItem can reach it. The page size is the album
                    // size plus ITEMS_PER_PAGE / 2 (55 photos gives 65).
                    PhotoDataManager.getPhotoList(getApplicationContext(), album, "", 1, album.getNbPhotos() + ITEMS_PER_PAGE / 2, this);
                } else {
                    // Default start at the first photo: page 1 with 20 items.
                    PhotoDataManager.getPhotoList(getApplicationContext(), album, "", 1, ITEMS_PER_PAGE, this);
                }

            }
            else if (atEnd && linkInfo.getNextUrl() != null) {
                // Scrolling forward with a next URL loads the following page at the default size.
                PhotoDataManager.getPhotoList(getApplicationContext(), album, "", linkInfo.getNextPage(), ITEMS_PER_PAGE, this);
            }
            else if (linkInfo.getPreviousUrl() != null) {
                // Reached both when scrolling backward and when atEnd is true but no next URL
                // exists. A previous page that repeats photos is harmless, because
                // onReceptionCompleted drops duplicates.
                PhotoDataManager.getPhotoList(getApplicationContext(), album, "", linkInfo.getPreviousPage(), ITEMS_PER_PAGE, this);
            }
        }
    }

    // Marked for the UI thread because the background loadContent calls it.
    @UiThread
    protected void setGridButtonEnabled(boolean enabled) {
        gridButton.setEnabled(enabled);
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> deeplinkParams) {
        super.onReceiveDeeplink(deeplinkParams);
        // A missing host becomes "", which matches no deep-link host, so such links change nothing
        // here.
        if (deeplinkParams != null && deeplinkParams.size() != 0) {
            String host = deeplinkParams.containsKey("host") ?
                    (String) deeplinkParams.get("host") : "";

            // A photo deep link swaps the album extra for an empty Album and marks the start,
            // which changes the back button. A link whose ids are not numeric is ignored.
            if (host.equals(deeplinkPhoto)) {
                // Without an album id parameter the link is ignored and the album extra stays as
                // it was.
                if (deeplinkParams.containsKey(deeplinkParamAlbumId)) {
                    try {
                        Long albumID = Long.parseLong((String) deeplinkParams.get(deeplinkParamAlbumId));
                        // The photo id is optional; 0 means no target, and onReceptionCompleted
                        // then skips its search loop.
                        Long photoId = 0L;
                        if (deeplinkParams.containsKey(deeplinkParamPhotoId)) {
                            photoId = Long.parseLong((String) deeplinkParams.get(deeplinkParamPhotoId));
                        }
                        album = new Album();
                        album.setAlbumId(albumID);
                        deeplinkPhotoId = photoId;
                        startedFromDeepLink = true;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    // API 19 and later add SYSTEM_UI_FLAG_IMMERSIVE, so touches on content do not bring the bars
    // back. On 16 to 18 the bars return on the first touch, and below 16 no flags are set.
    protected void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
        else if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    @Click (R.id.back_button)
    public void onBackButtonClicked() {
        // A normal start simply goes back, while a deep-link start opens the app's root deep link
        // so the user lands inside the app.
        if (!startedFromDeepLink) {
            onBackPressed();
        }
        else {
            // The URI is only the country's deep-link scheme followed by "://". NEW_TASK with
            // CLEAR_TOP starts it as a fresh task, and this activity then finishes.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(CountryHelper.getInstance().getCurrentCountry(application)
                            .getDeeplinkBaseResId()) + "://"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            startedFromDeepLink = false;
            finish();
        }
    }

    @Click (R.id.share_button)
    public void shareImage(View clickedView) {
        // Nothing happens until at least one photo is loaded; the current pager index selects the
        // photo.
        if (photoList != null && !photoList.isEmpty()) {
            // startSharing runs in the background, so the button is re-enabled as soon as that
            // task is queued.
            shareButton.setEnabled(false);
            GoogleAnalyticsHelper.sendEvent(application, "photo_action", "share_photo", "photo");
            final Photo photo = photoList.get(viewPager.getCurrentItem());
            if (photo != null) {

                String imageUrl = photo.getUrlComplete();
                // The bitmap is taken from imageOrigin when it is present and from urlImage
                // otherwise, while the shared text is always the complete URL.
                if (photo.getImageOrigin() != null && !photo.getImageOrigin().isEmpty()) {
                    startSharing(imageUrl, photo.getImageOrigin());
                }
                else {
                    startSharing(imageUrl, photo.getUrlImage());
                }
                shareButton.setEnabled(true);
            }
        }
    }
    @Background
    protected void startSharing(String imageWebUrl,String imageUrl){

        // Runs in the background because loadImageSync blocks until the image has downloaded.
        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        shareImageIntent.setType("image/*");
        shareImageIntent.putExtra(Intent.EXTRA_TEXT, imageWebUrl);

        try {
            Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
            // The bitmap is saved to MediaStore to obtain a content URI for EXTRA_STREAM. If any
            // step throws, the chooser still opens with only the text.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "", null);
            Uri screenshotUri = Uri.parse(path);

            shareImageIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        startActivity(Intent.createChooser(shareImageIntent, (getString(R.string.partager_via))));

    }

    @Click (R.id.grid_button)
    public void showGridViewClicked() {
        // Opens the grid with the current album, which may be the one fetched after a deep link.
        AlbumContentActivity_.intent(this).album(album).isMyAlbum(isMyAlbum).start();
    }

    @Click (R.id.alert_button)
    public void alertImage(View clickedView) {
        // Reporting needs a loaded photo and a logged-in user; without a user, a message with a
        // login action is shown instead of the confirm dialog.
        if (photoList != null && !photoList.isEmpty()) {
            final Photo photo = photoList.get(viewPager.getCurrentItem());

            if (photo != null) {
                GoogleAnalyticsHelper.sendEvent(application, "photo_action", "alert_photo", "photo");
                // Create alert dialog. You have to set the user Id, the photo ID et the album ID to the service.
                // You can only do a alert if you are connected
                User user = LoginHelper.getUserStoredInfos(getApplicationContext());
                if (user == null) {
                    AufAppMsg.showActionText(getApplicationContext(), clickedView,
                            getString(R.string.alert_photo_connextion),
                            getString(R.string.se_connecter), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoginHelper.showLoginPopup(PhotoSwipeActivity.this, true);
                                }
                            }
                    );
                }
                else {
                    // Confirmation dialog whose positive button sends the report through
                    // alertPhoto and whose negative button only dismisses it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(View.inflate(getApplicationContext(), R.layout.dialog_alert_confirm, null));
                    builder.setPositiveButton(getString(R.string.oui_maj), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertPhoto(photo);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.non_maj), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }
        else {
            Log.e("AUFCOM", "Imposible to alert image because the photolist doesn't exist or is empty");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so it has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return null;
    }

    // The login is checked again when the report is sent. On success an info message appears; on
    // failure the server's error text is shown, or the default error when there is none.
    @UiThread
    protected void alertPhoto(Photo photo) {
        final User user = LoginHelper.getUserStoredInfos(getApplicationContext());
        if (user == null) {
            AufAppMsg.showActionText(getApplicationContext(), viewPager, getString(R.string.alert_message_connextion),
                    getString(R.string.se_connecter), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginHelper.showLoginPopup(PhotoSwipeActivity.this, true);
                        }
                    }
            );
        }
        else {
            AlbumWS.alertPhoto(application, user, album, photo, new ModelPhpReceptionListener<Void>() {

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                }

                @Override
                public void onReceptionCompleted(Void receivedObject, DataSource dataSource) {
                    AufAppMsg.showInfoText(getApplicationContext(), viewPager, getString(R.string.alert_message_succes));
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    if (error != null) {
                        AufAppMsg.showErrorText(getApplicationContext(), viewPager, error);
                    }
                    else {
                        AufAppMsg.showDefaultErrorText(getApplicationContext(), viewPager);
                    }
                }
            });
        }
    }

    @Override
    public void onPhotoSwipe(int position) {

    }

    // The first reply's paging data is kept as is, and later ones are merged into it, so next and
    // previous links cover every page loaded so far.
    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        if (this.linkInfo == null) {
            this.linkInfo = linkInfo;
        }
        else {
            this.linkInfo.merge(linkInfo);
        }
    }

    // Runs on the UI thread, appends the new photos to both photoList and the adapter, then makes
    // at most one pending jump and the deep-link jump before refreshing the counter and spinner.
    @Override
    @UiThread
    public void onReceptionCompleted(List<Photo> receivedObject, DataSource dataSource) {

        // A page can arrive more than once (from the database then the web, or asked for again),
        // so only the photos not in the list yet are appended.
        List<Photo> newPhotos = new ArrayList<Photo>(receivedObject);
        // removeAll relies on Photo.equals to find photos that are already shown.
        newPhotos.removeAll(photoList);
        photoList.addAll(newPhotos);
        adapter.addPhoto(newPhotos);
        // Cleared here so the scroll listener may request the next page again.
        isLoading = false;
        adapter.notifyDataSetChanged();
        if (initPosition < 0) {
            // Asking for the adapter count, one past the last index, lands on the last page
            // because ViewPager clamps the index; currentPosition is set to the album count minus
            // 1 to match.
            viewPager.setCurrentItem(adapter.getSmartCount(), false);
            currentPosition = album.getNbPhotos() - 1;
            initPosition = 0;
        }
        else if (initPosition > 0) {
            // Jumps without animation to the requested start index; with 55 photos loaded and
            // initPosition 12, the pager opens on the 13th photo.
            viewPager.setCurrentItem(initPosition, false);
            currentPosition = initPosition;
            initPosition = 0;
        }
        // A deep-linked photo is shown once the page that holds it has arrived.
        for (int i = 0; deeplinkPhotoId > 0 && i < photoList.size(); i++) {
            // After a match deeplinkPhotoId becomes 0, which ends the loop on its next check, and
            // later pages are not searched again.
            if (photoList.get(i).getPhotoId() == deeplinkPhotoId) {
                viewPager.setCurrentItem(i, false);
                currentPosition = i;
                deeplinkPhotoId = 0;
            }
        }
        // Update the current picture number
        nbPhotos = Math.max(album.getNbPhotos(), photoList.size());
        // Shows "position/total" now that nbPhotos is known; for example 5/55.
        updateCounter();

        // The spinner stays visible until at least one photo has been loaded.
        progressBar.setVisibility(photoList != null && photoList.size() > 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        // Clearing isLoading lets the next scroll event retry the request.
        AufAppMsg.showDefaultErrorText(getApplicationContext(), viewPager);
        isLoading = false;
    }

    // REUSE runs the body straight away when the caller is already on the UI thread, as with
    // photoTap, and posts it otherwise, as with scheduleHideActionBar. The bar slides up by its
    // own height and fades out over 420 ms. Captions are hidden on the current page and its two
    // neighbours; neighbours that do not exist at the edges throw, and the exception is caught and
    // logged.
    @UiThread (propagation = UiThread.Propagation.REUSE)
    protected void hideActionBar(int position) {
        if (actionBarIsVisisble) {
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(actionBar, View.ALPHA, 1.0f, 0.0f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(actionBar, View.Y, actionBar.getY(), -actionBar.getMeasuredHeight());
            animY.setDuration(420);
            animAlpha.setDuration(420);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animAlpha).with(animY);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    actionBarIsVisisble = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorSet.start();
        }

        try {
            // Checks that a fragment exists at this position before its caption is hidden.
            if (adapter != null && adapter.getItem(position) != null) {

                adapter.getSmartItem(position).hideText();
            }
        }
        catch (Exception e) {
            Log.e("AUFCOM", "Error while hiding text", e);
        }
        try {
            adapter.getSmartItem(position + 1).hideText();
        }
        catch (Exception e) {
            Log.d("AUFCOM", "CouldNot hide text on fragment at position: " + (counterPosition + 1));
        }
        try {
            adapter.getSmartItem(position - 1).hideText();
        }
        catch (Exception e) {
            Log.d("AUFCOM", "CouldNot hide text on fragment at position: " + (counterPosition - 1));
        }
        // The caption state is also given to the adapter, not just to the three pages handled
        // above.
        adapter.setTextVisible(false);
    }

    // Mirror of hideActionBar: the bar slides back to y = 0 and fades in over 420 ms, then the
    // captions on the current page and its neighbours are shown.
    @UiThread (propagation = UiThread.Propagation.REUSE)
    protected void showActionBar(int position) {
        if (!actionBarIsVisisble) {
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(actionBar, View.ALPHA, 0.0f, 1f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(actionBar, View.Y, actionBar.getY(), 0);
            animY.setDuration(420);
            animAlpha.setDuration(420);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animAlpha).with(animY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    actionBarIsVisisble = true;

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
        try {
            adapter.getSmartItem(position).showText();
        }
        catch (Exception e) {
            Log.e("AUFCOM", "Error while shoing text");
        }
        try {
            adapter.getSmartItem(position + 1).showText();
        }
        catch (Exception e) {
            Log.d("AUFCOM", "CouldNot show text on fragment at position: " + (position + 1));
        }
        try {
            adapter.getSmartItem(position - 1).showText();
        }
        catch (Exception e) {
            Log.d("AUFCOM", "CouldNot show text on fragment at position: " + (position - 1));
        }
        // Records in the adapter that captions are visible again.
        adapter.setTextVisible(true);
    }

    // Shows only the number while the total is 0, and "n/total" afterwards; nothing is written
    // before the view or the album exists.
    @UiThread (propagation = UiThread.Propagation.REUSE)
    protected void updateCounter() {
        if (counterTextView != null && album != null && counterPosition >= 0) {
            if (nbPhotos == 0) {
                counterTextView.setText("" + counterPosition);
            }
            else {
                counterTextView.setText(counterPosition + "/" + nbPhotos);
            }
        }
    }


    // Each tap toggles the bar and captions according to actionBarIsVisisble, then reapplies
    // immersive mode, which the tap may have cleared.
    @Override
    public void photoTap(int fragmentPosition) {
        if (actionBarIsVisisble) {
            hideActionBar(fragmentPosition);
        }
        else {
            showActionBar(fragmentPosition);
        }
        enableImmersiveMode();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    // Runs 3000 ms after it is called, on a background thread, and hides the bar around
    // currentPosition, the index last set by a jump in onReceptionCompleted.
    @Background (delay = 3000L, id = THREAD_HIDE_ACTION_BAR_ID)
    protected void scheduleHideActionBar() {
        hideActionBar(currentPosition);
    }
}
