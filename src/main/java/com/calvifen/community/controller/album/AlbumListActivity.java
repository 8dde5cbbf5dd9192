/*
 * Hosts the album list for one category. It reads an optional deep link, puts an
 * AlbumListByCategoryFragment into the container, and routes album taps from that fragment to the
 * next screen. resetView parses the incoming intent first, so a deep link's category id replaces
 * the category extra before the fragment is built. The one-shot shouldLoadFromWeb flag goes into
 * the fragment arguments and is then cleared. Album selection leads to the album content screen, a
 * password dialog or the photo viewer.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.listener.AlbumSelectionListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@SuppressLint("Registered")
@EActivity(R.layout.activity_album_list)
public class AlbumListActivity extends AufActivity implements AlbumSelectionListener {

    // Ressources
    private static final int CONTAINER_RES_ID = R.id.container;

    @StringRes(R.string.deeplink_album)
    protected String deeplinkAlbum;
    @StringRes(R.string.deeplink_param_categoryid)
    protected String deeplinkParamCategoryId;

    @ViewById(R.id.container)
    protected ViewGroup container;

    /**
     * Current category that the user wants to display
     */
    @Extra("category_key")
    protected Category category;
    @Extra
    protected int initIndexSelected = 0;

    /**
     * Set only by a recognised album deep link. resetView passes it to the fragment and clears it,
     * so a later resetView builds the fragment without forcing a web load.
     */
    protected boolean shouldLoadFromWeb = false;


    /**
     * Runs after view injection. The deep link is handled before the fragment is created because
     * it may replace category. If the container view is absent, the transaction is committed with
     * no operation in it.
     */
    @Override
    @AfterViews
    protected void resetView() {

        // Try to get data from deeplink
        HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());
        // An intent without deep link data yields an empty map, which leaves the category extra in
        // place.
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }

        // Load fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (container != null) {
            AlbumListByCategoryFragment fragment = AlbumListByCategoryFragment_.builder().category(category).shouldLoadFromWeb(shouldLoadFromWeb).build();
            fragmentTransaction.replace(CONTAINER_RES_ID, fragment);
            // Reset right after use so the forced web load happens once per deep link.
            shouldLoadFromWeb = false;
        }

        fragmentTransaction.commit();

        super.resetView();

        initActionBar();
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> data) {
        super.onReceiveDeeplink(data);

        if (data == null || data.size() == 0) return;

        // Defaults to an empty string so a map without a host simply fails the comparison below.
        String host = "";
        if (data.containsKey("host")) {
            host = (String) data.get("host");
        }

        if (host.equals(deeplinkAlbum) && data.containsKey(deeplinkParamCategoryId)) {
            try {
                Long categoryId = Long.parseLong((String) data.get(deeplinkParamCategoryId));
                shouldLoadFromWeb = true;
                // The new Category carries only the parsed id.
                category = new Category();
                category.setCategoryId(categoryId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initActionBar() {

        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * The up arrow closes this activity instead of opening a menu; returning true marks the item
     * as handled.
     */
    @OptionsItem(android.R.id.home)
    protected boolean showMenu() {
        finish();
        return true;
    }

    @Override
    public void onAlbumSelected(final Album album, boolean isMyAlbum) {

        if(isMyAlbum) {
            AlbumContentActivity_.intent(this).album(album).isMyAlbum(true).start();
        }
        else if(album.getPassword() != null && !album.getPassword().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.album_protege);
            builder.setMessage(R.string.album_protege_description);

            // Cancel action
            builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // ok with view
            final EditText input = new EditText(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            input.setLayoutParams(lp);
            builder.setView(input);
            // A null listener here, with the real listener set on the button in onShow, keeps the
            // dialog from closing by itself on OK, so the code decides when to dismiss.
            builder.setPositiveButton(R.string.ok, null);

            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {

                    // The button exists only once the dialog is shown, which is why it is fetched
                    // inside onShow.
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Exact string comparison with the album password. Only a wrong
                            // password dismisses the dialog here; a match opens the photo viewer
                            // at the first photo.
                            if (input.getText().toString().equals(album.getPassword())) {
                                PhotoSwipeActivity_.intent(AlbumListActivity.this).album(album).currentPosition(0).isMyAlbum(false).start();
                            } else {
                                // Posted to the field's queue so the message and the clearing run
                                // after the click handler returns.
                                input.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Shown on the screen: the dialog (and its field) is closed right after.
                                        AufAppMsg.showErrorText(getApplicationContext(), container, getString(R.string.mot_de_passe_incorrect));
                                        input.setText("");
                                    }
                                });
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });

            alertDialog.show();
        }
        else if(album.getNbPhotos() == 0) {
            AlbumContentActivity_.intent(this).album(album).isMyAlbum(false).start();
        }
        else {
            PhotoSwipeActivity_.intent(this).album(album).currentPosition(0).isMyAlbum(false).start();
        }
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        // Reports this screen as the SEE_ALL_ALBUMS menu item.
        return MenuItemEnum.SEE_ALL_ALBUMS;
    }
}
