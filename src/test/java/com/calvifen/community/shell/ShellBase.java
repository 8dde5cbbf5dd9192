package com.calvifen.community.shell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.controller.home.HomeActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the shell tests: start the home as a returning user, find texts, take started intents. */
abstract class ShellBase extends AppTestBase {

	static AufApplication app() {
		return (AufApplication) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("aufeminincommunautepreferences", 0);
	}

	/** A user who ticked "keep me logged in" earlier: the app logs in again on resume. */
	static void keptLogin(long id, String name, String password) {
		prefs().edit().putLong("user_id", id).putString("user_username", name).putString("user_password", password)
				.putBoolean("user_keep_login", true).commit();
	}

	/** The home as shown after the tutorial was seen once. */
	static HomeActivity_ home() {
		prefs().edit().putBoolean("aufemininhomefirst", false).commit();
		return Robolectric.buildActivity(HomeActivity_.class).setup().get();
	}

	static HomeActivity_ loggedInHome(long id, String name, String password) {
		keptLogin(id, name, password);
		HomeActivity_ home = home();
		waitFor("auto-login", () -> app().connectedUser != null && app().connectedUser.getAccessToken() != null);
		return home;
	}

	static TextView find(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView waitText(Activity activity, String text) {
		waitFor(text, () -> {
			later(50);
			return find(activity.getWindow().getDecorView(), text) != null;
		});
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The row of a RecyclerView that holds the view. */
	static View row(View view) {
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("a started activity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Lets the main looper's clock run on (delayed UI actions such as the drawers' 200 ms). */
	static void later(long millis) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Clicks the row of a ListView that shows the text. */
	static void clickRow(android.widget.ListView list, String text) {
		View row = find(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		later(300);
	}

	static void clearStarted() {
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// drop what the start opened
		}
	}
}
