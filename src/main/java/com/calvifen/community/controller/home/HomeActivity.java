/*
 * Home screen that shows either a tabbed ViewPager or a single HomeFragmentConnected in the main
 * container, depending on which view the layout provides, plus a one-time swipe tutorial overlay.
 * resetView rebuilds that content: it runs after view injection, again from onResume when the
 * logged-in state differs from currentLoginStatus, and after logout. Login callbacks set
 * loginCheckCompleted and make the home fragment reload its list, so every later resetView reloads
 * it too. The activity also handles article and photo taps from its fragments, opening a story
 * link or the photo swipe screen.
 */
package com.calvifen.community.controller.home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.PhotoSwipeActivity_;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.dialog.TutoFragment;
import com.calvifen.community.controller.dialog.TutoFragment_;
import com.calvifen.community.controller.home.adapter.HomeFragmentAdapter;
import com.calvifen.community.controller.home.listeners.ArticleSelectionListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.AppSettingsHelper;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.listener.LoginListener;
import com.calvifen.community.view.home.HomeSlidingTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_home)
public class HomeActivity extends AufActivity
        implements LoginListener, TutoFragment.OnCloseTutorialButtonListener, PhotoClickListener, ArticleSelectionListener
{
    @App
    protected AufApplication application;
    @ViewById(R.id.pager)
    protected ViewPager viewPager;
    @ViewById(R.id.sliding_tabs)
    protected HomeSlidingTabLayout slidingTabs;
    @ViewById(R.id.main_container)
    protected FrameLayout homeContainerLayout;
    @ViewById(R.id.tuto_container)
    protected FrameLayout tutoContainer;
    protected HomeFragmentConnected homeFragment;
    private final int mainContainerId = R.id.main_container;
    private HomeFragmentAdapter homeFragmentAdapter;
    /**
     * Tag used to find and remove the tutorial fragment when it is closed.
     */
    private final String TUTO_TRANSACTION_TAG_NAME = "TUTO_TRANSACTION_TAG_NAME";
    /**
     * True from showTutorial until onCloseTutorialButtonClicked; while true, the back key closes
     * the tutorial instead of leaving the activity.
     */
    private boolean isTutoVisible = false;

    /**
     * Set to true by either login callback and never cleared in this class; once true, every
     * resetView also reloads the home list.
     */
    private boolean loginCheckCompleted;
    private CurentPanelFront curentPanelFront = CurentPanelFront.FORUM;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.v("AUFCOM", "HomeActivity: onCreate");

        // Both flags start false before super.onCreate runs, so a user who is already logged in
        // makes the first onResume call resetView.
        loginCheckCompleted = false;

        currentLoginStatus = false;

        this.setNetmetrixEnabled(true);

        super.onCreate(savedInstanceState);

        // METTE A JOUR LE TASK MANAGER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Lollipop and later only: gives the recents entry the app name, the launcher icon and
            // the purple color.
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(this.getString(R.string.app_name), icon,
                    this.getResources().getColor(R.color.aufem_purple));

            setTaskDescription(tDesc);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Clears any temporary country every time the home screen comes back.
        CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);

        // resetView runs only when the login state changed since the last check, not on every
        // resume.
        if (LoginHelper.isUserLoggedIn(this) != currentLoginStatus)
        {
            currentLoginStatus = LoginHelper.isUserLoggedIn(this);
            this.resetView();
        }

        // These three run on every resume, whatever the login state.
        super.updateBubblePrivateMessage(this);
        AppSettingsHelper.checkNewAppVersion(this);
        ForumDataManager.refreshListForum(getApplicationContext());
    }

    @Override
    @AfterViews
    public void resetView()
    {
        // The tutorial is checked first, before either content layout is built.
        showTutorial();

        if (viewPager != null)
        {
            // CLEAN ACTIVITY FRAGMENT STACK
            FragmentManager fragmentManager = getSupportFragmentManager();

            // popBackStack is asynchronous, so the entry count stays fixed during the loop and one
            // pop is queued per entry present at the start.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
                fragmentManager.popBackStack();


            // A new adapter replaces the previous one on each reset, so the pager pages are
            // rebuilt from scratch.
            homeFragmentAdapter = new HomeFragmentAdapter(this, this.getSupportFragmentManager(), viewPager, slidingTabs);

            viewPager.setAdapter(homeFragmentAdapter);
            // The margin is given in pixels.
            viewPager.setPageMargin(30);

            // Every tab gets the same purple indicator and a white divider, whatever its position.
            slidingTabs.setCustomTabColorizer(new HomeSlidingTabLayout.TabColorizer()
            {
                @Override
                public int getIndicatorColor(int position)
                {
                    return HomeActivity.this.getResources().getColor(R.color.aufem_purple);
                }

                @Override
                public int getDividerColor(int i)
                {
                    return Color.WHITE;
                }
            });
            slidingTabs.setBackgroundResource(R.drawable.clear);
            slidingTabs.setCustomTabView(R.layout.tab_home, R.id.tabText);
            slidingTabs.setViewPager(viewPager);
        }
        else if (homeFragment == null && homeContainerLayout != null)
        {
            // Single-container layout: the homeFragment null check means the fragment is created
            // once and later resets do not replace it.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            homeFragment = HomeFragmentConnected_.builder().build();

            fragmentTransaction.replace(mainContainerId, homeFragment);
            fragmentTransaction.commit();
        }

        // We are here because user login check is completed. Reload content before reset view on home fragment
        if (loginCheckCompleted)
        {
            Log.v("AUFCOM", "User login completed. Start from reset view");

            // Prefers the directly hosted fragment; otherwise the adapter's home page is reloaded.
            if (homeFragment != null)
                homeFragment.reloadListContent();
            else if (viewPager != null && homeFragmentAdapter != null)
                homeFragmentAdapter.getHomeFragment().reloadListContent();
        }

        // The parent reset runs after this class's content is in place, and the action bar is
        // configured last.
        super.resetView();

        this.initActionBar();
    }

    public void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // Enables the home button, which showMenu maps to toggling the left drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            this.setTitle(" " + getString(R.string.app_name));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        super.initProfileMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(android.R.id.home)
    protected boolean showMenu()
    {
        this.toggleLeftDrawer();
        return true;
    }


    @OptionsItem(R.id.menu_profile)
    protected boolean showMenuProfile()
    {
        this.toogleRightDrawer();
        return true;
    }

    /**
     * METHODE PERMETTANT AFFICHER LE TUTO
     */
    protected void showTutorial()
    {
        // The check uses only the presence of the key, not its value: writing false below still
        // marks the tutorial as seen, so it shows once, and only on non-tablet layouts that
        // include the tutorial container.
        SharedPreferences prefs = getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);

        if (!prefs.contains("aufemininhomefirst") && tutoContainer != null &&
                !getResources().getBoolean(R.bool.is_tablet))
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            TutoFragment tutoFragment = TutoFragment_.builder().build();
            tutoFragment.addView(R.layout.tuto_swipe_show_forum);

            fragmentTransaction.replace(R.id.tuto_container, tutoFragment, TUTO_TRANSACTION_TAG_NAME);
            fragmentTransaction.commit();

            tutoContainer.setVisibility(View.VISIBLE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("aufemininhomefirst", false);
            editor.apply();

            this.isTutoVisible = true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        if (this.isTutoVisible)
            onCloseTutorialButtonClicked();
        else
            super.onBackPressed();
    }

    @Override
    public void onLoginSuccessfull(User user)
    {
        Log.v("AUFCOM", "User login completed");

        // The parent handles the login first; the home content is updated afterwards.
        super.onLoginSuccessfull(user);

        loginCheckCompleted = true;

        // No content exists yet from either layout, so the single home fragment is created here
        // before the reload below.
        if (homeFragment == null && viewPager == null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            homeFragment = HomeFragmentConnected_.builder().build();

            fragmentTransaction.replace(mainContainerId, homeFragment);
            fragmentTransaction.commit();
        }

        if (homeFragment != null)
            homeFragment.reloadListContent();
        else if (viewPager != null && homeFragmentAdapter != null)
            homeFragmentAdapter.getHomeFragment().reloadListContent();

        // The right drawer is rebuilt after a login as well.
        if (rightNavigationDrawerFragment != null)
            rightNavigationDrawerFragment.resetView();
    }

    @Override
    public void onLoginFail(String errorMessage)
    {
        Log.v("AUFCOM", "User login failed");

        super.onLoginFail(errorMessage);

        // On failure only the directly hosted fragment reloads; the pager's home page is left as
        // it is.
        loginCheckCompleted = true;

        if (homeFragment != null)
            homeFragment.reloadListContent();
    }

    @Override
    public void onLogoutSuccessfull()
    {
        // Cleared before the parent's logout handling and before resetView, so that once
        // LoginHelper reports logged out, the next onResume sees no change and does not reset
        // again.
        currentLoginStatus = false;

        super.onLogoutSuccessfull();

        this.resetView();
    }

    /*
    * LISTENER LANCE QUAND L UTILISATEURCLIQUE SUR CLOSE
    */
    @Override
    public void onCloseTutorialButtonClicked()
    {
        if (tutoContainer != null)
        {
            // The container is hidden first; the fragment is looked up by tag because it may
            // already be gone.
            tutoContainer.setVisibility(View.GONE);

            if (getSupportFragmentManager().findFragmentByTag(TUTO_TRANSACTION_TAG_NAME) != null)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag(TUTO_TRANSACTION_TAG_NAME));
                fragmentTransaction.commit();
            }
        }

        this.isTutoVisible = false;
        // Closing the tutorial records the home screen view and shows the action bar again.
        this.setGoogleAnalyticsScreen("home");
        this.getSupportActionBar().show();
    }

    public boolean isTutoVisible()
    {
        return isTutoVisible;
    }

    @Override
    public MenuItemEnum getMenuItemEnum()
    {
        return MenuItemEnum.GO_HOME;
    }


    @Override
    public void onPhotoSelected(int position, Photo photo)
    {
        // Photos without an Album get one holding only the album id, because the swipe screen is
        // started from photo.getAlbum().
        if (photo.getAlbum() == null)
        {
            Album album = new Album();
            album.setAlbumId(photo.getAlbumId());
            photo.setAlbum(album);
        }

        PhotoSwipeActivity_.intent(this)
                .currentPosition(-1)
                .album(photo.getAlbum())
                .start();
    }

    public enum CurentPanelFront
    {
        ALBUM, FORUM, NEWS
    }

    @Override
    public void onArticleClicked(Article article)
    {
        if (article != null)
        {
            // Builds a custom-scheme story URI: for identifier 42 the query becomes id=s42.
            // Concatenating with "" turns the identifier into the string used for %1$s.
            String url = String.format("aufemininnews://story?id=s%1$s", article.getIdentifier() + "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // If no installed app handles the story URI, the article's web URL is opened instead.
            if (intent.resolveActivity(getPackageManager()) == null)
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getUrl()));

            // The event is sent before startActivity, for both the story URI and the web fallback.
            GoogleAnalyticsHelper.sendEvent(application, "home_action", "news_clicked", "external");
            startActivity(intent);
        }
    }
}
