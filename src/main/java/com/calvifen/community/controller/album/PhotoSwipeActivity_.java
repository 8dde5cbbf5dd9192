/*
 * Subclass of PhotoSwipeActivity that fills its fields from string resources, the application
 * instance and the launch intent's extras, binds views and click handlers once a layout is set,
 * and moves selected overridden methods onto the main thread or a background executor. onCreate
 * installs this instance's notifier around init_ and super.onCreate so that listener registration
 * lands here. It then sets the layout, and every setContentView overload fires the notifier, which
 * calls onViewChanged; that binds views and ends with resetView. IntentBuilder_ writes the same
 * extra keys that injectExtras_ reads back.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Photo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class PhotoSwipeActivity_
    extends PhotoSwipeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys written by IntentBuilder_ and read by injectExtras_; the string literals used
     * there must stay equal to these values or the extras are silently ignored.
     */
    public final static String ALBUM_EXTRA = "album_key";
    public final static String CURRENT_POSITION_EXTRA = "position_start_key";
    public final static String IS_MY_ALBUM_EXTRA = "isMyAlbum";
    /**
     * Notifier owned by this instance: init_ registers this activity on it, and each
     * setContentView overload fires it so view lookups run against the new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current static one and returns the
        // old one, so the registerOnViewChangedListener call inside init_ targets it; restoring
        // the previous notifier afterwards keeps other components' registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the base onCreate already sees injected extras, resource strings
        // and the application, but no views yet, since the layout is set only afterwards.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which fires the notifier, so views, click
        // listeners and resetView are all in place once onCreate returns.
        setContentView(R.layout.activity_photo_swipe);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type than the caller's target only fails with
        // ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deeplinkPhoto = resources_.getString(R.string.deeplink_photo);
        deeplinkParamAlbumId = resources_.getString(R.string.deeplink_param_albumid);
        deeplinkParamPhotoId = resources_.getString(R.string.deeplink_param_photoid);
        application = AufApplication_.getInstance();
        // Extras are injected last, after the resource strings and the application are in place.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after super has installed the layout, so findViewById can find
        // the ids used in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoSwipeActivity_.IntentBuilder_ intent(Context context) {
        return new PhotoSwipeActivity_.IntentBuilder_(context);
    }

    public static PhotoSwipeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PhotoSwipeActivity_.IntentBuilder_(fragment);
    }

    public static PhotoSwipeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PhotoSwipeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout gives null; the null checks below then skip wiring that
        // button, while progressBar and viewPager are stored as they are without any check.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        actionBar = hasViews.internalFindViewById(R.id.action_bar_photo);
        shareButton = ((ImageButton) hasViews.internalFindViewById(R.id.share_button));
        counterTextView = ((TextView) hasViews.internalFindViewById(R.id.counter));
        gridButton = ((ImageButton) hasViews.internalFindViewById(R.id.grid_button));
        // Back and alert buttons are kept only as locals for wiring their listeners; they are not
        // stored in fields.
        View view_back_button = hasViews.internalFindViewById(R.id.back_button);
        View view_alert_button = hasViews.internalFindViewById(R.id.alert_button);
        if ((view_back_button!= null)) {
            view_back_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoSwipeActivity_.this.onBackButtonClicked();
                }

            }
            );
        }
        if ((shareButton!= null)) {
            shareButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoSwipeActivity_.this.shareImage(view);
                }

            }
            );
        }
        if ((gridButton!= null)) {
            gridButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoSwipeActivity_.this.showGridViewClicked();
                }

            }
            );
        }
        if ((view_alert_button!= null)) {
            view_alert_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoSwipeActivity_.this.alertImage(view);
                }

            }
            );
        }
        // Called last, after every field and listener is set, and again each time the content view
        // is replaced.
        resetView();
    }

    private void injectExtras_() {
        // No extras leaves all three fields at their current values. A missing key also keeps the
        // old value, so after setIntent with an intent holding only position_start_key = 3,
        // currentPosition becomes 3 while album and isMyAlbum stay as before.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("album_key")) {
                // A value under this key that is not an Album throws ClassCastException here.
                this.album = ((Album) extras_.getSerializable("album_key"));
            }
            if (extras_.containsKey("position_start_key")) {
                this.currentPosition = extras_.getInt("position_start_key");
            }
            if (extras_.containsKey("isMyAlbum")) {
                this.isMyAlbum = extras_.getBoolean("isMyAlbum");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow a replacement intent.
        injectExtras_();
    }

    @Override
    protected void setGridButtonEnabled(final boolean enabled) {
        // The base call always goes through UiThreadExecutor at delay 0, so it may be invoked from
        // any thread and its UI work runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoSwipeActivity_.super.setGridButtonEnabled(enabled);
            }

        }
        , 0);
    }

    @Override
    protected void alertPhoto(final Photo photo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoSwipeActivity_.super.alertPhoto(photo);
            }

        }
        , 0);
    }

    @Override
    protected void hideActionBar(final int position) {
        // On the main thread the base method runs at once; from any other thread it is posted, so
        // only main-thread callers see the change before this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideActionBar(position);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PhotoSwipeActivity_.super.hideActionBar(position);
                }

            }
            , 0);
        }
    }

    @Override
    protected void showActionBar(final int position) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showActionBar(position);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PhotoSwipeActivity_.super.showActionBar(position);
                }

            }
            , 0);
        }
    }

    @Override
    protected void updateCounter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateCounter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PhotoSwipeActivity_.super.updateCounter();
                }

            }
            , 0);
        }
    }

    @Override
    public void onReceptionCompleted(final List<Photo> receivedObject, final DataSource dataSource) {
        // Whatever thread the reception callback arrives on, the base handler that consumes the
        // photo list runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoSwipeActivity_.super.onReceptionCompleted(receivedObject, dataSource);
            }

        }
        , 0);
    }

    @Override
    protected void loadContent(final boolean atEnd) {
        // The base loading runs on BackgroundExecutor. A throwable is passed to the default
        // uncaught-exception handler, so it is reported in the same way as a crash on a plain
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PhotoSwipeActivity_.super.loadContent(atEnd);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void startSharing(final String imageWebUrl, final String imageUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PhotoSwipeActivity_.super.startSharing(imageWebUrl, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void scheduleHideActionBar() {
        // Task id "hideActionBarThread" with a 3000 ms delay: the base method starts about three
        // seconds after this call, on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("hideActionBarThread", 3000, "") {


            @Override
            public void execute() {
                try {
                    PhotoSwipeActivity_.super.scheduleHideActionBar();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Records whether a context, a platform fragment or a support fragment launched it, so that
     * startForResult starts the activity from that same host and the result goes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PhotoSwipeActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PhotoSwipeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PhotoSwipeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PhotoSwipeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of hosts: support fragment first, then platform fragment (with lastOptions
            // only on API 16 and later), then an Activity context through ActivityCompat; any
            // other context falls back to startActivity, which ignores requestCode.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned for all four branches, wrapping the builder's context.
            return new PostActivityStarter(context);
        }

        /**
         * Stored under "album_key", the key injectExtras_ reads back with getSerializable.
         */
        public PhotoSwipeActivity_.IntentBuilder_ album(Album album) {
            return ((PhotoSwipeActivity_.IntentBuilder_) super.extra("album_key", album));
        }

        public PhotoSwipeActivity_.IntentBuilder_ currentPosition(int currentPosition) {
            return ((PhotoSwipeActivity_.IntentBuilder_) super.extra("position_start_key", currentPosition));
        }

        public PhotoSwipeActivity_.IntentBuilder_ isMyAlbum(boolean isMyAlbum) {
            return ((PhotoSwipeActivity_.IntentBuilder_) super.extra("isMyAlbum", isMyAlbum));
        }

    }

}
