/*
 * Covers the settings screen and the full-screen web page. Tests reach settings either from the
 * drawer of a logged-out home or by building the activity directly after a kept login, then click
 * ListView rows by their text and read the resulting shared preferences. The country change is
 * checked through the push registration requests the stub server records, and the country is reset
 * to FR after each test.
 */
package com.calvifen.community.shell;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.FullWebviewActivity_;
import com.calvifen.community.controller.preferences.DatenschutzFragment;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.helper.CountryHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the in-app web page. */
public class SettingsTest extends ShellBase {

	@After
	public void backToFrance() {
		// The country test stores DE; restoring FR keeps later tests on the French seed and
		// topics.
		CountryHelper.getInstance().storeCountry(app(), CountryHelper.getInstance().getFR());
	}

	private static PreferencesActivity_ settingsFromDrawer() {
		// Clicking the logged-out settings button queues an intent; the activity is then built
		// from that intent by hand.
		home().findViewById(R.id.disconnected_settings_button).performClick();
		Intent intent = nextStarted();
		return (PreferencesActivity_) Robolectric.buildActivity(PreferencesActivity_.class, intent).setup().get();
	}

	// news toggle, version text, country change re-registers push topics, DE-only page
	@Test
	public void settingsToggleNewsAndChangeCountry() {
		PreferencesActivity_ settings = settingsFromDrawer();
		TextView version = (TextView) settings.findViewById(R.id.info_version);
		// The version text is the app name, a line break and the build's version name.
		assertEquals(settings.getString(R.string.app_name) + "\nv 3.4.4.dev", version.getText().toString());
		ListView list = (ListView) settings.findViewById(R.id.listView);
		assertNull("logged out: no forum toggle", find(list, settings.getString(R.string.notifications_nouveaux_messages_favoris)));
		clickRow(list, settings.getString(R.string.notifications_nouvelles_news_favoris));
		// The stored default would be true, so false shows the click wrote the toggle off.
		assertFalse(prefs().getBoolean("notification_news_preferences", true));
		assertNull("no DE page for FR", find(list, settings.getString(R.string.datenschutz)));

		// Requests already recorded are counted first, so only the new ones are awaited below.
		int before = StubServers.pushRegistrations().size();
		clickRow(list, settings.getString(R.string.selectionner_langue_forums));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1); // FR, DE, IT, ES
		assertEquals(CountryHelper.getInstance().getDE(), CountryHelper.getInstance().getCurrentCountry(app()));
		// At least two new requests: unregistering the old country and registering the new one.
		waitFor("unregister + register", () -> StubServers.pushRegistrations().size() >= before + 2);
		String joined = String.join("\n", StubServers.pushRegistrations());
		assertTrue(joined, joined.contains("aufnewsfr:0"));
		assertTrue(joined, joined.contains("aufnewsde:0"));
		for (String request : StubServers.pushRegistrations()) {
			// the unregistration of FR names FR's app version, as its URL and topics do
			if (request.contains("aufnewsfr")) {
				assertTrue(request, request.contains("appversion=" + CountryHelper.getInstance().getFR().getAppVersion()));
			}
		}
		// getChildAt(last) equals the row at adapter position last only while the list shows its
		// whole content from position 0.
		int last = list.getAdapter().getCount() - 1; // the page row, under its header of the same name
		list.performItemClick(list.getChildAt(last), last, last);
		waitFor("privacy page", () -> settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DatenschutzFragment);
		settings.onBackPressed();
		waitFor("back to list", () -> !(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DatenschutzFragment));
	}

	// logged in: forum and private message toggles
	@Test
	public void loggedInSettingsHaveForumAndMessageToggles() {
		loggedInHome(1, "alice", "alice123");
		// Built directly; the kept login stored just before is what makes the forum and message
		// toggles appear.
		PreferencesActivity_ settings = Robolectric.buildActivity(PreferencesActivity_.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listView);
		clickRow(list, settings.getString(R.string.notifications_private_messages));
		assertFalse(prefs().getBoolean("notification_private_message_preferences", true));
		// Only the clicked toggle changes; the forum toggle keeps its default of true.
		assertTrue(prefs().getBoolean("notification_forum_preferences", true));
	}

	@Test
	public void webPageLoadsStartUrl() {
		// The generated intent builder puts the address as an extra the page reads when it starts.
		Intent intent = FullWebviewActivity_.intent(app()).startUrl("http://fr.community.example/page").get();
		FullWebviewActivity_ page = Robolectric.buildActivity(FullWebviewActivity_.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://fr.community.example/page", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	// rule: no address, nothing loaded
	@Test
	public void webPageWithoutUrlLoadsNothing() {
		FullWebviewActivity_ page = Robolectric.buildActivity(FullWebviewActivity_.class).setup().get();
		// With no extra in the intent the WebView never loads a URL, so the shadow reports null.
		assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
