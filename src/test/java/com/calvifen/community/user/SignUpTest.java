package com.calvifen.community.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.helper.LoginHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends UserTestSupport {

	/**
	 * The drawer click only records the started intent, so the activity is built here from that
	 * same intent after checking that it targets LoginActivity_.
	 */
	private static Activity openSignUp() {
		Intent intent = clickInDrawer(home(), R.id.signup_button);
		assertEquals(LoginActivity_.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
		// type casts findViewById's result straight to EditText, so the form must exist inside
		// login_container before any field is filled.
		waitFor("sign-up form", () -> view(a, R.id.login_container).findViewById(R.id.email_edittext) != null);
		return a;
	}

	/**
	 * setText replaces earlier text, so signUpChecks can reuse one form for several attempts
	 * without clearing it; an empty string leaves the field empty.
	 */
	private static void fill(View form, String login, String mail, String pass, String confirm) {
		type(form, R.id.login_edittext, login);
		type(form, R.id.email_edittext, mail);
		type(form, R.id.password_edittext, pass);
		type(form, R.id.confirm_password_edittext, confirm);
		click(form, R.id.signup_button);
	}

	/** Drawer "sign up" → form → account created on the server (confirmation shown), then it can sign in. */
	@Test
	public void emailSignUp() {
		Activity a = openSignUp();
		View form = view(a, R.id.login_container);
		fill(form, "dana", "dana@mail.example", "dana123", "dana123");
		// A successful sign-up swaps the form's scrollview for confirm_container.
		waitFor("confirmation", () -> form.findViewById(R.id.confirm_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.findViewById(R.id.scrollview).getVisibility());
		assertTrue(screen(a).contains(str(R.string.login_inscription_ok)));
		// Signing in goes through a new home screen and the kept login in preferences, which
		// proves the server accepts dana123 and stored the e-mail typed in the form.
		homeAs("dana", "dana123");
		assertEquals("dana@mail.example", app().connectedUser.getEmail());
	}

	/** Tablet: the e-mail step over the home for social data without e-mail, given an address and sent. */
	private static View mailStep(HomeActivity_ home, String uid, String mail) throws Exception {
		// The JSON carries a UID and no e-mail, which opens the e-mail step; uid is spliced into
		// the JSON text as is, so it must not contain a quote or backslash.
		LoginHelper.showSignupMailPopup(home, new JSONObject("{\"UID\":\"" + uid + "\"}"));
		View overlay = view(home, R.id.login_frame_container_tablet);
		waitFor("mail step", () -> overlay.findViewById(R.id.email_edittext) != null);
		type(overlay, R.id.email_edittext, mail);
		click(overlay, R.id.signup_button);
		return overlay;
	}

	/** Rules: each input check, in the app's order, and a refusal by the server (name taken). */
	@Test
	public void signUpChecks() {
		Activity a = openSignUp();
		View form = view(a, R.id.login_container);
		// With every field empty the expected text is three messages joined by newlines in the
		// order name, address, password, so a change to the app's check order breaks this test.
		fill(form, "", "", "", "");
		waitFor("all empty", () -> screen(a).contains(str(R.string.login_nom_utilisateur_requis) + "\n"
				+ str(R.string.login_adresse_requise) + "\n" + str(R.string.login_mot_de_passe_requis)));
		// Name present, malformed address and a password without confirmation give two messages,
		// address first.
		fill(form, "dana", "not-an-address", "x", "");
		waitFor("bad mail, no confirmation", () -> screen(a).contains(str(R.string.login_adresse_mail_incorrecte) + "\n"
				+ str(R.string.login_mot_de_passe_confirmation_requise)));
		fill(form, "dana", "dana@mail.example", "x", "y");
		waitFor("mismatch", () -> screen(a).contains(str(R.string.login_mots_de_passe_non_corespondants)));
		// The button stays enabled after a refused attempt, which the next fill needs to click it.
		assertTrue(form.findViewById(R.id.signup_button).isEnabled());

		// These values pass every local check, so the request reaches the server, whose refusal
		// appears in a dialog rather than on the form.
		fill(form, "alice", "other@mail.example", "x", "x");
		waitFor("server refusal", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("already taken"));
		assertTrue(form.findViewById(R.id.signup_button).isEnabled());
	}

	/** Tablet: the sign-up overlay from the drawer closes with its close button. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-xhdpi")
	public void closeSignUpOverlay() {
		HomeActivity_ home = home();
		// Under tablet qualifiers the drawer opens the overlay inside the home activity, so the
		// returned intent is ignored.
		clickInDrawer(home, R.id.signup_button);
		View overlay = view(home, R.id.login_frame_container_tablet);
		waitFor("overlay", () -> overlay.findViewById(R.id.email_edittext) != null);
		click(overlay, R.id.signup_close_button);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	/** Tablet: social data without e-mail → e-mail step (with its checks) → social sign-up → signed in. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-xhdpi")
	public void socialMissingEmailThenSocialSignUp() throws Exception {
		HomeActivity_ home = home();
		// mailStep is not used here because the first click is made with the e-mail field empty,
		// to check the required-address message.
		LoginHelper.showSignupMailPopup(home, new JSONObject("{\"UID\":\"social-new\"}"));
		View overlay = view(home, R.id.login_frame_container_tablet);
		waitFor("mail step", () -> overlay.findViewById(R.id.email_edittext) != null);
		click(overlay, R.id.signup_button);
		waitFor("mail required", () -> screen(home).contains(str(R.string.login_adresse_requise)));
		type(overlay, R.id.email_edittext, "newbie@mail.example");
		click(overlay, R.id.signup_button);
		// A valid address turns the same overlay into the social sign-up form, recognised by its
		// confirmation field.
		waitFor("social sign-up step", () -> overlay.findViewById(R.id.confirm_password_edittext) != null);

		type(overlay, R.id.login_edittext, "newbie");
		type(overlay, R.id.password_edittext, "pw1");
		type(overlay, R.id.confirm_password_edittext, "pw2");
		click(overlay, R.id.signup_button);
		waitFor("mismatch", () -> screen(home).contains(str(R.string.login_mots_de_passe_non_corespondants)));
		// Only the confirmation is retyped; the name and password fields keep their text from the
		// refused attempt.
		type(overlay, R.id.confirm_password_edittext, "pw1");
		click(overlay, R.id.signup_button);
		waitFor("signed in", () -> app().connectedUser != null);
		assertEquals("newbie", app().connectedUser.getUsername());
		assertEquals("newbie@mail.example", app().connectedUser.getEmail());
		assertNotNull(app().connectedUser.getAccessToken());
		// Social sign-up stores the login with the keep-login flag set.
		assertTrue(prefs().getBoolean("user_keep_login", false));
	}

	/** Tablet: the social sign-up overlay closed while its request runs: the new account is still signed in and kept. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-xhdpi")
	public void socialSignUpClosedWhileItRunsKeepsTheLogin() throws Exception {
		View overlay = mailStep(home(), "social-new", "newbie@mail.example");
		waitFor("social sign-up step", () -> overlay.findViewById(R.id.confirm_password_edittext) != null);
		type(overlay, R.id.login_edittext, "newbie");
		type(overlay, R.id.password_edittext, "pw1");
		type(overlay, R.id.confirm_password_edittext, "pw1");
		click(overlay, R.id.signup_button);
		// Runs the tasks the click queued on the main looper, so the close comes after the sign-up
		// has been handed off, not before it.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		click(overlay, R.id.signup_close_button);
		waitFor("signed in", () -> app().connectedUser != null);
		// The username in preferences shows the new login was stored even though its overlay was
		// closed.
		waitFor("login kept", () -> "newbie".equals(prefs().getString("user_username", null)));
	}

	/** Tablet: the social e-mail matches bob's account → link step → bob's password → signed in as bob. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-xhdpi")
	public void linkSocialProfileToAccount() throws Exception {
		HomeActivity_ home = home();
		View overlay = mailStep(home, "social-bob", "bob@mail.example");
		waitFor("link step", () -> overlay.findViewById(R.id.link_button) != null);
		// An e-mail that matches an existing account opens the link step, greeting that account's
		// name through the %1$s placeholder.
		assertTrue(screen(home).contains(str(R.string.bienvenue_user).replace("%1$s", "bob")));
		click(overlay, R.id.link_button);
		// Clicking link with the password field still empty must give the password-required
		// message, not a request.
		waitFor("password required", () -> screen(home).contains(str(R.string.login_mot_de_passe_complete)));
		type(overlay, R.id.password_edittext, "bob123");
		click(overlay, R.id.link_button);
		waitFor("signed in", () -> app().connectedUser != null);
		assertEquals("bob", app().connectedUser.getUsername());
		assertNotNull(app().connectedUser.getAccessToken());
		assertFalse(app().connectedUser.getAccessToken().isExpired());
	}
}
