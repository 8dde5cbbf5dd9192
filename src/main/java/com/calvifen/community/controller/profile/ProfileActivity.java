/*
 * Shows a user's profile screen by hosting a profile fragment in the main container. onCreate
 * holds back the shared-element enter transition, and scheduleStartPostponedTransition releases it
 * just before a given view is first drawn. Once the views are bound, resetView turns on the back
 * arrow, titles the action bar with the passed user's name or a generic profile label, and swaps a
 * new fragment into the container, handing over the user when one was supplied. The home button
 * simply finishes the activity.
 */
package com.calvifen.community.controller.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.model.entity.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_profile)
@SuppressLint("Registered")
public class ProfileActivity extends AufActivity {
    
    /**
     * Tag given to the fragment on replace, so it can later be found by tag through the fragment
     * manager.
     */
    private final static String PROFILE_FRAGMENT_TRANSACTION = "ProfileFragmentTransation";
    private final static int CONTAINER_ID = R.id.main_container;
    
    @App protected AufApplication application;
    @ViewById(R.id.main_container) protected FrameLayout container;
    /**
     * Filled from the launching intent's extras; when absent it stays null, the title falls back
     * to the generic label and the fragment gets no user argument.
     */
    @Extra	protected User user;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(null);
    	// The enter transition does not start until supportStartPostponedEnterTransition runs,
    	// which here happens only through scheduleStartPostponedTransition.
    	supportPostponeEnterTransition();
    }
    
    // Resumes the postponed enter transition once the shared element is about to be drawn
    public void scheduleStartPostponedTransition(final View sharedElement) {
    	sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
    		@Override
    		public boolean onPreDraw() {
    			// The listener removes itself first, so the transition is resumed once rather than
    			// on every later frame.
    			sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
    			ProfileActivity.this.supportStartPostponedEnterTransition();
    			// Returning true lets the current frame go ahead and draw.
    			return true;
    		}
    	});
    }
    
    @Override
    @AfterViews
    protected void resetView() {
    	super.resetView();
    	setDisplayArrow(true);
    	initActionBar();
    	// Without the container there is nowhere to put the fragment, so the fragment step is
    	// skipped and only the action bar is set up.
    	if (container != null) {
    		FragmentManager fragmentManager = getSupportFragmentManager();
    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    		ProfileFragment_.FragmentBuilder_ profileFragmentBuilder = ProfileFragment_.builder();
        	if (user != null) {
        		profileFragmentBuilder.user(user);
        	}
    		ProfileFragment profileFragment = profileFragmentBuilder.build();
    		// Replace rather than add, so running resetView again swaps in a fresh fragment
    		// instead of stacking a second one in the same container.
    		fragmentTransaction.replace(CONTAINER_ID, profileFragment, PROFILE_FRAGMENT_TRANSACTION);
    		// The commit is asynchronous; the fragment attaches on a later main-thread pass, not
    		// before this method returns.
    		fragmentTransaction.commit();
    	}
    }
    
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	actionBar.setDisplayShowTitleEnabled(true);
        	actionBar.setDisplayShowHomeEnabled(true);
        	actionBar.setDisplayHomeAsUpEnabled(true);
        	actionBar.setDisplayUseLogoEnabled(true);
        }
    	if (user != null) {
    		setTitle(" " + user.getUsername());
    	} else {
    		setTitle(" " + getString(R.string.profile));
    	}
    }
    
    @OptionsItem(android.R.id.home)
	protected void homeButtonPressed() {
		// Up goes back by closing this activity instead of starting a parent activity.
		finish();
	}

	@Override
	public MenuItemEnum getMenuItemEnum() {
		return MenuItemEnum.PROFIL;
	}

    
}
