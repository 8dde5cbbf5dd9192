/*
 * Robolectric tests of signing in and out. They cover password login on a phone and in the tablet
 * overlay, form checks and server refusal, kept credentials, the forgotten-password and sign-up
 * links, automatic sign-in on resume, drawer logout and access-token refresh. Tests reach the
 * login screen by clicking the right drawer's connection button and building LoginActivity_ from
 * the intent that click starts. With the tablet qualifier no intent is started and the form lives
 * in an overlay on the home screen instead. Results are read back from app().connectedUser, the
 * shared preferences from prefs(), the local user table and the text screen() collects.
 */
package com.calvifen.community.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.controller.login.SignUpFragment;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends UserTestSupport {

	private static Activity openLogin(HomeActivity_ home) {
		// The connection button must start the login screen; that intent is then used to build it.
		Intent intent = clickInDrawer(home, R.id.connection_button);
		assertEquals(LoginActivity_.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
	}

	/**
	 * Takes the form container rather than the activity, so the same steps fill the phone screen
	 * and the tablet overlay.
	 */
	private static void submit(View form, String login, String password) {
		type(form, R.id.login_edittext, login);
		type(form, R.id.password_edittext, password);
		click(form, R.id.connexion_button);
	}

	/** Phone: drawer "connection" → login screen → alice signs in; prefs and the user table hold her. */
	@Test
	public void passwordLoginOnPhone() throws Exception {
		Activity login = openLogin(home());
		submit(view(login, R.id.login_container), "alice", "alice123");
		// A successful login finishes the login screen.
		waitFor("login", login::isFinishing);
		assertEquals("alice", app().connectedUser.getUsername());
		assertEquals("alice", prefs().getString("user_username", null));
		assertEquals(1L, prefs().getLong("user_id", 0));
		// Exactly one row for alice must be in the local user table.
		assertEquals(1, app().userDao.queryBuilder().where().eq("username", "alice").countOf());
	}

	/** Tablet overlay: login overlay over home, sign in, overlay closes; close button hides it. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-xhdpi")
	public void passwordLoginOnTabletOverlay() {
		HomeActivity_ home = home();
		// On a tablet the button starts no activity; the login form opens over home instead.
		assertNull(clickInDrawer(home, R.id.connection_button));
		View overlay = view(home, R.id.login_frame_container_tablet);
		waitFor("overlay", () -> overlay.findViewById(R.id.connexion_button) != null);
		click(overlay, R.id.login_close_button);
		// Checked without waiting, so the close button must hide the overlay at once.
		assertEquals(View.GONE, overlay.getVisibility());

		clickInDrawer(home, R.id.connection_button);
		waitFor("overlay again", () -> overlay.getVisibility() == View.VISIBLE && overlay.findViewById(R.id.connexion_button) != null);
		submit(overlay, "bob", "bob123");
		// Both must hold: a user is signed in and the overlay has closed.
		waitFor("login", () -> app().connectedUser != null && overlay.getVisibility() == View.GONE);
		assertEquals("bob", app().connectedUser.getUsername());
		assertEquals(View.VISIBLE, home.findViewById(R.id.right_drawer).findViewById(R.id.menu_connected_container).getVisibility());
	}

	/** Rules: empty fields are refused before any call; a wrong password shows the server's reason. */
	@Test
	public void loginChecksAndRefusal() {
		Activity login = openLogin(home());
		View form = view(login, R.id.login_container);
		submit(form, "", "");
		// With both fields empty, the two messages appear together, joined by a newline.
		waitFor("snackbar", () -> screen(login).contains(str(R.string.login_login_requis) + "\n" + str(R.string.login_mot_de_passe_complete)));
		submit(form, "alice", "");
		waitFor("snackbar", () -> screen(login).contains(str(R.string.login_mot_de_passe_complete)));
		// A refused form must leave the button usable for the next try.
		assertTrue(form.findViewById(R.id.connexion_button).isEnabled());

		submit(form, "alice", "wrong");
		// The reason text is the stub server's refusal message, shown as is.
		waitFor("refusal", () -> screen(login).contains("Invalid username and password combination"));
		assertTrue(form.findViewById(R.id.login_edittext).isEnabled());
		assertNull(app().connectedUser);
		// A refusal keeps the login screen open with nobody signed in.
		assertFalse(login.isFinishing());
	}

	/** With "keep login" the next login screen is prefilled. */
	@Test
	public void keptLoginIsPrefilled() {
		HomeActivity_ home = home();
		Activity login = openLogin(home);
		View form = view(login, R.id.login_container);
		((CheckBox) form.findViewById(R.id.keep_login_checkbox)).setChecked(true);
		// The keep-login box was ticked just before, so these credentials must be stored for the
		// next login.
		submit(form, "alice", "alice123");
		waitFor("login", login::isFinishing);
		// Opened again from the same home screen; both fields must be prefilled.
		View again = view(openLogin(home), R.id.login_container);
		assertEquals("alice", ((EditText) again.findViewById(R.id.login_edittext)).getText().toString());
		assertEquals("alice123", ((EditText) again.findViewById(R.id.password_edittext)).getText().toString());
		// the kept password does not leave the device in a backup
		assertEquals(0, app().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	/** Forgot password opens the browser on the site's page. */
	@Test
	public void forgotPasswordOpensBrowser() {
		Activity login = openLogin(home());
		click(view(login, R.id.login_container), R.id.forgot_password_button);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The link opens the site's forgotten-password page in a browser.
		assertEquals("http://fr.community.example/reloaded/users/forgotten-password", browser.getDataString());
	}

	/** The login screen's sign-up button shows the sign-up form; back returns to login. */
	@Test
	public void openSignUpFromLogin() {
		Activity login = openLogin(home());
		click(view(login, R.id.login_container), R.id.signup_button);
		waitFor("sign-up form", () -> view(login, R.id.login_container).findViewById(R.id.confirm_password_edittext) != null);
		// The container must hold the sign-up fragment, shown by its confirm-password field.
		assertTrue(((LoginActivity_) login).getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof SignUpFragment);
		login.onBackPressed();
		// Back must return the container to the login form.
		waitFor("login form", () -> view(login, R.id.login_container).findViewById(R.id.connexion_button) != null);
	}

	/** A kept login signs in on resume (password grant); the social data path uses the authorization code. */
	@Test
	public void autoSignInOnResume() {
		homeAs("carol", "carol123");
		assertEquals("carol", app().connectedUser.getUsername());
		// The password grant yields a Bearer token.
		assertEquals("Bearer", app().connectedUser.getAccessToken().getTokenType());

		// Clears the session and rewrites the stored login: alice's name, no password and a stored
		// social login key. A new home screen must then sign in through that key.
		app().connectedUser = null;
		prefs().edit().putString("user_username", "alice").remove("user_password")
				.putString("gigya_login_key", "{\"UID\":\"social-alice\"}").commit();
		Robolectric.buildActivity(HomeActivity_.class).setup();
		waitFor("social sign-in", () -> app().connectedUser != null);
		AccessToken token = app().connectedUser.getAccessToken();
		assertFalse(token.isExpired());
		// The token from the social path must be valid and carry a refresh token.
		assertTrue(token.getRefreshToken() != null);
	}

	/** Drawer logout forgets the user; the drawer offers login again. */
	@Test
	public void logoutFromDrawer() {
		HomeActivity_ home = homeAs("alice", "alice123");
		View drawer = home.findViewById(R.id.right_drawer);
		waitFor("drawer connected", () -> drawer.findViewById(R.id.menu_connected_container).getVisibility() == View.VISIBLE);
		clickInDrawer(home, R.id.logout_button);
		// Checked right after the click, so logout must clear the user and the stored id and
		// password synchronously.
		assertNull(app().connectedUser);
		assertFalse(prefs().contains("user_id"));
		assertFalse(prefs().contains("user_password"));
		waitFor("drawer visitor", () -> drawer.findViewById(R.id.right_menu_not_connected).getVisibility() == View.VISIBLE);
	}

	/** Refresh flow: an expired token is refreshed before an authorized call (my contacts) and the call goes through. */
	@Test
	public void expiredTokenIsRefreshed() {
		HomeActivity_ home = homeAs("alice", "alice123");
		User alice = app().connectedUser;
		String old = alice.getAccessToken().getAccessToken();
		// Forces the token to count as expired before the contacts call.
		alice.getAccessToken().setExpirationDate(-10);
		Intent intent = drawerItem(home, com.calvifen.community.controller.menu.MenuItemEnum.MY_CONTACTS);
		Activity contacts = Robolectric.buildActivity(com.calvifen.community.controller.contacts.ContactsListActivity_.class, intent).setup().get();
		waitFor("contacts", () -> screen(contacts).contains("bob"));
		assertFalse(alice.getAccessToken().isExpired());
		// The contacts call must succeed, which shows bob. It must also leave a new, valid access
		// token in place of the old one.
		assertNotEquals(old, alice.getAccessToken().getAccessToken());
	}
}
