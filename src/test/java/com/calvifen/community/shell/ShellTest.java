/*
 * Robolectric tests for the home screen shell: a notification dialog fed from app settings with a
 * date window, auto-login from a kept password, the unread-message bubble, both drawers, the
 * contact and social rows, the "our apps" carousel and the push registration sent at launch. Each
 * test first seeds data through StubServers or shared preferences. It then builds the home
 * activity with the base class's home() or loggedInHome(), drives views and checks the intents or
 * dialogs that result. Started intents are taken in order through clearStarted() and
 * nextStarted(), so a test clears the queue just before the click whose intent it checks.
 */
package com.calvifen.community.shell;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.controller.menu.MenuAdapter;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.model.datamanager.AppSettingsDataManager;
import com.calvifen.community.controller.privatemessage.threadlist.PrivateMessageThreadListActivity_;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification dialog, auto-login, bubble, drawers, contact, our apps, launch counters. */
public class ShellTest extends ShellBase {

	/**
	 * Formats now plus the offset as a timestamp with a numeric zone. The format is pinned to UTC
	 * and the US locale so the digits do not depend on the host. For example, an offset of -DAY
	 * gives the same clock time one day earlier, ending in +0000.
	 */
	private static String iso(long offsetMillis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	/**
	 * Publishes a localNotif app setting on the stub server as hand-built JSON whose window runs
	 * from now+startOffset to now+endOffset, then reloads the app settings so the next home screen
	 * sees it. The id is spliced in as is, so it must hold no quote. It also forms the preference
	 * keys LAST_DATE_SHOWN_LOCAL_NOTIF_<id> and SHOULD_DISPLAY_LOCAL_NOTIF_<id> that the tests
	 * read.
	 */
	private static void publishLocalNotif(String id, long startOffset, long endOffset) {
		StubServers.putAppSetting("localNotif", "{\"id\":\"" + id + "\",\"title\":\"New version\",\"message\":\"Update now\","
				+ "\"okButtonTitle\":\"OK\",\"laterButtonTitle\":\"Later\",\"neverButtonTitle\":\"Never\","
				+ "\"url\":\"http://www.community.example/update\",\"startDate\":\"" + iso(startOffset) + "\",\"endDate\":\"" + iso(endOffset) + "\"}");
		AppSettingsDataManager.refreshAppSettings(app());
	}

	/**
	 * Waits until the latest alert dialog exists, is showing and has exactly this title, then
	 * returns it. The null check comes first because no dialog may have been raised yet.
	 * contentEquals compares against the shadow's CharSequence title.
	 */
	private static AlertDialog waitDialog(String title) {
		waitFor("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. It is used both as a window offset
	 * and to age the stored last-shown time.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static final String RECIPES_URL = "http://www.community.example/apps/recipes";

	// shown while the date window is open; "later" holds it back for 24 hours, "OK" opens the link and ends it
	@Test
	public void notificationDialogFromAppSettings() {
		// The window runs from one day ago to one day ahead, so now lies inside it.
		publishLocalNotif("n1", -DAY, DAY);
		home();
		AlertDialog dialog = waitDialog("New version");
		// The neutral button must dismiss the dialog and leave a last-shown time stored under the
		// id's key; the default 0 makes a missing key fail the check.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor("dismissed", () -> !dialog.isShowing());
		long shown = app().getSharedPreferences("AppSettingsSharedPreferences", 0).getLong("LAST_DATE_SHOWN_LOCAL_NOTIF_n1", 0);
		assertTrue(shown > 0);
		// Forgets the first dialog, so the null check below can only see a dialog raised by the
		// second home screen.
		ShadowAlertDialog.reset();
		home();
		waitFor("settings read again", () -> true);
		// Gives a second dialog time to appear; none may, because the stored time is less than 24
		// hours old.
		later(1000);
		assertNull("not again within 24 h", ShadowAlertDialog.getLatestAlertDialog());

		// a day later it comes back; OK opens the link and it never shows again
		app().getSharedPreferences("AppSettingsSharedPreferences", 0).edit().putLong("LAST_DATE_SHOWN_LOCAL_NOTIF_n1", shown - DAY - 1000).commit();
		// The stored time was just moved back one day and one second, so the 24-hour hold has run
		// out and the dialog must come back.
		home();
		// Cleared before the click, so the next started intent is the one the positive button
		// opens.
		clearStarted();
		waitDialog("New version").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse("http://www.community.example/update"), nextStarted().getData());
		// The display flag must be stored as false; the default true makes a missing key fail.
		assertFalse(app().getSharedPreferences("AppSettingsSharedPreferences", 0).getBoolean("SHOULD_DISPLAY_LOCAL_NOTIF_n1", true));
	}

	// rule: outside its date window the notification never shows
	@Test
	public void notificationOutsideDateWindowIsNotShown() {
		// The window runs from three days ago to one day ago, so it closed before now.
		publishLocalNotif("old", -3 * DAY, -DAY);
		HomeActivity_ home = home();
		// Waits for the home content first, so the absence of a dialog is checked on a loaded
		// screen and not on one still starting.
		waitText(home, "Quick dinner ideas");
		later(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// the kept password logs the user in again on resume
	@Test
	public void autoLoginWithKeptPassword() {
		// Uses user id 1 with the password the stub server accepts.
		HomeActivity_ home = loggedInHome(1, "alice", "alice123");
		assertEquals("alice", app().connectedUser.getUsername());
		waitFor("account drawer logged in", () -> home.findViewById(R.id.menu_connected_container).getVisibility() == View.VISIBLE);
	}

	// rule: a refused password leaves the visitor logged out
	@Test
	public void autoLoginWithWrongPasswordStaysLoggedOut() {
		// The wrong password is stored before the home screen exists, so the resume-time login
		// uses it.
		keptLogin(1, "alice", "wrong");
		HomeActivity_ home = home();
		waitText(home, "Quick dinner ideas");
		later(1000);
		assertNull(app().connectedUser);
		// The logged-out block of the right drawer must be the one shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.right_menu_not_connected).getVisibility());
	}

	// alice has unread private messages, bob has none
	@Test
	public void unreadBubbleShowsCountAndHidesAtZero() {
		HomeActivity_ home = loggedInHome(1, "alice", "alice123");
		TextView bubble = (TextView) home.findViewById(R.id.menu_profile).findViewById(R.id.bubble);
		waitFor("bubble shown", () -> bubble.getVisibility() == View.VISIBLE);
		// The count of 2 comes from alice's unread messages on the stub server.
		assertEquals("2", bubble.getText().toString());
		DrawerLayout drawers = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		home.findViewById(R.id.menu_profile).performClick();
		waitFor("account drawer open", () -> {
			// the host draws no frames: step the drawer's slide as each frame's draw would
			later(16);
			// Each pass moves the clock by 16 ms, about one frame at 60 Hz, and lets the drawer
			// advance its slide; without it the drawer would not report itself as open.
			drawers.computeScroll();
			return drawers.isDrawerOpen(home.findViewById(R.id.right_drawer));
		});
		// logging out there hides it
		home.findViewById(R.id.logout_button).performClick();
		// Both conditions must hold together: the user is cleared and the bubble is gone, not
		// merely hidden.
		waitFor("bubble hidden", () -> app().connectedUser == null
				&& home.findViewById(R.id.menu_profile).findViewById(R.id.bubble).getVisibility() == View.GONE);

		// Bob signs in on a fresh home screen; his count is zero, and zero must hide the bubble
		// rather than show "0".
		HomeActivity_ bobHome = loggedInHome(2, "bob", "bob123");
		TextView bobBubble = (TextView) bobHome.findViewById(R.id.menu_profile).findViewById(R.id.bubble);
		later(1000);
		waitFor("count read", () -> true);
		assertEquals(View.GONE, bobBubble.getVisibility());
	}

	// left drawer rows
	@Test
	public void leftDrawerOpensForumsAlbumsSocialAndContact() {
		HomeActivity_ home = home();
		ListView menu = (ListView) home.findViewById(R.id.left_drawer).findViewById(R.id.menu_list_view);
		clearStarted();
		// the arrow keys only move over the rows; the centre key opens the selected one
		menu.requestFocus();
		// Three down presses, each sent as a down and an up event with 300 ms between them. After
		// them the selection must rest on the "see all albums" row.
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN}) {
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			later(300);
		}
		assertEquals(MenuItemEnum.SEE_ALL_ALBUMS, ((MenuAdapter.MenuItem) menu.getSelectedItem()).reference);
		// Reads the queue directly rather than through nextStarted(), because here it must be
		// empty.
		assertNull("moving the selection opened a screen", shadowOf(app()).getNextStartedActivity());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		later(300);
		// Only the centre key must start the album screen.
		assertEquals(AlbumActivity_.class.getName(), nextStarted().getComponent().getClassName());

		clickRow(menu, home.getString(R.string.forums));
		Intent intent = nextStarted();
		assertEquals(ForumListActivity_.class.getName(), intent.getComponent().getClassName());
		// The forum screen opens without a transition, and home stays underneath instead of
		// finishing.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
		assertFalse("home stays", home.isFinishing());

		clickRow(menu, home.getString(R.string.albums_home));
		intent = nextStarted();
		assertEquals(AlbumActivity_.class.getName(), intent.getComponent().getClassName());
		// The album row must open the first tab. The default -1 tells a missing extra apart from
		// index 0.
		assertEquals(0, intent.getIntExtra("initIndexSelected", -1));

		clickRow(menu, home.getString(R.string.facebook));
		intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(home.getString(R.string.facebook_url_address), intent.getDataString());

		clickRow(menu, home.getString(R.string.contactez_nous));
		intent = nextStarted();
		// The contact row wraps a send intent in a chooser. The first recipient is the contact
		// address, and the body carries the app version.
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(home.getString(R.string.email_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version : 3.4.4"));
	}

	// the "our apps" block shows the apps of the app settings
	@Test
	public void ourAppsCarouselShowsSettingsApps() {
		HomeActivity_ home = home();
		View block = home.findViewById(R.id.our_app_container);
		// Both the app's name and its description from the settings must appear in the block.
		waitFor("our apps", () -> find(block, "Recipes") != null && find(block, "Our recipe app") != null);
		ViewPager pager = (ViewPager) block.findViewById(R.id.pager);
		// The settings hold exactly one app, so the pager has one page.
		assertEquals(1, pager.getAdapter().getCount());
		// a browser is installed: a tap asks for confirmation, then opens the app's page
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(RECIPES_URL));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Registers an activity that resolves the view intent, so the app finds a browser for the
		// page.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, browser);
		clearStarted();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A press and release at nearly the same point, 80 ms apart, which the carousel must treat
		// as a tap.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 110, 105, 0));
		// Read at once without waiting, so the confirmation must be raised synchronously by the
		// touch.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_popup_content), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming must open the app's page from the settings.
		assertEquals(RECIPES_URL, nextStarted().getDataString());
	}

	// rule: no apps in the settings hides the block
	@Test
	public void ourAppsHiddenWithoutApps() {
		// Waits until the static settings instance from the start-up load exists. It is read by
		// reflection, and waiting lets the empty app list below be published after that first
		// load.
		waitFor("settings of the start", () -> ReflectionHelpers.getStaticField(AppSettingsDataManager.class, "appSettingsInstance") != null);
		// An empty JSON array stands for no apps.
		StubServers.putAppSetting("moreApps", "[]");
		AppSettingsDataManager.refreshAppSettings(app());
		waitFor("settings again", () -> ReflectionHelpers.getStaticField(AppSettingsDataManager.class, "appSettingsInstance") != null);
		HomeActivity_ home = home();
		// With no apps the whole block must be gone, not just empty.
		waitFor("block hidden", () -> home.findViewById(R.id.our_app_container).getVisibility() == View.GONE);
	}

	// logged out: log in, sign up, settings
	@Test
	public void rightDrawerLoggedOut() {
		HomeActivity_ home = home();
		clearStarted();
		home.findViewById(R.id.connection_button).performClick();
		Intent intent = nextStarted();
		assertEquals(LoginActivity_.class.getName(), intent.getComponent().getClassName());
		// The default true makes the check fail unless the login button sets the extra to false;
		// the sign-up button must set it to true.
		assertFalse(intent.getBooleanExtra("signup_key", true));
		home.findViewById(R.id.signup_button).performClick();
		assertTrue(nextStarted().getBooleanExtra("signup_key", false));
		home.findViewById(R.id.disconnected_settings_button).performClick();
		assertEquals(PreferencesActivity_.class.getName(), nextStarted().getComponent().getClassName());
	}

	// logged in: account list, settings, log out
	@Test
	public void rightDrawerLoggedIn() {
		HomeActivity_ home = loggedInHome(1, "alice", "alice123");
		ListView list = (ListView) home.findViewById(R.id.right_drawer).findViewById(R.id.menu_list_view);
		// The list is ready once a row with alice's name appears.
		waitFor("account list", () -> find(list, "alice") != null);
		clearStarted();
		clickRow(list, home.getString(R.string.mes_messages));
		assertEquals(PrivateMessageThreadListActivity_.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.settings_button).performClick();
		assertEquals(PreferencesActivity_.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.logout_button).performClick();
		waitFor("logged out", () -> app().connectedUser == null
				&& home.findViewById(R.id.right_menu_not_connected).getVisibility() == View.VISIBLE);
		// Logging out must remove the stored password key entirely.
		assertFalse(prefs().contains("user_password"));
	}

	// after the launch interstitial call the launch counters and the push registration go out once
	@Test
	public void launchInterstitialSendsPushRegistration() {
		home();
		// The launch flag is cleared once the launch interstitial has been handled.
		waitFor("launch handled", () -> !app().isApplicationLaunched());
		waitFor("push registration", () -> !StubServers.pushRegistrations().isEmpty());
		String registration = StubServers.pushRegistrations().get(0);
		// The first registration sent must include the app's registration id and the fixed tag.
		assertTrue(registration, registration.contains(app().getRegistrationId()));
		assertTrue(registration, registration.contains("aufnewsfr:1"));
	}
}
