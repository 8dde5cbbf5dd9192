package com.calvifen.community.shell;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.helper.CountryHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages turned into notifications, deep-link country switch. */
public class PushTest extends ShellBase {

	@After
	public void noTemporaryCountry() {
		CountryHelper.getInstance().setTemporaryCountry(app(), null);
	}

	/** What GCM hands to the app's receiver for a message. */
	private static void push(String collapseKey, String messageId, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName());
		intent.putExtra("collapse_key", collapseKey).putExtra("title", "Hello").putExtra("payload", "Something new");
		if (messageId != null) {
			intent.putExtra("messageID", messageId);
		}
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(intent);
	}

	private static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification " + id, () -> shadowOf(manager).getNotification(id) != null);
		return shadowOf(manager).getNotification(id);
	}

	// news, forum and private message pushes each give their notification
	@Test
	public void pushMessagesBecomeNotifications() throws Exception {
		push("aufnewsfr", "4242", "aufnewsfr", "http://fr.community.example/news/1");
		Notification news = notification(4242);
		assertEquals("http://fr.community.example/news/1", shadowOf(news.contentIntent).getSavedIntent().getDataString());

		push("aufforumfr", null);
		Notification forum = notification(789111502);
		assertEquals(app().getString(R.string.fr_france_deep_link_base) + "://", shadowOf(forum.contentIntent).getSavedIntent().getDataString());

		push("aufmpfr", null);
		Notification mp = notification(789111503);
		assertEquals(app().getString(R.string.fr_france_deep_link_base) + "://" + app().getString(R.string.deeplink_private_message),
				shadowOf(mp.contentIntent).getSavedIntent().getDataString());
	}

	// rules: a news push without its own link opens the country site; a registration stores the id
	@Test
	public void newsPushWithoutLinkOpensCountrySiteAndRegistrationIsKept() {
		push("aufnewsfr", "7");
		assertEquals("http://fr.community.example/", shadowOf(notification(7).contentIntent).getSavedIntent().getDataString());
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app().getPackageName())
				.putExtra("registration_id", "reg-new"));
		waitFor("stored id", () -> "reg-new".equals(app().getRegistrationId()));
	}

	// a news push without a message id still gives its notification
	@Test
	public void newsPushWithoutMessageIdIsShown() {
		push("aufnewsfr", null, "aufnewsfr", "http://fr.community.example/news/2");
		assertEquals("http://fr.community.example/news/2", shadowOf(notification(0).contentIntent).getSavedIntent().getDataString());
	}

	// a link with another country's scheme switches the country for the time being
	@Test
	public void deepLinkSwitchesCountryTemporarily() {
		// a device's screen is in touch mode: no list row of the drawer gets a keyboard selection
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app().getString(R.string.de_germany_deep_link_base) + "://"
				+ app().getString(R.string.deeplink_forum) + "?forumid=1"));
		Robolectric.buildActivity(ForumListActivity_.class, link).setup();
		assertEquals(CountryHelper.getInstance().getDE(), CountryHelper.getInstance().getCurrentCountry(app()));
		home();
		assertFalse("home clears it", CountryHelper.getInstance().isTemporaryCountry());

		// by appid (the app version of a country) and an unknown scheme
		Intent byAppId = new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.example/forum?appid="
				+ CountryHelper.getInstance().getIT().getAppVersion()));
		Robolectric.buildActivity(ForumListActivity_.class, byAppId).setup();
		assertEquals(CountryHelper.getInstance().getIT(), CountryHelper.getInstance().getCurrentCountry(app()));
		CountryHelper.getInstance().setTemporaryCountry(app(), null);
		Robolectric.buildActivity(ForumListActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse("unknown://forum?forumid=1"))).setup();
		assertFalse(CountryHelper.getInstance().isTemporaryCountry());
	}
}
