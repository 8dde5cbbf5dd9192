/*
 * Builds the left drawer menu and a carousel of the host's other apps. initDrawer fills a
 * MenuAdapter with rows and routes row taps and long presses through onMenuItemSelected. That
 * method closes the drawer and, after a short delay, switches on the row's MenuItemEnum to open a
 * screen, an external link or the contact callback. The host must call setUp to hand over its
 * DrawerLayout, and may implement ContactUsListener. App settings are requested while moreApps is
 * null; when they list apps, initOurApplicationBloc builds a pager of OurAppsFragment pages that
 * advances every five seconds on a cancellable background task, and a tap on a page opens a
 * confirm dialog that launches that app's URL.
 */
package com.calvifen.community.controller.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.AlbumActivity;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.home.HomeActivity;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.model.datamanager.AppSettingsDataManager;
import com.calvifen.community.model.entity.AppSettings;
import com.calvifen.community.view.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_left_navigation_drawer)
public class LeftNavigationDrawerFragment extends Fragment {

    @App
    protected AufApplication application;

    @ViewById(R.id.menu_list_view)
    protected ListView listView;

    @ViewById(R.id.our_app_container)
    protected LinearLayout ourAppsContainer;

    @ViewById(R.id.indicators)
    protected CirclePageIndicator indicators;

    @ViewById(R.id.pager)
    protected OurAppsViewPager ourAppViewPager;

    /**
     * Bound to the same view id as ourAppsContainer; this is the reference that
     * initOurApplicationBloc hides when the settings list no apps.
     */
    @ViewById(R.id.our_app_container)
    protected View ouAppsContainer;

    protected long ourAppsLastTimeScrool;

    /**
     * Milliseconds between a menu tap and its action; see onMenuItemSelected.
     */
    private static final int NAVDRAWER_ITEM_ACTION_DELAY = 200;
    /**
     * Milliseconds autoRotateOurApp waits before each carousel advance.
     */
    private static final int AUTO_ROTATE_OUR_APPS_DELAY = 5000;

    private MenuAdapter adapter;
    private DrawerLayout drawerLayout;
    private AppSettings.MoreApp[] moreApps;
    /**
     * Page last reported by onPageScrolled; showExitPopup and showApp read it to pick the app the
     * user tapped.
     */
    private int ourAppsPosition = 0;
    private OurApplicationAdapter ourAppsAdapter;
    private Activity activity;
    private ContactUsListener contactUsListener;

    private static final String AUTO_ROTATE_OUR_APP_THREAD_ID = "autoRotateOurApp";

    @AfterViews
    public void initDrawer() {
        // Row order matters only for display: a blank row pads the top and bottom, and dividers
        // plus an upper-cased section title group the social links. Clicks are dispatched by each
        // MenuItem's enum rather than by position.
        adapter = new MenuAdapter(getActivity());
        adapter.addBlankItem();
        adapter.addItem(R.string.accueil, R.drawable.icon_home, MenuItemEnum.GO_HOME);
        adapter.addItem(R.string.forums, R.drawable.icon_voir_forums, MenuItemEnum.SEE_ALL_FORUMS);
        adapter.addItem(R.string.albums_home, R.drawable.icon_voir_albums, MenuItemEnum.SEE_ALL_ALBUMS);

        adapter.addDivider();
        adapter.addItemTitle(getString(R.string.suivez_calvifen_sur_title).toUpperCase());
        adapter.addItem(R.string.facebook, R.drawable.icon_menu_facebook_v2, MenuItemEnum.FACEBOOK);
        adapter.addItem(R.string.twitter, R.drawable.icon_menu_twitter_v2, MenuItemEnum.TWITTER);
        adapter.addItem(R.string.google_plus, R.drawable.icon_menu_google_v2, MenuItemEnum.GOOGLE_PLUS);
        adapter.addItem(R.string.pinterest, R.drawable.icon_menu_pinterest_v2, MenuItemEnum.PINTEREST);
        adapter.addItem(R.string.youtube, R.drawable.icon_menu_youtube_v2, MenuItemEnum.YOUTUBE);

        adapter.addDivider();
        adapter.addItem(R.string.contactez_nous, R.drawable.icon_contacter, MenuItemEnum.CONTACT_US);
        adapter.addBlankItem();

        listView.setAdapter(adapter);

        // Setup onclick
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter entry, which is a String for blank,
                // divider and title rows. onMenuItemSelected runs no action for those, though it
                // still clears the temporary country.
                onMenuItemSelected(parent.getItemAtPosition(position));
            }
        });

        // Keyboard or trackball selection only moves over the rows: the centre or enter key then
        // clicks the selected row, which runs its action through the click listener above.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Settings are requested only while moreApps is null, so a second initDrawer on the same
        // instance reuses the array without rebuilding the carousel. Returning early here also
        // skips the selection highlight at the end of this method.
        if (moreApps == null) {
            if (getActivity() == null || ! (getActivity().getApplicationContext() instanceof AufApplication)) {
                return;
            }
            // The callback builds the carousel only when both the settings and their app array are
            // non-null. An empty array still reaches initOurApplicationBloc, which then hides the
            // block.
            AppSettingsDataManager.getInstance((AufApplication) getActivity().getApplicationContext(), new AppSettingsDataManager.AppSettingsDataManagerListener() {
                @Override
                public void onAppSettingsReady(AppSettings appSettings) {
                    if (appSettings != null) {
                        moreApps = appSettings.getMoreApps();
                        if (moreApps != null) {
                            initOurApplicationBloc();
                        }
                    }
                }
            });
        }

        // Marks the row that matches the host's current screen, now that the adapter exists.
        setCurentItemSelectedSelected();
    }

    @Override
    public void onAttach(Activity activity) {
        // Hosts that do not implement ContactUsListener leave this null, so the contact row then
        // only sends its analytics event.
        if (activity instanceof ContactUsListener) {
            contactUsListener = (ContactUsListener) activity;
        }
        super.onAttach(activity);
        setCurentItemSelectedSelected();
    }

    /**
     * The host must call this for the drawer to close on selection. Without it drawerLayout stays
     * null, and actions still run with the drawer open.
     */
    public void setUp(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @ItemLongClick(R.id.menu_list_view)
    protected void onMenuItemSelected(final Object selectedItem) {
        if (selectedItem instanceof MenuAdapter.MenuItem && drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        // The temporary country is cleared for every selection, including blank, divider and title
        // rows.
        CountryHelper.getInstance().setTemporaryCountry(getContext(), null);
        // The Handler binds to the calling thread's looper, which is the UI thread for list
        // callbacks. The switch below therefore runs there 200 ms later, after the drawer has
        // started closing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedItem instanceof MenuAdapter.MenuItem) {
                    MenuItemEnum reference = ((MenuAdapter.MenuItem) selectedItem).reference;
                    switch (reference) {
                        case GO_HOME:
                            backToHome();
                            break;
                        case SEE_ALL_FORUMS:
                            seeAllForums();
                            break;
                        case SEE_ALL_ALBUMS:
                            seeAllAlbums();
                            break;
                        // ALL_APPS is resolved by matching the row title against moreApps rather
                        // than by a fixed link.
                        case ALL_APPS:
                            moreApps((MenuAdapter.MenuItem) selectedItem);
                            break;
                        case CONTACT_US:
                            contactUs();
                            break;
                        case FACEBOOK:
                            followOnFacebook();
                            break;
                        case TWITTER:
                            followOnTwitter();
                            break;
                        case GOOGLE_PLUS:
                            followOnGooglePlus();
                            break;
                        case PINTEREST:
                            followOnPinterest();
                            break;
                        case YOUTUBE:
                            followOnYoutube();
                            break;
                        default:
                            break;
                    }
                }
            }
        }, NAVDRAWER_ITEM_ACTION_DELAY);
    }

    /**
     * Restarts HomeActivity with CLEAR_TOP and no animation, then finishes the current screen.
     * When the host is already HomeActivity, only the analytics event is sent.
     */
    protected void backToHome() {
        try {
            //If we are not in Home activity
            Log.i("AUFCOM", "Go back to root activity");
            if (!(getActivity() instanceof HomeActivity)) {
                Intent intent = HomeActivity_.intent(getContext()).get();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                //We prevent the android animation ofchange activity to make the change invisible
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
            }
            GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "back_home",
                    "home");
        } catch (Exception e) {
            Log.e("AUFCOM", "A strange error occured while try to go back hone. Will use the ugly way");
            //If we are not in Home activity
            if (!(getActivity() instanceof HomeActivity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(CountryHelper.getInstance().getCurrentCountry(application).getDeeplinkBaseResId()) + "://"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intent);
            }
        }

    }

    /**
     * Always starts a new forum list, even from the forum list itself. The current screen is
     * finished unless it is HomeActivity, which stays beneath as the back target.
     */
    protected void seeAllForums() {
        ForumListActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "see_all_forums", "theme_list");

        //If we are not in Home activity, we call activity finish
        if (!(getActivity() instanceof HomeActivity)) {
            //We prevent the android animation ofchange activity to make the change invisible
            getActivity().overridePendingTransition(0, 0);
            getActivity().finish();
        }
    }

    protected void seeAllAlbums() {
        // An existing AlbumActivity is reset in place instead of launching a second one.
        if (getActivity() instanceof AlbumActivity) {
            //The activity is already albumActivity. Then we want to go back to most popular view
            ((AlbumActivity)getActivity()).resetView();
            ((AlbumActivity)getActivity()).setCurrentIndex(0);
        } else {
            AlbumActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).initIndexSelected(0).start();

            //If we are not in Home activity, we call activity finish
            if (!(getActivity() instanceof HomeActivity)) {
                //We prevent the android animation ofchange activity to make the change invisible
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
            }
        }

        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "see_all_albums", "album_popular");
    }

    /**
     * Looks up the tapped row's title in moreApps. The loop has no break, so with duplicate titles
     * the last match's URL wins. If no title matches, link stays empty and nothing is launched,
     * but the event is still sent.
     */
    protected void moreApps(MenuAdapter.MenuItem item) {
        if (moreApps != null) {
            // Find the correct app
            String link = "";
            for (AppSettings.MoreApp moreApp : moreApps) {
                if (moreApp.getTitle().equals(item.title)) {
                    link = moreApp.getUrl();
                }
            }
            if (!link.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }

            GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "more_apps", "more_apps");
        }
    }

    /**
     * The event is sent even when no listener is attached.
     */
    protected void contactUs() {
        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "contact_us", "contact_us");
        if (contactUsListener != null) {
            contactUsListener.onContactUsClicked();
        }
    }

    /**
     * All five follow methods open a URL string resource with ACTION_VIEW, then send a follow_on_*
     * event labelled external.
     */
    protected void followOnTwitter() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url_address)));
        startActivity(intent);

        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "follow_on_twitter", "external");
    }

    protected void followOnFacebook() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url_address)));
        startActivity(intent);

        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "follow_on_facebook", "external");
    }

    protected void followOnGooglePlus() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_plus_url_address)));
        startActivity(intent);

        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "follow_on_google_plus", "external");
    }

    protected void followOnPinterest() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pinterest_url_address)));
        startActivity(intent);

        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "follow_on_pinterest", "external");
    }

    protected void followOnYoutube() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_url_address)));
        startActivity(intent);

        GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", "follow_on_youtube", "external");
    }


    // Runs on the UI thread: the adapter change reaches the list view
    @UiThread
    public void setCurentItemSelectedSelected() {
        // Runs on the UI thread. It does nothing when the host is not an AufActivity.
        if (adapter != null) {
            // Only AufActivity hosts expose the current MenuItemEnum. The adapter marks the first
            // matching row and never clears rows marked earlier.
            if (getActivity() != null && getActivity() instanceof AufActivity) {
                MenuItemEnum menuItemEnum = ((AufActivity) getActivity()).getMenuItemEnum();
                adapter.setSelectedItem(menuItemEnum);
            }
        }
    }

    /**
     * Precondition: moreApps is non-null. An empty array hides the whole block; otherwise one
     * OurAppsFragment page is created per app, in array order.
     */
    protected void initOurApplicationBloc() {

        final int nbApps = moreApps.length;

        if (nbApps == 0) {
            ouAppsContainer.setVisibility(View.GONE);
        } else {
            ourAppsAdapter = new OurApplicationAdapter(getChildFragmentManager(), getActivity(), nbApps);
            // Tells a tap from a swipe by comparing the down point with the up point.
            ourAppViewPager.setOnTouchListener(new View.OnTouchListener() {

                private float pointX = -1;
                private float pointY = -1;
                // Half-width in pixels of the box the finger must stay within for a tap. A value
                // of -1 in pointX and pointY means no gesture is in progress.
                private int tolerance = 50;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    boolean consumed = false;
                    // Stops the pager's parent views from intercepting its drags.
                    ourAppViewPager.requestDisallowInterceptTouchEvent(true);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The start point is kept only if it is unset, so a second ACTION_DOWN
                            // before ACTION_UP does not move it.
                            if (pointX < 0) {
                                pointX = event.getX();
                            }
                            if (pointY < 0) {
                                pointY = event.getY();
                            }
                            // The down event is forwarded to the parent, and the parent's result
                            // decides whether this listener consumes it. Every other action
                            // returns false and falls through to the pager's own handling.
                            consumed = ((View) v.getParent()).dispatchTouchEvent(event);
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                            // The bounds are strict. With a down at (100, 200), an up at (140,
                            // 230) is a tap, while an up at (150, 200) is exactly 50 px away and
                            // counts as a swipe.
                            boolean same_x = pointX + tolerance > event.getX() && pointX - tolerance < event.getX();
                            boolean same_y = pointY + tolerance > event.getY() && pointY - tolerance < event.getY();
                            if (same_x && same_y) {
                                // Treat as a tap only when the finger stayed within tolerance
                                showExitPopup();
                            }
                            // Reset so the next ACTION_DOWN records a fresh start point.
                            pointX = -1;
                            pointY = -1;
                            break;
                    }
                    return consumed;
                }
            });
            int counter = 0;
            for (AppSettings.MoreApp moreApp : moreApps) {
                OurAppsFragment fragment = OurAppsFragment_.builder()
                        .moreApp(moreApp)
                        .build();
                // The slot index matches the array index, so page n shows moreApps[n].
                ourAppsAdapter.setFragment(counter, fragment);
                counter++;
            }
            ourAppViewPager.setAdapter(ourAppsAdapter);
            indicators.setViewPager(ourAppViewPager);

            indicators.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Every scroll, manual or from autoRotateOurApp, records the page and restarts
                    // the five-second countdown by cancelling the pending task and scheduling a
                    // new one.
                    ourAppsPosition = position;
                    BackgroundExecutor.cancelAll(AUTO_ROTATE_OUR_APP_THREAD_ID, true);
                    autoRotateOurApp();
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Starts the first rotation; autoRotateOurApp chains the later ones itself.
            autoRotateOurApp();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // region ourApplications
    // ---------------------------------------------------------------------------------------------
    private void showExitPopup() {
        // The title falls back to empty when the adapter has no fragment at the current position.
        String title = "";
        OurAppsFragment fragment = (OurAppsFragment)ourAppsAdapter.getItem(ourAppsPosition);
        if (fragment != null) {
            title = fragment.getMoreApp().getTitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(getString(R.string.exit_popup_content));

        // Confirming launches the app at ourAppsPosition; cancel only closes the dialog.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showApp();
            }
        });
        builder.setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showApp() {
        // Bounds check against the page count, since ourAppsPosition comes from scroll callbacks.
        if (ourAppsPosition < ourAppsAdapter.getCount()) {
            OurAppsFragment fragment = (OurAppsFragment) ourAppsAdapter.getItem(ourAppsPosition);
            if (fragment != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getMoreApp().getUrl()));
                // Launches only when some activity can handle the URL; otherwise the URL is logged
                // and nothing opens. The analytics action is the app's title.
                List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (infos.size() > 0) {
                    startActivity(intent);
                    GoogleAnalyticsHelper.sendEvent(application, "menu_left_action", fragment.getMoreApp().getTitle(), "home");
                } else {
                    Log.w("AUFCOM", "No app to resolve intent : " + fragment.getMoreApp().getUrl());
                }
            }
        }
    }

    /**
     * Runs off the UI thread after a five-second delay, under the cancellable task id.
     */
    @Background(delay = AUTO_ROTATE_OUR_APPS_DELAY, id = AUTO_ROTATE_OUR_APP_THREAD_ID)
    protected void autoRotateOurApp() {
        if (ourAppViewPager != null) {
            // Wraps back to the first page: with 3 apps, page 2 gives (2 + 1) % 3 = 0. The count
            // is non-zero because rotation starts only after initOurApplicationBloc built a
            // non-empty adapter.
            final int nextPosition = (ourAppViewPager.getCurrentItem() + 1) % ourAppsAdapter.getCount();
            if (getActivity()!=null) {
                // Paging is posted to the UI thread because views must not be changed from this
                // background thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ourAppViewPager!= null) {
                            ourAppViewPager.setCurrentItem(nextPosition, true);
                        }
                    }
                });
                // The self-call schedules the next delayed run. The chain stops once the fragment
                // has no activity or no pager, or when a scroll cancels it.
                autoRotateOurApp();
            }
        }
    }

    /**
     * Implemented by the host activity to handle the contact row; onAttach picks it up.
     */
    public interface ContactUsListener {
        void onContactUsClicked();
    }
    // ---------------------------------------------------------------------------------------------
    // endregion ourApplications
    // ---------------------------------------------------------------------------------------------
}
