/*
 * Shared helpers for the private message tests, split between driving the app under Robolectric
 * and calling the server directly over HTTP. homeAs starts the home screen and logs a user in;
 * drawerItem and openMessages go through the right drawer to the thread list. row, text, swipe,
 * bubble and screenTexts read or drive what is shown on screen. token, call, threadsOf and
 * threadOf use the web API with a user's bearer token, so tests can set up server state before
 * opening screens and check it afterwards. Started activities are captured as intents and built by
 * hand, and most steps wait through waitFor for asynchronous loads.
 */
package com.calvifen.community.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.controller.menu.MenuAdapter;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.privatemessage.threadlist.PrivateMessageThreadListActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the private message tests: the app's start, its login, its right drawer, and the server seen by a user. */
abstract class PmTestSupport extends AppTestBase {

	/**
	 * The application is the app's own subclass, whose fields, such as the connected user and the
	 * DAOs, the tests read directly.
	 */
	static AufApplication app() {
		return (AufApplication) RuntimeEnvironment.getApplication();
	}

	/** The launcher (tutorial already seen) with a user logged in through the right drawer's login button. */
	static ActivityController<HomeActivity_> homeAs(String username, String password) {
		// Marks the home tutorial as seen before the activity is built, so it does not cover the
		// login button; commit writes synchronously before setup reads it.
		app().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("aufemininhomefirst", false).commit();
		ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
		Activity home = controller.get();
		home.findViewById(R.id.connection_button).performClick();
		// Runs queued main-thread work so that any activity the click starts is recorded before
		// the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// phone: the login screen; tablet: the login popup over the home
		Activity login = intent == null ? home : Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_edittext)).setText(username);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.connexion_button).performClick();
		// Login completes asynchronously and counts as done once the application holds a connected
		// user.
		waitFor("login of " + username, () -> app().connectedUser != null);
		// Runs the home screen's pause and resume callbacks after login, so work done on resume
		// sees the connected user.
		controller.pause().resume();
		return controller;
	}

	/** Taps a row of the right drawer and returns the intent it started. */
	static Intent drawerItem(Activity activity, MenuItemEnum item) {
		// The list lives inside the right drawer; its adapter is set asynchronously, hence the
		// wait.
		ListView list = (ListView) activity.findViewById(R.id.right_drawer).findViewById(R.id.menu_list_view);
		waitFor("drawer list", () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Rows that are not MenuItem are skipped, and each row whose reference matches is
			// clicked.
			if (o instanceof MenuAdapter.MenuItem && ((MenuAdapter.MenuItem) o).reference == item) {
				// performItemClick needs a row view, so one is built from the adapter because the
				// row need not be on screen.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Half a second of main-looper time lets delayed work after the click run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Only the next started intent is returned; the assertion fails the test when the item
		// started nothing.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("drawer opened nothing", intent);
		return intent;
	}

	/** Right drawer, "my messages": the thread list screen, once its first rows are shown. */
	static PrivateMessageThreadListActivity_ openMessages(Activity home, int rows) {
		Intent intent = drawerItem(home, MenuItemEnum.MY_MESSAGES);
		assertEquals(PrivateMessageThreadListActivity_.class.getName(), intent.getComponent().getClassName());
		PrivateMessageThreadListActivity_ activity = Robolectric.buildActivity(PrivateMessageThreadListActivity_.class, intent).setup().get();
		RecyclerView list = list(activity);
		// Waits for at least rows items; with rows 0, only the adapter has to exist.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
		return activity;
	}

	static RecyclerView list(Activity activity) {
		return (RecyclerView) activity.findViewById(R.id.recycler_view);
	}

	static View row(RecyclerView list, int position) {
		// Scrolling and then idling lays out the row so its holder exists; null is returned if the
		// position still has no holder.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Drags a row horizontally with the finger: direction 1 to the right, -1 to the left. */
	static void swipe(RecyclerView list, int position, int direction) {
		View row = row(list, position);
		// The drag starts at the row's vertical middle and the list's horizontal centre, and w is
		// the width that the travel is based on.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() / 2f, w = list.getWidth();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, each 4.5% of the width further and 10 ms apart: on a 1000 px list the
			// finger goes 45, 90 and so on to 450 px, 45% of the width, where the up event lands
			// at 110 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + direction * i * w * 0.045f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + direction * w * 0.45f, y, 0));
		// Two seconds of looper time let the swipe settle and any resulting dialog or intent
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The unread bubble of the action bar's profile item. */
	static TextView bubble(Activity activity) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// The bubble sits in the action view of the toolbar's profile item, not in the activity's
		// layout.
		return (TextView) toolbar.getMenu().findItem(R.id.menu_profile).getActionView().findViewById(R.id.bubble);
	}

	/** Every text shown in the activity's window (snackbars included). */
	static String screenTexts(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView());
	}

	// ---- the server, seen by a user through its web API (state set-up and checks) ----

	static String token(String username, String password) throws Exception {
		// The body is form-encoded, so both values are URL-encoded; call picks the form content
		// type because this body does not start with a brace.
		String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
		// The token endpoint's JSON answer must contain access_token, or getString throws.
		return new JSONObject(call("POST", "oauth2", null, form)).getString("access_token");
	}

	static String call(String method, String path, String token, String body) throws Exception {
		// Every path is relative to the API base, and the request is real HTTP that does not go
		// through the app.
		HttpURLConnection c = (HttpURLConnection) new URL("https://fr.community.example/reloaded/api/" + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("Authorization", "Bearer " + token);
		}
		if (body != null) {
			c.setDoOutput(true);
			// A body that starts with a brace is sent as JSON; any other body is sent as a form.
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		// For statuses of 400 and above, the body is on the error stream, which can be null,
		// leaving the result empty.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			// Reads until read returns -1 at the end of the stream; a 4096-byte buffer never gets
			// 0 back.
			for (int n; (n = in.read(b)) > 0; ) {
				bytes.write(b, 0, n);
			}
		}
		// Status 409 comes back as the string 409 instead of its body, so tests compare against
		// that marker; other errors return their body unchanged.
		return code == 409 ? "409" : bytes.toString("UTF-8");
	}

	/** The threads of page 1 the server lists for a user. */
	static JSONArray threadsOf(String username, String password) throws Exception {
		String json = call("GET", "private-messages/thread?page=1", token(username, password), null);
		// The threads sit under _embedded.threads in the page's JSON.
		return new JSONObject(json).getJSONObject("_embedded").getJSONArray("threads");
	}

	/**
	 * Returns the first thread on page 1 with exactly that title, or null; later pages are not
	 * searched.
	 */
	static JSONObject threadOf(String username, String password, String title) throws Exception {
		JSONArray threads = threadsOf(username, password);
		for (int i = 0; i < threads.length(); i++) {
			if (title.equals(threads.getJSONObject(i).getString("title"))) {
				return threads.getJSONObject(i);
			}
		}
		return null;
	}
}
