/*
 * Robolectric tests of the "my contacts" list: paging, opening a contact, swiping right to write,
 * swiping left to remove with a confirmation, and the empty list. Each test signs in through the
 * app with homeAs, takes the intent started by the right drawer's MY_CONTACTS row and builds
 * ContactsListActivity_ from it. Rows are found by username among the RecyclerView's attached
 * children. The paging test first calls the stub server directly over HttpURLConnection to create
 * users and contacts. swipe() feeds a hand-made drag, then advances the main looper so the swipe
 * animation and its callbacks run.
 */
package com.calvifen.community.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.contacts.ContactsListActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationActivity_;
import com.calvifen.community.controller.profile.ProfileActivity_;
import com.calvifen.community.model.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends UserTestSupport {

	/** Signs in through the app, then opens "my contacts" from the right drawer. */
	private static Activity myContacts(String user, String password) {
		// The started intent must target the contacts screen before it is used to build that
		// activity.
		Intent intent = drawerItem(homeAs(user, password), MenuItemEnum.MY_CONTACTS);
		assertEquals(ContactsListActivity_.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ContactsListActivity_.class, intent).setup().get();
	}

	private static RecyclerView list(Activity a) {
		return a.findViewById(R.id.recycler_view);
	}

	/** The row showing this username. */
	private static View row(Activity a, String username) {
		// Only attached children are scanned, so a row scrolled off screen is missed just like an
		// absent one; both return null.
		RecyclerView rv = list(a);
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView name = rv.getChildAt(i).findViewById(R.id.username);
			if (name != null && username.equals(name.getText().toString())) {
				return rv.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger drag across a row: +1 to the right, -1 to the left; the swipe animation is then run. */
	private static void swipe(Activity a, View row, int direction) {
		RecyclerView rv = list(a);
		// The drag runs along the vertical middle of the row and starts at the list's horizontal
		// centre.
		float y = row.getTop() + row.getHeight() / 2f, x0 = rv.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Ten moves 30 ms apart, each 4.5% of the width further on. With a 480 px list, each step
		// moves 21.6 px and the tenth reaches 216 px, where the up event at 330 ms also lands.
		for (int i = 1; i <= 10; i++) {
			rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x0 + direction * i * rv.getWidth() * 0.045f, y, 0));
		}
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x0 + direction * rv.getWidth() * 0.45f, y, 0));
		// Ten steps of 200 ms advance the main looper by 2 s in all.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/**
	 * Sends the request to the stub host and returns the status code followed by the body, for
	 * example "201{...}". A body starting with "{" goes as JSON and any other body as form data.
	 * From 400 upward the error stream is read, so refusals still come back with their body.
	 */
	private static String http(String method, String path, String token, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://fr.community.example/" + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", json.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes("UTF-8")); }
		}
		int code = c.getResponseCode();
		// The \A delimiter makes the whole stream one token; an empty body leaves only the code.
		try (Scanner s = new Scanner(code < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
			return code + (s.hasNext() ? s.next() : "");
		}
	}

	/** My contacts with paging: 25 contacts on the server, the first page, then the rest on scrolling to the end. */
	@Test
	public void myContactsWithPaging() throws Exception {
		// Password grant on the OAuth endpoint. The (?s) flag lets .* cross newlines, so the whole
		// response is replaced by the access_token value.
		String token = http("POST", "reloaded/api/oauth2", null, "username=alice&password=alice123&grant_type=password")
				.replaceAll("(?s).*\"access_token\":\"([^\"]+)\".*", "$1");
		// Creates 24 users, user10 to user33, and adds each as alice's contact, expecting 201 each
		// time. With the contact alice already has, that makes the 25 expected below.
		for (int i = 10; i < 34; i++) {
			http("POST", "reloaded/api/users/register", null, "{\"login\":\"user" + i + "\",\"mail\":\"u" + i + "@mail.example\",\"pass\":\"p\",\"confirm_pass\":\"p\",\"policy\":true}");
			assertTrue(http("POST", "reloaded/api/user/contact", token, "{\"userName\":\"user" + i + "\"}").startsWith("201"));
		}
		Activity a = myContacts("alice", "alice123");
		RecyclerView rv = list(a);
		// At least 20 must arrive before scrolling, so the scroll below asks for the next page.
		waitFor("first page", () -> contactCount(rv) >= 20);
		// Scrolling to the last adapter position is what asks for the next page.
		rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
		// the server's pages hold 20: the 25 come from two pages
		waitFor("second page", () -> contactCount(rv) == 25);
	}

	/**
	 * Positions for which the adapter's getUser returns null are not counted, so the total is
	 * users only.
	 */
	private static int contactCount(RecyclerView rv) {
		int n = 0;
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			if (((com.calvifen.community.controller.contacts.adapter.ContactAdapter) rv.getAdapter()).getUser(i) != null) n++;
		}
		return n;
	}

	/** Tapping a contact opens its profile. */
	@Test
	public void openContact() {
		Activity a = myContacts("alice", "alice123");
		waitFor("bob listed", () -> row(a, "bob") != null);
		row(a, "bob").findViewById(R.id.rootview).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileActivity_.class.getName(), intent.getComponent().getClassName());
		Activity profile = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
		// "Lyon" appears on bob's profile once its details load.
		waitFor("bob's profile", () -> screen(profile).contains("Lyon"));
	}

	/** Swiping a contact to the right opens a new private message to it. */
	@Test
	public void swipeRightToWrite() {
		Activity a = myContacts("alice", "alice123");
		waitFor("bob listed", () -> row(a, "bob") != null);
		swipe(a, row(a, "bob"), 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PrivateMessageThreadCreationActivity_.class.getName(), intent.getComponent().getClassName());
		// The new-message screen receives bob as a serialized User extra.
		assertEquals("bob", ((User) intent.getSerializableExtra("recipient")).getUsername());
	}

	/** Swipe left asks first; "no" keeps the row, "yes" removes it on the server (list then empty: 409). */
	@Test
	public void swipeLeftToRemove() {
		Activity a = myContacts("alice", "alice123");
		waitFor("bob listed", () -> row(a, "bob") != null);
		swipe(a, row(a, "bob"), -1);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(screen(dialog).contains(str(R.string.confirmation_suppression_contact)));
		((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// After "no" the row must be present and slid back to its resting place, with no
		// horizontal offset.
		waitFor("row back", () -> row(a, "bob") != null && row(a, "bob").getTranslationX() == 0);

		swipe(a, row(a, "bob"), -1);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Bob was the only contact, so removing him shows the empty view.
		waitFor("removed", () -> a.findViewById(R.id.no_contact).getVisibility() == View.VISIBLE);
		assertNull(row(a, "bob"));
		waitForText(a, str(R.string.supression_contact_success));

		// Built with no drawer intent, so the list is fetched anew; the server now answers with
		// the empty-list status, which must show "no contact".
		Activity again = Robolectric.buildActivity(ContactsListActivity_.class).setup().get();
		waitFor("409 → no contact", () -> again.findViewById(R.id.no_contact).getVisibility() == View.VISIBLE);
	}

	/** A user without contacts: the server answers 409 and the list shows "no contact". */
	@Test
	public void emptyContactListIs409() {
		// Carol has no contacts on the stub server.
		Activity a = myContacts("carol", "carol123");
		waitFor("no contact", () -> a.findViewById(R.id.no_contact).getVisibility() == View.VISIBLE);
		assertEquals(0, contactCount(list(a)));
	}
}
