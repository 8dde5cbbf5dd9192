package com.calvifen.community.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the user tests: the home screen without its tutorial, the right drawer, the screen's texts. */
abstract class UserTestSupport extends AppTestBase {

	static AufApplication app() {
		return (AufApplication) RuntimeEnvironment.getApplication();
	}

	static android.content.SharedPreferences prefs() {
		return app().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);
	}

	/** The launcher screen, its first-run tutorial marked as seen. */
	static HomeActivity_ home() {
		prefs().edit().putBoolean("aufemininhomefirst", false).commit();
		return Robolectric.buildActivity(HomeActivity_.class).setup().get();
	}

	/** Clicks a view of the right drawer (e.g. connection_button) and returns the activity it started, if any. */
	static Intent clickInDrawer(Activity activity, int id) {
		View drawer = activity.findViewById(R.id.right_drawer);
		drawer.findViewById(id).performClick();
		waitFor("drawer action", () -> true);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static View view(Activity a, int containerId) {
		return a.getWindow().findViewById(containerId);
	}

	/** The kept login the app reads on resume (AufActivity.loginUser), as LoginHelper.storeUserConnexion writes it. */
	static void keepLogin(String username, String password) {
		prefs().edit().putLong("user_id", 0).putString("user_username", username).putString("user_password", password)
				.putBoolean("user_keep_login", true).commit();
	}

	/** Home screen signed in through the app's auto sign-in on resume. */
	static HomeActivity_ homeAs(String username, String password) {
		keepLogin(username, password);
		HomeActivity_ home = home();
		waitFor("auto sign-in", () -> app().connectedUser != null && app().connectedUser.getAccessToken() != null);
		return home;
	}

	/** Clicks the right drawer's row of the given page; the drawer runs it after a short delay. */
	static Intent drawerItem(Activity a, com.calvifen.community.controller.menu.MenuItemEnum item) {
		android.widget.ListView list = a.findViewById(R.id.right_drawer).findViewById(R.id.menu_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof com.calvifen.community.controller.menu.MenuAdapter.MenuItem
					&& ((com.calvifen.community.controller.menu.MenuAdapter.MenuItem) o).reference == item) {
				list.performItemClick(list, i, i);
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		return shadowOf(a).getNextStartedActivity();
	}

	/** All texts shown in the window (snackbars included). */
	static String screen(Activity a) {
		return screen(a.getWindow());
	}

	static String screen(android.app.Dialog d) {
		return screen(d.getWindow());
	}

	static String screen(android.view.Window w) {
		return shownTexts(w.getDecorView());
	}

	/** Waits for a text on screen, letting time pass so that queued snackbars take their turn. */
	static void waitForText(Activity a, String text) {
		waitFor(text, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return screen(a).contains(text);
		});
	}

	static String str(int id) {
		return app().getString(id);
	}
}
