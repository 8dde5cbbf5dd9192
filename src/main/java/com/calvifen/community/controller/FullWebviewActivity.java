/*
 * Shows a single web page in a full-screen WebView, with the page title in the action bar and a
 * refresh menu item that shows a spinner while loading. The page to open arrives as an intent
 * extra injected by AndroidAnnotations. Load progress is written to both the progress bar and
 * currentProgress, and each change re-creates the options menu so the refresh item switches
 * between icon and spinner. The back key first walks back through the WebView history and only
 * then leaves the activity, while the action bar home button leaves at once.
 */
package com.calvifen.community.controller;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvifen.community.R;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.view.AufAppMsg;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fullwebview)
public class FullWebviewActivity extends AufActivity {

    @Extra
    protected String startUrl;

    @ViewById(R.id.webview)
    protected WebView webView;

    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    protected MenuItem refreshMenuItem;
    /**
     * Last progress value reported by the WebView, 0 to 100; 100 means loaded, or that nothing
     * will load.
     */
    private int currentProgress;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void resetView() {
        // Runs after views are injected and is queued on the UI thread, so it can safely touch the
        // WebView and action bar.
        super.resetView();

        initActionBar();


        if (startUrl == null) {
            AufAppMsg.showDefaultErrorText(getApplicationContext(), webView);
            // Marks loading as finished so the menu shows the refresh icon rather than a spinner
            // that would never stop.
            currentProgress = 100;
        } else {
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            webView.loadUrl(startUrl);

            webView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    currentProgress = newProgress;
                    // Rebuilds the options menu on every progress step so onCreateOptionsMenu can
                    // toggle the spinner and icon.
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(title);
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                // Links open in this same WebView rather than another app, and the progress bar
                // restarts from zero for the new page.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("AUFCOM", "url => " + url);
                    view.loadUrl(url);
                    progressBar.setProgress(0);
                    return false;
                }
            });
        }
    }

    public void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setDisplayArrow(true);
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        refreshMenuItem.setVisible(true);
        // A menu item with a custom action view does not reach the OptionsItem handler when
        // tapped, so the view gets its own click listener.
        View actionViewRefreshMenuItem = refreshMenuItem.getActionView();
        if(actionViewRefreshMenuItem != null) {
            ImageView iconRefreshImageView = (ImageView) actionViewRefreshMenuItem.findViewById(R.id.refresh_image);
            ProgressBar refreshProgressBar = (ProgressBar) actionViewRefreshMenuItem.findViewById(R.id.progressBar);
            if(currentProgress < 100) {
                iconRefreshImageView.setVisibility(View.GONE);
                refreshProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                iconRefreshImageView.setVisibility(View.VISIBLE);
                refreshProgressBar.setVisibility(View.GONE);
            }
            actionViewRefreshMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads even while a page is still loading, unlike refreshList.
                    webView.reload();
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(R.id.menu_refresh)
    protected void refreshList() {
        // Reload is ignored until the current load reaches 100.
        if(currentProgress == 100)
            webView.reload();
    }

    @OptionsItem(android.R.id.home)
    protected boolean showMenu() {
        // Calls the superclass back handling directly, leaving the activity without stepping back
        // through the web history.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Web history comes first, so the activity closes only once the first page is reached.
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
}
