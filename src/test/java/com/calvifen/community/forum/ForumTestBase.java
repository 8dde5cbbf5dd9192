/*
 * Static helpers shared by the forum tests, all bound to the Robolectric application that app()
 * returns. UI steps start HomeActivity_ and move between screens with follow(), which turns the
 * last started intent into a set-up activity. find() walks the shown view tree for a text, row()
 * climbs from that text to its RecyclerView row, and swipe() feeds touch events to the row's list.
 * post() and get() call the HTTP API directly, outside the app, to seed or read data.
 */
package com.calvifen.community.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.UserWS;
import com.calvifen.community.model.webservice.listener.LoginListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Small shared steps of the forum tests: start, login, finding texts, swipes and raw calls to the replacement. */
abstract class ForumTestBase extends AppTestBase {

	/**
	 * Casts Robolectric's application to the app class so tests can reach its DAOs and connected
	 * user.
	 */
	static AufApplication app() {
		return (AufApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * commit() writes synchronously, so the flag is stored before the next activity reads the same
	 * preferences file.
	 */
	static void prefs(String key) {
		app().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
	}

	/** The app's own login call with alice, stored as the login screen stores it. */
	static void login() {
		// Only success is handled, by storing the user as the login screen does; a failed login
		// shows up as a timeout of the wait below.
		UserWS.loginUser(app(), "alice", "alice123", new LoginListener() {
			public void onLoginSuccessfull(User user) { LoginHelper.storeUserConnexion(app(), user, true); }
			public void onLoginFail(String errorString) { }
			public void onLogoutSuccessfull() { }
			public void onLogoutFail() { }
		});
		waitFor("login", () -> app().connectedUser != null);
	}

	/** Home (tutorial already seen) → "All discussions" → the forum list the app starts. */
	static Activity openForums() {
		prefs("aufemininhomefirst");
		Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		// The home header loads asynchronously, so the link is awaited before it is clicked.
		waitFor("home header", () -> find(home, "All discussions") != null);
		find(home, "All discussions").performClick();
		Activity forums = follow(home);
		// Waiting for Cooking makes sure the forum list has data before callers click its rows.
		waitFor("forums", () -> find(forums, "Cooking") != null);
		return forums;
	}

	/** Forum list → the forum's row → the thread's row → the responses screen the app starts (phone). */
	static Activity openThread(String forum, String title) {
		Activity forums = openForums();
		row(forums, forum).performClick();
		waitFor("threads", () -> find(forums, title) != null);
		row(forums, title).performClick();
		Activity responses = follow(forums);
		// The alert button appears with the first cell and is taken as the sign that the thread
		// has loaded.
		waitFor("first cell", () -> responses.findViewById(com.calvifen.community.R.id.alert_button) != null);
		return responses;
	}

	/**
	 * Formats a string resource with the app's context; for example, s(R.string.rep, 21) fills in
	 * a reply count of 21.
	 */
	static String s(int id, Object... args) {
		return app().getString(id, args);
	}

	/** Builds the activity the given one started, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		// Taking the next started intent consumes it from the shadow's queue, so each call follows
		// the start that came after the previous one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			// The class is loaded from the intent's component name, so only explicit intents can
			// be followed; the intent is passed on so the new activity gets its extras.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search that returns the first matching TextView, on substring match. isShown
	 * also needs visible ancestors, so text under a hidden parent never matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		}
		return null;
	}

	/** The row (direct child of a RecyclerView) that shows the text. */
	static View row(Activity a, String text) {
		// Climbs from the matched view to the ancestor whose parent is a RecyclerView; the result
		// is null when the text is not found.
		View v = find(a, text);
		while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger drag to the right across the row, as FavoriteSwipableRecyclerViewTouchListener reads it. */
	static void swipe(View row) {
		RecyclerView rv = (RecyclerView) row.getParent();
		// The touch starts 10 px inside the left edge at mid-height. It moves 100 px, then 80% of
		// the row width to the right: a row at left 0 and 1000 px wide ends at x = 810.
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 100, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + row.getWidth() * 0.8f, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + row.getWidth() * 0.8f, y, 0));
		// One second of looper time lets the work posted by the swipe run before the caller checks
		// the screen.
		idle(1000);
	}

	/** Another user's client: a raw multipart POST to the replacement (fr host). Returns the body. */
	static String post(String path, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://fr.community.example/reloaded/api/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		StringBuilder b = new StringBuilder();
		// Fields are read as name and value pairs; an odd count throws on the missing value.
		for (int i = 0; i < fields.length; i += 2) {
			b.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		// The closing boundary ends the multipart body.
		b.append("--XyZ--\r\n");
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL("http://fr.community.example/reloaded/api/" + path).openConnection());
	}

	private static String read(HttpURLConnection c) throws Exception {
		// Status 400 and above is read from the error stream, so a failed call returns its body
		// instead of throwing. The \A delimiter makes Scanner read the whole stream as one token,
		// and an empty body gives "".
		try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
