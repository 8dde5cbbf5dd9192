/*
 * Hosts the login flow in a single container. After views are injected, it places either a login
 * fragment or, when the signup extra is set, a sign-up fragment into the container. The login
 * fragment calls back through SignUpButtonListener to swap in the sign-up fragment. The action bar
 * is set up with a title and home button, and that home button toggles the left drawer. Two intent
 * extras drive the behaviour: one hides the sign-up section, and one opens sign-up directly.
 */
package com.calvifen.community.controller.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.DatePickerDialogFragment;
import com.calvifen.community.controller.login.listener.SignUpButtonListener;
import com.calvifen.community.controller.menu.MenuItemEnum;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_login)
@SuppressLint("Registered")
public class LoginActivity extends AufActivity
        implements SignUpButtonListener, DatePickerDialogFragment.DatePickerDialogFragmentListener {

    // ******************* Members *******************
    // ******** Enhanced members **********
    @App
    protected AufApplication application;

    // ******************* Views ********************
    @ViewById(R.id.login_container)
    protected FrameLayout container;

    // ******************* Annotated members *******************
    @Extra("signup_visible_key")
    protected boolean showSignUpSection = true;
    /**
     * When true, resetView skips the login fragment and opens sign-up directly;
     * signupButtonClicked then keeps it off the back stack.
     */
    @Extra("signup_key")
    protected boolean loadSignUp = false;

    @StringRes(R.string.se_connecter)
    protected String loginString;
    @StringRes(R.string.creer_un_compte)
    protected String signupString;

    // ******* Controls members ********
    private LoginFragment loginFragment;
    private SignUpFragment signupFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because window features must be requested before any
        // content is added to the window.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        setTitle(loginString);
    }

    @Override
    @AfterViews
    protected void resetView() {
        super.resetView();

        // Login is shown only if the container exists and sign-up was not requested; otherwise
        // control goes to signupButtonClicked, which uses the same container.
        if (container != null && !loadSignUp) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The showSignUpSection extra is forwarded as a fragment argument, so the login
            // fragment can hide its own sign-up block.
            loginFragment = LoginFragment_.builder()
                    .showSignUpSection(showSignUpSection)
                    .build();
            // Replace, not add, so that calling resetView again leaves a single fragment in the
            // container.
            fragmentTransaction.replace(R.id.login_container, loginFragment);
            fragmentTransaction.commit();
        } else {
            this.signupButtonClicked();
        }

        initActionBar();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            // A transparent drawable hides the icon while keeping the home button clickable.
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens or closes the left drawer instead of navigating up, even
                // though home-as-up is enabled above.
                this.toggleLeftDrawer();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Invoked by the login fragment's sign-up button, and by resetView when sign-up is requested
     * at launch.
     */
    @Override
    public void signupButtonClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        signupFragment = SignUpFragment_.builder().build();
        fragmentTransaction.replace(R.id.login_container, signupFragment);

        // not added to back stack when the sign up screen was requested at launch
        if(!loadSignUp) {
            // Here sign-up replaces the login fragment, so Back returns to login.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }


    // ********************* DatePickerDialogFragmentListener implementation ******************
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, Date date) {
    }


    @Override
    public MenuItemEnum getMenuItemEnum() {
        // Identifies this screen to the menu as the login entry.
        return MenuItemEnum.LOGIN;
    }
}
