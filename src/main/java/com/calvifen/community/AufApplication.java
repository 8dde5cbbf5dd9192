package com.calvifen.community;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.model.dao.AlbumDao;
import com.calvifen.community.model.dao.ArticleDao;
import com.calvifen.community.model.dao.CategoryDao;
import com.calvifen.community.model.dao.ForumDao;
import com.calvifen.community.model.dao.FriendDao;
import com.calvifen.community.model.dao.MediaDao;
import com.calvifen.community.model.dao.MessageDao;
import com.calvifen.community.model.dao.MessageThreadDao;
import com.calvifen.community.model.dao.MessageThreadUserDao;
import com.calvifen.community.model.dao.PhotoDao;
import com.calvifen.community.model.dao.ResponseDao;
import com.calvifen.community.model.dao.SmartInfoDao;
import com.calvifen.community.model.dao.ThreadDao;
import com.calvifen.community.model.dao.UserDao;
import com.calvifen.community.model.datamanager.AppSettingsDataManager;
import com.calvifen.community.model.entity.User;
import com.fenravio.library.Fenravio;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Application of the community app. AufApplication_ injects the DAOs and runs initApplication and
 * registerInBackground on a background thread.
 * At start it sets up the image loader and the sticker library, refreshes the app settings and
 * registers the device for push notifications when it has no registration id yet.
 */
public class AufApplication extends Application {

    private static final String PREFERENCES_NAME = "aufeminincommunautepreferences";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "registration_app_version";

    /**
     * Project number of the push notification sender (deployment configuration)
     */
    private static final String GCM_SENDER_ID = "000000000000";

    /**
     * Google Analytics property of the app (deployment configuration)
     */
    private static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-1";

    private static final int THREAD_POOL_SIZE = 4;

    public ForumDao forumDao;
    public AlbumDao albumDao;
    public CategoryDao categoryDao;
    public PhotoDao photoDao;
    public ArticleDao articlesDao;
    public SmartInfoDao smartInfoDao;
    public UserDao userDao;
    public FriendDao friendDao;
    public MessageThreadDao messageThreadDao;
    public MessageDao messageDao;
    public MessageThreadUserDao messageThreadUserDao;
    public ThreadDao threadDao;
    public ResponseDao responseDao;
    public MediaDao mediaDao;

    /**
     * The logged in user, null when nobody is logged in
     */
    public User connectedUser;

    /**
     * Pool running the web service connections (UrlConnectionHelper)
     */
    public ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE,
            60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private RequestQueue requestQueue;

    private Tracker tracker;

    private Activity currentActivity;

    private boolean applicationInBackground = false;

    /**
     * True until the first screen has sent the push information of the launch
     */
    private boolean applicationLaunched = true;

    public AufApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The app's images are cached under hashed names: the sticker library's own name generator
        // keeps dots, which the disk cache refuses. The sticker library reuses this set-up.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(configuration);
        Fenravio.init(getApplicationContext(), getFenravioDomain(), getFenravioUser());

        setApplicationLaunched(true);

        initApplication();

        if (getRegistrationId().isEmpty()) {
            registerInBackground();
        }
    }

    /**
     * Loads the app settings again from the server (cache file as fall back)
     */
    protected void initApplication() {
        AppSettingsDataManager.refreshAppSettings(this);
    }

    /**
     * Registers the device for push notifications and stores the registration id
     */
    protected void registerInBackground() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String regId = gcm.register(GCM_SENDER_ID);
            Log.i("AUFCOM", "Device registered, registration ID=" + regId);
            setRegistrationId(regId);
        } catch (IOException e) {
            Log.e("AUFCOM", "Error while registering for push notifications: " + e.getMessage());
        }
    }

    /**
     * Domain given to the sticker library: host of the current country's site
     */
    private String getFenravioDomain() {
        return Uri.parse(CountryHelper.getInstance().getCurrentCountry(this).getDomainBaseUrl()).getHost();
    }

    /**
     * User given to the sticker library: the stored user name, "anonymous" when nobody logged in
     */
    private String getFenravioUser() {
        User user = LoginHelper.getUserStoredInfos(this);
        return (user != null && user.getUsername() != null) ? user.getUsername() : "anonymous";
    }

    /**
     * @return the push registration id, or an empty string when there is none or when it was
     * stored by another version of the app
     */
    public String getRegistrationId() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersionCode()) {
            Log.i("AUFCOM", "App version changed, the registration id has to be renewed");
            return "";
        }
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, getAppVersionCode());
        editor.apply();
    }

    private int getAppVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isApplicationInBackground() {
        return applicationInBackground;
    }

    public void setApplicationInBackground(boolean applicationInBackground) {
        this.applicationInBackground = applicationInBackground;
    }

    public boolean isApplicationLaunched() {
        return applicationLaunched;
    }

    public void setApplicationLaunched(boolean applicationLaunched) {
        this.applicationLaunched = applicationLaunched;
    }

    /**
     * Audience measurement of a launch or a return from background. The Comscore and Nielsen
     * SDKs are not part of this build, so it is only logged.
     */
    public void sendComscoreAndNielsen() {
        Log.i("AUFCOM", "Audience measurement: application started or resumed");
    }

    /**
     * Receipt of a push notification. The receipt address is not part of this build, so it is
     * only logged.
     */
    public void sendNotificationCallback(String messageId) {
        Log.i("AUFCOM", "Push notification received, message id: " + messageId);
    }

    /**
     * @return the last known location of the device (network, else GPS), or null
     */
    public Location getLocation(Activity activity) {
        Context context = activity != null ? activity : this;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.w("AUFCOM", "Location permission missing");
        } catch (IllegalArgumentException e) {
            Log.w("AUFCOM", "Location provider missing");
        }
        return location;
    }

    /**
     * @return the request queue shared by the Volley requests of the app
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Cancels the requests not sent yet: every Volley request and the connections waiting in the
     * thread pool
     */
    public void clearAllRequest() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        threadPoolExecutor.getQueue().clear();
        threadPoolExecutor.purge();
    }

    /**
     * @return the Google Analytics tracker of the app
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GOOGLE_ANALYTICS_TRACKING_ID);
        }
        return tracker;
    }
}
