/*
 * Checks two kinds of popup on the home: login and sign-up fragments shown in a tablet overlay,
 * and a rating dialog that follows a count of slideshows kept in shared preferences. Robolectric
 * only queues started activities, so each slideshow is started by hand from the queued intent and
 * the dialog is read through ShadowDialog.
 */
package com.calvifen.community.shell;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.album.PhotoSwipeActivity_;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginFragment;
import com.calvifen.community.controller.login.SignUpFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login and sign-up popups on tablet, the rating prompt. */
public class PopupTest extends ShellBase {

	// tablet: log in and sign up open over the home, the account icon hides meanwhile
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-xhdpi")
	public void tabletLoginAndSignUpOverlays() {
		HomeActivity_ home = (HomeActivity_) Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.connection_button).performClick();
		waitFor("login overlay", () -> home.getSupportFragmentManager().findFragmentById(R.id.login_frame_container_tablet) instanceof LoginFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_frame_container_tablet).getVisibility());
		// Back removes the login fragment, so the overlay container is empty before sign-up opens
		// in the same container.
		home.onBackPressed();
		waitFor("closed", () -> home.getSupportFragmentManager().findFragmentById(R.id.login_frame_container_tablet) == null);
		home.findViewById(R.id.signup_button).performClick();
		waitFor("sign-up overlay", () -> home.getSupportFragmentManager().findFragmentById(R.id.login_frame_container_tablet) instanceof SignUpFragment);
	}

	// the fifth slideshow opened from home asks for a rating; "love" opens the store
	@Test
	public void ratingPromptAfterFiveSlideshows() {
		HomeActivity_ home = home();
		clearStarted();
		// Each pass clicks the photo, then builds the slideshow from the queued intent, since the
		// slideshow start is what counts toward the prompt.
		for (int i = 1; i <= 5; i++) {
			((View) waitText(home, "Apple pie").getParent()).performClick();
			Robolectric.buildActivity(PhotoSwipeActivity_.class, nextStarted()).setup();
			if (i < 5) {
				assertNull("not yet at " + i, ShadowDialog.getLatestDialog());
			}
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		clearStarted();
		prompt.findViewById(R.id.appirater_love_button).performClick();
		Intent store = nextStarted();
		// The store link is the market URI of this app's package name.
		assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
		assertTrue(app().getSharedPreferences("com.calvifen.common.appirater", 0).getBoolean("appirater_showed", false));
	}

	// rule: "later" waits five days before counting again
	@Test
	public void ratingPromptLaterWaits() {
		// Presets the stored count to 4, so the next slideshow is the fifth and shows the prompt.
		app().getSharedPreferences("com.calvifen.common.appirater", 0).edit().putInt("appirater_slideshow_oppened", 4).commit();
		HomeActivity_ home = home();
		clearStarted();
		((View) waitText(home, "Apple pie").getParent()).performClick();
		Robolectric.buildActivity(PhotoSwipeActivity_.class, nextStarted()).setup();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.appirater_neutral_button).performClick();
		assertFalse(prompt.isShowing());
		// Clears the dialog ShadowDialog remembers; otherwise the dismissed prompt would still be
		// returned below.
		ShadowDialog.reset();
		((View) waitText(home, "Apple pie").getParent()).performClick();
		Robolectric.buildActivity(PhotoSwipeActivity_.class, nextStarted()).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
