/*
 * Hosts an album creation form in one container and the shared album control bar in another, with
 * the bar opened on the tab given by initIndexSelected. When the form reports a new album, it is
 * handed back to the caller as a serializable "album_key" extra with RESULT_OK and the activity
 * closes. Tab clicks on the control bar do not switch anything here: each stores the requested
 * index in AlbumActivity.CURRENT_INDEX and finishes the activity, and the remaining control
 * actions are declined by returning false.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.FrameLayout;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.listener.AlbumControlListener;
import com.calvifen.community.controller.album.listener.AlbumCreationListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.model.entity.Album;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_album_creation)
public class AlbumCreationActivity extends AufActivity implements AlbumCreationListener, AlbumControlListener {

    private static final int CONTAINER_RES_ID = R.id.container;
    private static final int CONTROL_CONTAINER_RES_ID = R.id.control_container;

    @ViewById(R.id.container)
    protected FrameLayout container;

    @ViewById(R.id.control_container)
    protected FrameLayout controlContainer;

    /**
     * When present, this album is passed to the creation fragment; the same key is used for the
     * result in onAlbumCreated.
     */
    @Extra("album_key")
    protected Album album;

    @Extra
    protected int initIndexSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);
    }

    @Override
    @AfterViews
    protected void resetView() {
        // Both fragments go into one transaction, and replace rather than add keeps repeated calls
        // from stacking copies.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(container != null) {
            AlbumCreationFragment_.FragmentBuilder_ builder = AlbumCreationFragment_.builder();

            if(album != null) {
                builder.album(album);
            }

            AlbumCreationFragment fragment = builder.build();
            fragmentTransaction.replace(CONTAINER_RES_ID, fragment);

        }

        if(controlContainer != null) {
            // Only the tab index is passed, so every my-album button flag keeps its false default
            // in the control bar.
            AlbumControlFragment fragment = AlbumControlFragment_.builder()
                    .selectedIndex(initIndexSelected)
                    .build();
            fragmentTransaction.replace(CONTROL_CONTAINER_RES_ID, fragment);
        }

        // commit is asynchronous, so the fragments attach after this method returns.
        fragmentTransaction.commit();
        super.resetView();
        initActionBar();
        this.setTitle(" " + getString(R.string.ajouter_un_album));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    @OptionsItem(android.R.id.home)
    protected boolean back() {
        this.onBackPressed();
        return true;
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_ALBUMS;
    }

    /**
     * The result uses the same "album_key" key as the incoming extra, so a caller can read it back
     * the same way.
     */
    @Override
    public void onAlbumCreated(Album album) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_key", album);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean showMostViewedAlbums() {
        AlbumActivity.CURRENT_INDEX = 0;
        finish();
        return true;
    }

    /**
     * Unlike the other two tabs this answers false, so the control bar neither records index 1 nor
     * requests categories before the activity closes.
     */
    @Override
    public boolean showCategories() {
        AlbumActivity.CURRENT_INDEX = 1;
        finish();
        return false;
    }

    @Override
    public boolean showMyAlbums() {
        AlbumActivity.CURRENT_INDEX = 2;
        finish();
        return true;
    }

    /**
     * The control bar ignores the return value of these action callbacks, so returning false here
     * simply means nothing happens.
     */
    @Override
    public boolean showAlbumCreation() {
        return false;
    }

    @Override
    public boolean showAlbumEdition() {
        return false;
    }

    @Override
    public boolean deletePhoto() {
        return false;
    }

    @Override
    public boolean showCamera() {
        return false;
    }

    @Override
    public boolean showGallery() {
        return false;
    }
}
