/*
 * Drives the app's screens under Robolectric as a user would, and also reaches the test server
 * directly. home() clears the first-run flag and builds the home screen. openAlbums() clicks a
 * drawer row and hands the recorded intent to start(), which rebuilds the next activity from it.
 * login() chains the same steps through the login screen. The text helpers idle the main looper,
 * then walk the visible views of a window or dialog. asUser and api call the server over HTTP
 * outside the app, as another device would; asUser first gets a bearer token with a password grant
 * on every call.
 */
package com.calvifen.community.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.helper.LoginHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.calvifen.community.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Small shared steps of the album tests: the app's own screens, entered as a user would. */
final class Screens {

	private Screens() {}

	/**
	 * The flag is written as false with commit(), which writes synchronously, so it is stored
	 * before the activity is built. The home screen then starts as on a later run rather than the
	 * first run, whose tutorial covers the home in HomeScreenTest.
	 */
	static HomeActivity_ home() {
		RuntimeEnvironment.getApplication().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE)
				.edit().putBoolean("aufemininhomefirst", false).commit();
		return Robolectric.buildActivity(HomeActivity_.class).setup().get();
	}

	/** Left drawer of the home screen, row "Albums". */
	static AlbumActivity_ openAlbums() {
		Activity home = home();
		ListView menu = home.findViewById(R.id.menu_list_view);
		// Clicks row 3 with no row view and id 3; HomeScreenTest shows that row 3 starts the album
		// screen. Idling for a second lets delayed main-looper tasks posted by the click run
		// before start() looks for the intent.
		menu.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return start(home, AlbumActivity_.class);
	}

	/** Builds the activity the app started last from {@code from}. */
	static <T extends Activity> T start(Activity from, Class<T> cls) {
		// peekNextStartedActivity only looks, while getNextStartedActivity consumes the intent, so
		// a later start() on the same activity sees the following one. If another activity was
		// started first, the class check fails rather than building the wrong screen; passing the
		// intent keeps its extras.
		waitFor(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in through the app's login screen, opened from {@code from}. */
	static void login(AufActivity from, String user, String password) {
		// The popup must start LoginActivity_ or start() fails. The login screen finishing itself
		// is the only sign of success that this method waits for.
		LoginHelper.showLoginPopup(from, false);
		Activity login = start(from, LoginActivity_.class);
		((EditText) login.findViewById(R.id.login_edittext)).setText(user);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.connexion_button).performClick();
		waitFor("logged in", login::isFinishing);
	}

	@SuppressWarnings("unchecked")
	static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return (F) f;
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	static RecyclerView.ViewHolder item(RecyclerView rv, int pos) {
		// A RecyclerView creates view holders only during layout. It is measured and laid out at a
		// fixed 720 by 20000 pixels so that the holders exist. findViewHolderForAdapterPosition
		// gives null for a position that did not fit in that height.
		rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 720, 20000);
		return rv.findViewHolderForAdapterPosition(pos);
	}

	static String text(View root, int id) {
		// The view under id must exist and be a TextView, or the call throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text on the window (Snackbars included). */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/**
	 * Idling first lets posted UI updates, such as a Snackbar, enter the tree; a substring match
	 * is enough.
	 */
	static boolean shows(Activity a, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (String t : texts(a)) if (t.contains(text)) return true;
		return false;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, even children marked visible.
		// Buttons and EditTexts are TextViews, so their texts count too; the order is depth-first,
		// parent before children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	static Dialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Texts shown by a dialog (title, message, buttons). */
	static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<>();
		collect(d.getWindow().getDecorView(), out);
		return out;
	}

	/** Presses the dialog's positive (1) or negative (2) button. */
	static void press(Dialog d, int button) {
		// Any value other than 1 presses the negative button; the idle runs the work posted by the
		// click handler.
		d.findViewById(button == 1 ? android.R.id.button1 : android.R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What another device of {@code user} does on the server: a request with that user's token. */
	static int asUser(String user, String password, String method, String path) {
		return asUser(user, password, method, path, null);
	}

	static int asUser(String user, String password, String method, String path, String json) {
		// The JSON is sent as UTF-8 with a JSON content type; null json sends no body at all.
		return asUser(user, password, method, path, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
	}

	/** alice adds {@code n} photos to her album 1 from another device. */
	static void addPhotos(int n) throws java.io.IOException {
		// One blank 32 by 24 RGB image is encoded to JPEG once and reused. Each request is a
		// hand-built multipart body with boundary "b": albumId 1, title "More i" and the file. For
		// n = 3 the titles are More 1 to More 3; n of zero or less uploads nothing. Any status
		// other than 201 fails the test.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		for (int i = 1; i <= n; i++) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--b\r\nContent-Disposition: form-data; name=\"albumId\"\r\n\r\n1\r\n--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nMore "
					+ i + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(jpeg.toByteArray());
			body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
			if (asUser("alice", "alice123", "POST", "album/uploadPhoto", "multipart/form-data; boundary=b", body.toByteArray()) != 201) {
				throw new AssertionError("photo " + i + " not added");
			}
		}
	}

	private static int asUser(String user, String password, String method, String path, String type, byte[] body) {
		try {
			// Two connections: a form-encoded password grant for the token, then the API call
			// carrying it. The status code is returned without reading the body, so callers check
			// error statuses themselves. Any exception becomes an AssertionError named after the
			// path.
			java.net.HttpURLConnection t = (java.net.HttpURLConnection) new URL("https://fr.community.example/reloaded/api/oauth2").openConnection();
			t.setDoOutput(true);
			t.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			t.getOutputStream().write(("grant_type=password&client_id=test&client_secret=test&username=" + user + "&password=" + password)
					.getBytes(StandardCharsets.UTF_8));
			// The pattern has no DOTALL flag, so it matches only when the token answer is on one
			// line.
			String token = read(t.getInputStream()).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://fr.community.example/reloaded/api/" + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				c.getOutputStream().write(body);
			}
			return c.getResponseCode();
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}

	/** The replacement server's state, read over its API. */
	static String api(String path) {
		try {
			// An unauthenticated GET; HttpURLConnection throws on an error status, so that case
			// also ends as an AssertionError.
			return read(new URL("http://fr.community.example/reloaded/api/" + path).openStream());
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		// Try-with-resources closes the stream. Chunks of 8192 bytes are gathered and decoded as
		// UTF-8 once at the end, so a multi-byte character split across two chunks still decodes
		// whole.
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = i.read(b)) > 0; ) out.write(b, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
