/*
 * Robolectric tests of the user profile screen: viewing one's own profile, adding and removing a
 * contact, blacklisting, writing a private message, the sign-in prompt for visitors and closing
 * the tablet overlay. Other users' profiles are opened through ProfileHelper.showProfilePopup,
 * which on a phone starts ProfileActivity_. The test builds that activity from the started intent
 * and waits until the name shows and the contact button is enabled. Counts in the local friends
 * table, filtered by the signed-in user, show whether contact and blacklist actions are also
 * recorded locally.
 */
package com.calvifen.community.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationActivity_;
import com.calvifen.community.controller.profile.ProfileActivity_;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.model.entity.user.Friend;
import com.calvifen.community.model.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends UserTestSupport {

	/**
	 * Only the identifier and username are set; the other details the tests check appear once the
	 * profile loads.
	 */
	private static User user(long id, String name) {
		User u = new User();
		u.setIdentifier(id);
		u.setUsername(name);
		return u;
	}

	/** A profile opened as an avatar tap does (ProfileHelper.showProfilePopup), on a phone. */
	private static Activity profileOf(HomeActivity_ home, User u) {
		// Opened the way an avatar tap opens it, anchored on the right drawer view.
		ProfileHelper.showProfilePopup(home, u, home.findViewById(R.id.right_drawer));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileActivity_.class.getName(), intent.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
		// Waits for both the name and an enabled contact button, so the tests only click actions
		// after loading ends.
		waitFor("profile loaded", () -> screen(p).contains(u.getUsername()) && p.findViewById(R.id.add_as_favorite).isEnabled());
		return p;
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts friend rows owned by the signed-in user whose contact flag, or whose blacklist flag
	 * when contact is false, is true.
	 */
	private static long relations(boolean contact) throws Exception {
		return app().friendDao.queryBuilder().where().eq(Friend.PARENT, app().connectedUser).and()
				.eq(contact ? Friend.IS_CONTACT : Friend.IS_BLACKLIST, true).countOf();
	}

	/** Drawer "profile" row shows the signed-in user's own profile, without the action buttons. */
	@Test
	public void viewOwnProfileFromDrawer() {
		HomeActivity_ home = homeAs("alice", "alice123");
		Intent intent = drawerItem(home, MenuItemEnum.PROFIL);
		Activity p = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
		waitFor("details", () -> screen(p).contains("Paris") && screen(p).contains("Martin"));
		assertTrue(screen(p).contains("Cooking"));
		// On one's own profile the action buttons are hidden.
		assertEquals(View.GONE, p.findViewById(R.id.button_container).getVisibility());
	}

	/** Add carol as contact, then remove her; the label, the friends table and the messages follow. */
	@Test
	public void addAndRemoveContact() throws Exception {
		Activity p = profileOf(homeAs("alice", "alice123"), user(3, "carol"));
		assertEquals(str(R.string.ajout_contact), label(p, R.id.add_as_favorite));
		p.findViewById(R.id.add_as_favorite).performClick();
		waitFor("added", () -> label(p, R.id.add_as_favorite).equals(str(R.string.retrait_contact)));
		waitForText(p, str(R.string.ajout_contact_success));
		// The count is taken after adding, and removal must lower it by exactly one, so contacts
		// alice already has do not affect the check.
		long withCarol = relations(true);
		// The button is disabled while a request runs, so the second click waits until it is
		// enabled again.
		waitFor("button back", () -> p.findViewById(R.id.add_as_favorite).isEnabled());
		p.findViewById(R.id.add_as_favorite).performClick();
		waitFor("removed", () -> label(p, R.id.add_as_favorite).equals(str(R.string.ajout_contact)));
		waitForText(p, str(R.string.supression_contact_success));
		assertEquals(withCarol - 1, relations(true));
	}

	/** Blacklist bob, then take him off the blacklist. */
	@Test
	public void blacklistAndUnblacklist() throws Exception {
		Activity p = profileOf(homeAs("alice", "alice123"), user(2, "bob"));
		p.findViewById(R.id.blacklist).performClick();
		waitFor("blacklisted", () -> label(p, R.id.blacklist).equals(str(R.string.retirer_de_la_blacklist)));
		waitForText(p, str(R.string.ajout_blacklist_success));
		// Exactly one blacklist row must exist after blacklisting, and none after removal.
		assertEquals(1, relations(false));
		waitFor("button back", () -> p.findViewById(R.id.blacklist).isEnabled());
		p.findViewById(R.id.blacklist).performClick();
		waitFor("unblacklisted", () -> label(p, R.id.blacklist).equals(str(R.string.blacklister)));
		waitForText(p, str(R.string.suppression_blacklist_success));
		assertEquals(0, relations(false));
	}

	/** "send a private message" opens the new-message screen for this user. */
	@Test
	public void sendPrivateMessageFromProfile() {
		Activity p = profileOf(homeAs("alice", "alice123"), user(2, "bob"));
		p.findViewById(R.id.send_private_message).performClick();
		Intent intent = shadowOf(p).getNextStartedActivity();
		assertEquals(PrivateMessageThreadCreationActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals("bob", ((User) intent.getSerializableExtra("recipient")).getUsername());
	}

	/** Profile actions need a login: a visitor gets the prompt, whose action opens the login screen. */
	@Test
	public void visitorIsAskedToSignIn() throws Exception {
		Activity p = profileOf(home(), user(2, "bob"));
		p.findViewById(R.id.add_as_favorite).performClick();
		waitFor("prompt", () -> screen(p).contains(str(R.string.erreur_login_obligatoire_pour_ajout_contact)));
		// The visitor's click must not change the label.
		assertEquals(str(R.string.ajout_contact), label(p, R.id.add_as_favorite));
		// The prompt is a design-library snackbar, and its action button is found in the window's
		// decor view.
		View action = p.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
		action.performClick();
		waitFor("login", () -> {
			// Each call takes the next intent off the queue, so the loop passes over other intents
			// until the login screen's appears.
			Intent next = shadowOf(p).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(LoginActivity_.class.getName());
		});
	}

	/** Tablet: the profile overlay closes with its close button. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-xhdpi")
	public void closeProfileOverlay() {
		HomeActivity_ home = home();
		ProfileHelper.showProfilePopup(home, user(2, "bob"), home.findViewById(R.id.right_drawer));
		View overlay = view(home, R.id.profile_frame_container_tablet);
		waitFor("overlay", () -> screen(home).contains("Lyon"));
		click(overlay, R.id.profile_close_button);
		// Advances the main looper by 2 s so the overlay can finish closing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// Closing must remove the profile content from the overlay while home stays open.
		assertNull(overlay.findViewById(R.id.profile_close_button));
		assertTrue(!home.isFinishing());
	}
}
