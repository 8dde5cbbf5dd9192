package com.calvifen.community.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.appirater.Appirater;
import com.calvifen.common.appirater.BuildEnum;
import com.calvifen.common.smart.activities.SmartAppCompatActivity;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity;
import com.calvifen.community.controller.login.SignUpFragment;
import com.calvifen.community.controller.login.SignUpFragment_;
import com.calvifen.community.controller.login.listener.SignUpButtonListener;
import com.calvifen.community.controller.menu.LeftNavigationDrawerFragment;
import com.calvifen.community.controller.menu.LeftNavigationDrawerFragment_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.menu.RightNavigationDrawerFragment;
import com.calvifen.community.controller.menu.RightNavigationDrawerFragment_;
import com.calvifen.community.controller.privatemessage.thread.listener.PrivateMessageCreationListener;
import com.calvifen.community.controller.privatemessage.threadlist.PrivateMessageThreadListActivity_;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PermissionHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.PushNotificationHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.helper.view.AufActionBarDrawerToggle;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.webservice.UserWS;
import com.calvifen.community.model.webservice.listener.LoginListener;
import com.calvifen.community.model.webservice.privatemessage.MessageThreadWS;
import com.batch.android.Batch;
import com.smartadserver.android.library.SASInterstitialView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AufActivity extends SmartAppCompatActivity implements LoginListener,
        LeftNavigationDrawerFragment.ContactUsListener, SignUpButtonListener, PrivateMessageCreationListener {

    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isMenuOpened = false;
    public static boolean isBackPressed = false;

    protected DrawerLayout navigationDrawerLayout;

    protected FrameLayout leftNavigationDrawerLayout;

    protected FrameLayout rightNavigationDrawerLayout;

    protected AufActionBarDrawerToggle drawerToggle;

    private SASInterstitialView interstitialView;

    protected boolean currentLoginStatus;

    protected LeftNavigationDrawerFragment leftNavigationDrawerFragment;

    protected RightNavigationDrawerFragment rightNavigationDrawerFragment;

    private final int leftDrawerId = R.id.left_drawer;

    private final int rightDrawerId = R.id.right_drawer;

    private int privateMessageCount = -1;

    private TextView bubblePrivateMessageCountTextView;

    protected Toolbar toolbar;

    private PermissionHelper.OnPermissionHelperListener onPermissionHelperListener;

    protected String googleAnalyticsScreen;

    /**
    * Get the menu item of the activity
    *
    * @return the menu item of the activity
    */
    public abstract MenuItemEnum getMenuItemEnum();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Country country = CountryHelper.getInstance().getCurrentCountry(getApplicationContext());
        interstitialView = new SASInterstitialView(AufActivity.this);
        SmartInfo smartInfo = SmartAdServerAction.createSmartForHome(getApplicationContext());
        enableInterticial(true, interstitialView, smartInfo, true);

        setNetmetrixEnabled(country.getCode().getCompleteCode().equals(CountryHelper.getInstance().getFR().getCode().getCompleteCode())
                || country.getCode().getCompleteCode().equals(CountryHelper.getInstance().getDE().getCode().getCompleteCode())
                || country.getCode().getCompleteCode().equals(CountryHelper.getInstance().getIT().getCode().getCompleteCode()));

        currentLoginStatus = LoginHelper.isUserLoggedIn(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), //label and icon for the current Activity in the Recent Activities list
                    icon,
                    getResources().getColor(R.color.aufem_purple)); //colour for that Activity in Recent Activities list
            setTaskDescription(tDesc);
        }

        addSmartCallListener(new SmartCallListener() {

            @Override
            public void smartCallCompleted() {
                AufApplication app = (AufApplication) getApplicationContext();
                boolean wakeUpIntersticial = app != null && app.isApplicationInBackground();
                boolean launchedFlag = app != null && app.isApplicationLaunched();
                if (wakeUpIntersticial || launchedFlag) {
                    app.setApplicationInBackground(false);
                    app.setApplicationLaunched(false);
                    PushNotificationHelper.sendNotificationInformation(AufActivity.this, app.getRegistrationId());
                    app.sendComscoreAndNielsen();
                }
            }

        });

    }

    protected void resetView() {

        try {
            ((AufApplication) getApplicationContext()).threadPoolExecutor.purge();
        } catch (Exception e) {
            Log.w("AUFCOM",
                    "Error while purging the thread pool");
        }

        View viewToolbar = findViewById(R.id.toolbar);
        if (viewToolbar != null && viewToolbar instanceof Toolbar && toolbar == null) {
            toolbar = (Toolbar) viewToolbar;
            setSupportActionBar(toolbar);
        }

        leftNavigationDrawerLayout = (FrameLayout) findViewById(leftDrawerId);
        rightNavigationDrawerLayout = (FrameLayout) findViewById(rightDrawerId);

        navigationDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (leftNavigationDrawerLayout != null
                && fragmentManager.findFragmentByTag("leftMenuFragment") == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            leftNavigationDrawerFragment = LeftNavigationDrawerFragment_.builder().build();
            leftNavigationDrawerFragment.setUp(this,
                    (DrawerLayout) findViewById(R.id.drawer_layout));
            fragmentTransaction.replace(leftDrawerId, leftNavigationDrawerFragment,
                    "leftMenuFragment");
            fragmentTransaction.commit();

        }

        if (rightNavigationDrawerLayout != null
                && fragmentManager.findFragmentByTag("rightMenuFragment") == null) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            rightNavigationDrawerFragment = RightNavigationDrawerFragment_.builder().build();
            rightNavigationDrawerFragment
                    .setUp((DrawerLayout) findViewById(R.id.drawer_layout));
            fragmentTransaction.replace(rightDrawerId, rightNavigationDrawerFragment,
                    "rightMenuFragment");
            fragmentTransaction.commit();

        }

        drawerToggle = new AufActionBarDrawerToggle(this, navigationDrawerLayout,
                leftNavigationDrawerLayout, rightNavigationDrawerLayout);

        if (navigationDrawerLayout != null) {
            navigationDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                    GravityCompat.START);
            navigationDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right,
                    GravityCompat.END);

            // Defer code dependent on restoration of previous instance state.
            navigationDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerToggle.syncState();
                }
            });
            drawerToggle.setDrawerIndicatorEnabled(true);
            navigationDrawerLayout.setDrawerListener(drawerToggle);
        }

    }

    @Override
    protected void onStart() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
        }
        super.onStart();
        Batch.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((getApplicationContext() != null) && (getApplicationContext() instanceof AufApplication)) {
            AufApplication application = (AufApplication) getApplicationContext();
            loginUser();
            application.setCurrentActivity(this);
        }
        setSmartReady(true);
    }

    @Override
    protected void onPause() {
        clearReferences();
        if (getApplicationContext() instanceof AufApplication) {
            try {
                ((AufApplication) getApplicationContext()).threadPoolExecutor.purge();
            } catch (Exception e) {
                Log.w("AUFCOM",
                        "Error while purging the thread pool");
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
        if ((getApplicationContext() != null) && (getApplicationContext() instanceof AufApplication)) {
            ((AufApplication) getApplicationContext()).setApplicationInBackground(isAppWentToBg);
        }
        Batch.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
        unbindReferences(this, R.id.left_drawer);
        unbindReferences(this, R.id.right_drawer);
        Batch.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    protected void onReceiveDeeplink(HashMap<String, Object> data) {
        if (data != null && data.size() != 0 && data.containsKey("country")) {
            Country country = (Country) data.get("country");
            CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), country);
        }
    }

    private void clearReferences() {
        if (getApplicationContext() != null && getApplicationContext() instanceof AufApplication) {
            AufApplication application = (AufApplication) getApplicationContext();
            Activity currActivity = application.getCurrentActivity();
            if (currActivity != null && currActivity.equals(this))
                application.setCurrentActivity(null);
        }
    }

    public void checkAppiRaterForLaunch() {
        try{
            Appirater.checkAppirater(getApplicationContext(), "appirater_launch", BuildEnum.PLAY_STORE);
        }catch (Exception e){
            Log.e("AUFCOM", "An error occured while checking AppiRater", e);
        }
    }

    /**
     * Initialize the profile menu with the number of private message
     *
     * @param menu
     *            The menu to initialize
     */
    protected void initProfileMenu(final Menu menu) {
        if (menu == null) {
            Log.d("AUFCOM", "memu should not be null");
        } else {
            final MenuItem item = menu.findItem(R.id.menu_profile);
            if (item != null) {
                boolean visibility = !LoginHelper.isCreateLoginPopupVisible(this) &&
                        !PrivateMessageHelper.isCreatePrivateMessagePopupVisible(this) &&
                        !ProfileHelper.isProfilePopupVisible(this);
                item.setVisible(visibility);
                View itemActionView = item.getActionView();
                if (itemActionView != null) {
                    itemActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menu.performIdentifierAction(item.getItemId(), 0);
                        }
                    });
                    bubblePrivateMessageCountTextView = (TextView) item.getActionView().findViewById(R.id.bubble);
                    if (bubblePrivateMessageCountTextView != null) {
                        final User user = LoginHelper.getUserStoredInfos(getApplicationContext());
                        if (user != null) {
                            if (privateMessageCount >= 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bubblePrivateMessageCountTextView.setVisibility(privateMessageCount == 0 ? View.GONE : View.VISIBLE);
                                        if (privateMessageCount > 9) {
                                            bubblePrivateMessageCountTextView.setText("9+");
                                        } else {
                                            bubblePrivateMessageCountTextView.setText("" + privateMessageCount);
                                        }

                                    }
                                });

                            }
                            if (getApplicationContext() instanceof AufApplication) {
                                AufApplication application = (AufApplication) getApplicationContext();
                                MessageThreadWS.getNbUnreadMessageThread(application, user, new ModelReceptionListener() {
                                    @Override
                                    public void onReceptionCompleted(Object receivedObject, com.calvifen.community.model.entity.SmartInfo smartInfo, DataSource dataSource) {
                                        if (receivedObject instanceof Integer) {
                                            privateMessageCount = (Integer) receivedObject;
                                            if (privateMessageCount == 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (bubblePrivateMessageCountTextView != null) {
                                                            bubblePrivateMessageCountTextView.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        bubblePrivateMessageCountTextView.setVisibility(View.VISIBLE);
                                                        if (privateMessageCount > 9) {
                                                            bubblePrivateMessageCountTextView.setText("9+");
                                                        } else {
                                                            bubblePrivateMessageCountTextView.setText("" + privateMessageCount);
                                                        }
                                                    }
                                                });

                                            }
                                        } else {
                                            onReceptionFailed(null, DataSource.WEB);
                                        }
                                    }

                                    @Override
                                    public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (bubblePrivateMessageCountTextView != null) {
                                                    bubblePrivateMessageCountTextView.setVisibility(View.GONE);
                                                }


                                            }
                                        });

                                    }
                                });
                                if (rightNavigationDrawerFragment != null) {
                                    rightNavigationDrawerFragment.resetView();
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bubblePrivateMessageCountTextView != null) {
                                        bubblePrivateMessageCountTextView.setVisibility(View.GONE);
                                    }

                                }
                            });
                        }
                    }
                }
            }

        }
    }

    /**
     * Update the UI (private message bubble) according to the server
     *
     * @param targetReceiver
     *            The target activity receiver
     */
    protected void updateBubblePrivateMessage(final Activity targetReceiver) {
        final User user = LoginHelper.getUserStoredInfos(getApplicationContext());
        if (user != null) {
            if (getApplicationContext() instanceof AufApplication) {
                AufApplication application = (AufApplication) getApplicationContext();
                MessageThreadWS.getNbUnreadMessageThread(application, user, new ModelReceptionListener() {
                    @Override
                    public void onReceptionCompleted(Object receivedObject, com.calvifen.community.model.entity.SmartInfo smartInfo, DataSource dataSource) {
                        if (receivedObject instanceof Integer) {
                            final Integer count = (Integer) receivedObject;
                            if (count == 0) {
                                if (targetReceiver != null) {
                                    targetReceiver.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bubblePrivateMessageCountTextView != null) {
                                                bubblePrivateMessageCountTextView.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }

                            } else {

                                if (targetReceiver != null) {

                                    targetReceiver.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bubblePrivateMessageCountTextView != null) {
                                                bubblePrivateMessageCountTextView.setVisibility(View.VISIBLE);
                                                if (count > 9) {
                                                    bubblePrivateMessageCountTextView.setText("9+");
                                                } else {
                                                    bubblePrivateMessageCountTextView.setText("" + String.valueOf(count));
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                        } else {
                            onReceptionFailed(null, DataSource.WEB);
                        }
                    }

                    @Override
                    public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                        if (targetReceiver != null) {
                            targetReceiver.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bubblePrivateMessageCountTextView != null) {
                                        bubblePrivateMessageCountTextView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
                if (rightNavigationDrawerFragment != null) {
                    rightNavigationDrawerFragment.resetView();
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bubblePrivateMessageCountTextView != null) {
                        bubblePrivateMessageCountTextView.setVisibility(View.GONE);
                    }

                }
            });

        }
    }

    protected void hideBubblePrivateMessage(boolean hide) {
        final boolean hideF = hide;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bubblePrivateMessageCountTextView != null) {
                    bubblePrivateMessageCountTextView.setVisibility(hideF ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public void setDisplayArrow(boolean display) {
        if (drawerToggle != null) {
            drawerToggle.setDisplayArrow(display);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            isBackPressed = true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(!(this instanceof HomeActivity)){
            isBackPressed = true;
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        if(isBackPressed && !hasFocus) {
                isBackPressed = false;
                isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Auto login using the API
     */
    protected void loginUser() {
        AufApplication application = (AufApplication) getApplicationContext();
        Log.e("AUFCOM", "SOCIAL LOGIN application.connectedUser = " + application.connectedUser);
        if (application.connectedUser == null) {
            Log.e("AUFCOM", "SOCIAL LOGIN LoginHelper.shouldAutoLogin(this) = " + LoginHelper.shouldAutoLogin(getApplicationContext()));
            if (LoginHelper.shouldAutoLogin(getApplicationContext())) {
                final User user = LoginHelper.getUserStoredInfos(getApplicationContext());
                Log.e("AUFCOM", "SOCIAL LOGIN user = " + user);
                if (user != null) {
                    if (user.getPassword() != null && !user.getPassword().isEmpty()) {
                        UserWS.loginUser(application, user.getUsername(), user.getPassword(), this);
                    } else {
                        Log.e("AUFCOM", "SOCIAL LOGIN 1 ");
                        SharedPreferences sharedPreferences = application.getSharedPreferences("aufeminincommunautepreferences", 0); // 0 - for private mode
                        String gigya = sharedPreferences.getString("gigya_login_key", "");
                        Log.e("AUFCOM", "SOCIAL LOGIN 2");
                        try {
                            if (gigya != null && !gigya.isEmpty()) {
                                Log.e("AUFCOM", "SOCIAL LOGIN 3");
                                JSONObject gigyaJsonObject = new JSONObject(gigya);
                                UserWS.gigyaConnect(application, gigyaJsonObject, user, new ModelReceptionListener() {
                                    @Override
                                    public void onReceptionCompleted(Object receivedObject, com.calvifen.community.model.entity.SmartInfo smartInfo, DataSource dataSource) {
                                        Log.e("AUFCOM", "SOCIAL LOGIN 4 : " + receivedObject);
                                        if (receivedObject instanceof AccessToken) {
                                            user.setAccessToken((AccessToken) receivedObject);
                                            onLoginSuccessfull(user);
                                        }
                                    }

                                    @Override
                                    public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                                        Log.e("AUFCOM", "SOCIAL LOGIN 6");
                                        onLoginFail(errorMessage);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Log.e("AUFCOM", "Error while parsing gigya informations", e);
                        }
                    }

                } else {
                    onLoginSuccessfull(user);
                    PushNotificationHelper.sendNotificationInformation(this, application.getRegistrationId());
                }
            } else {

                onLoginSuccessfull(null);
                PushNotificationHelper.sendNotificationInformation(this, application.getRegistrationId());

            }
        } else {

            onLoginSuccessfull(application.connectedUser);
            PushNotificationHelper.sendNotificationInformation(this, application.getRegistrationId());

        }
    }

    public AufActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public void toggleLeftDrawer() {

        if (navigationDrawerLayout != null
                && rightNavigationDrawerLayout != null
                && navigationDrawerLayout.isDrawerOpen(rightNavigationDrawerLayout)) {
            navigationDrawerLayout.closeDrawer(rightNavigationDrawerLayout);
        }
        if (navigationDrawerLayout != null
                && leftNavigationDrawerLayout != null
                && navigationDrawerLayout.isDrawerOpen(leftNavigationDrawerLayout)) {
            navigationDrawerLayout.closeDrawer(leftNavigationDrawerLayout);
        } else if (navigationDrawerLayout != null && leftNavigationDrawerLayout != null) {
            navigationDrawerLayout.openDrawer(leftNavigationDrawerLayout);
        }
    }

    public void toogleRightDrawer() {
        if (navigationDrawerLayout != null
                && leftNavigationDrawerLayout != null
                && navigationDrawerLayout.isDrawerOpen(leftNavigationDrawerLayout)) {
            navigationDrawerLayout.closeDrawer(leftNavigationDrawerLayout);
        }
        if (navigationDrawerLayout != null
                && rightNavigationDrawerLayout != null
                && navigationDrawerLayout.isDrawerOpen(rightNavigationDrawerLayout)) {
            navigationDrawerLayout.closeDrawer(rightNavigationDrawerLayout);
        } else if (navigationDrawerLayout != null && rightNavigationDrawerLayout != null) {
            navigationDrawerLayout.openDrawer(rightNavigationDrawerLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginSuccessfull(User user) {
        AufApplication application = (AufApplication) getApplicationContext();

        if (user != null) {
            Log.i("AUFCOM", "Autologin completed for user: " + user.getUsername());
        } else {
            Log.i("AUFCOM", "No login performed. No user connected");
        }
        application.connectedUser = user;
        if (rightNavigationDrawerFragment != null && rightNavigationDrawerFragment.isAdded()) {
            rightNavigationDrawerFragment.resetView();
        }
        updateBubblePrivateMessage(this);
    }

    @Override
    public void onLoginFail(String errorMessage) {
        hideBubblePrivateMessage(true);
    }

    @Override
    public void onLogoutSuccessfull() {
        Log.i("AUFCOM", "User logout completed");

        if (rightNavigationDrawerFragment != null) {
            rightNavigationDrawerFragment.resetView();
        }
        hideBubblePrivateMessage(true);
    }

    @Override
    public void onLogoutFail() {
        Log.i("AUFCOM", "User logout failed");

        AufApplication application = (AufApplication) getApplicationContext();
        if (application != null) {
            PushNotificationHelper.sendNotificationInformation(this, application.getRegistrationId());
        }
        if (rightNavigationDrawerFragment != null) {
            rightNavigationDrawerFragment.resetView();
        }
    }

    @Override
    public void onContactUsClicked() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{ getString(R.string.email_contact) });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "" + getString(R.string.app_name));
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("\n\n\n\n\n\n\n");
        final User user = LoginHelper.getUserStoredInfos(getApplicationContext());
        if (user != null) {
            contentBuilder.append(getString(R.string.votre_pseudo));
            contentBuilder.append(" : ");
            contentBuilder.append(user.getUsername());
            contentBuilder.append("\n");
        }
        contentBuilder.append("Model : ");
        contentBuilder.append(android.os.Build.MODEL);
        contentBuilder.append("\n");
        contentBuilder.append("OS version : ");
        contentBuilder.append(android.os.Build.VERSION.RELEASE);
        contentBuilder.append("\n");
        contentBuilder.append("App Version : ");
        contentBuilder.append("3.4.4");
        contentBuilder.append("\n");
        contentBuilder.append("id : ");
        contentBuilder.append(((AufApplication) getApplication()).getRegistrationId());
        contentBuilder.append("\n");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentBuilder.toString());
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contactez_nous)));

    }

    private static void unbindViewGroupReferences(ViewGroup viewGroup) {
        int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++) {
            View view = viewGroup.getChildAt(i);
            unbindViewReferences(view);
            if (view instanceof ViewGroup)
                unbindViewGroupReferences((ViewGroup) view);
        }
        try {
            viewGroup.removeAllViews();
        } catch (Throwable mayHappen) {
            // AdapterViews, ListViews and potentially other ViewGroups don't
            // support the removeAllViews operation
        }
    }

    private static void unbindViewReferences(View view) {
        try {
            view.setOnClickListener(null);
        } catch (Throwable neverAssigned) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable neverAssigned) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable neverAssigned) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable neverAssigned) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable neverAssigned) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable neverAssigned) {
        }
        Drawable cd = view.getBackground();
        if (cd != null)
            cd.setCallback(null);

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            cd = imageView.getDrawable();
            if (cd != null)
                cd.setCallback(null);
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }

        if (view instanceof WebView) {
            ((WebView) view).destroyDrawingCache();
            ((WebView) view).destroy();
        }
    }

    public static void unbindReferences(Activity activity, int viewID) {
        try {
            View view = activity.findViewById(viewID);
            if (view != null) {
                unbindViewReferences(view);
                if (view instanceof ViewGroup)
                    unbindViewGroupReferences((ViewGroup) view);
            }
            System.gc();
        } catch (Throwable e) {
        }
    }

    @Override
    public void signupButtonClicked() {
        View loginContainerTablet = getWindow().getDecorView().findViewById(R.id.login_frame_container_tablet);

        if(loginContainerTablet != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            SignUpFragment signUpFragment = SignUpFragment_.builder().build();

            fragmentTransaction.replace(R.id.login_frame_container_tablet, signUpFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onPrivateMessageCreationComplete(MessageThread messageThread) {
        Log.e("AUFCOM", "BBBWWWWWAAAAAHHHHHHH" );
        //ONLY FOR TABLETS
        if (getResources().getBoolean(R.bool.is_tablet)){
            if(!(this instanceof HomeActivity)){
                finish();
            }
            PrivateMessageThreadListActivity_
                    .intent(this)
                    .selectedMessageThead(messageThread)
                    .start();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setOnPermissionHelperListener(PermissionHelper.OnPermissionHelperListener onPermissionHelperListener) {
        this.onPermissionHelperListener = onPermissionHelperListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (onPermissionHelperListener != null) {
            onPermissionHelperListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public String getGoogleAnalyticsScreen() {
        return googleAnalyticsScreen;
    }

    public void setGoogleAnalyticsScreen(String googleAnalyticsScreen) {
        this.googleAnalyticsScreen = googleAnalyticsScreen;
    }

    public void loadGoogleAnalytics(){
        if((getApplicationContext() != null) && (getApplicationContext() instanceof AufApplication)){
            GoogleAnalyticsHelper.sendScreen((AufApplication)getApplicationContext(), getGoogleAnalyticsScreen());
        }
    }

}
