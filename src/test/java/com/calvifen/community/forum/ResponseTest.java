/*
 * Exercises the responses screen of a thread opened through openThread. Extra replies are seeded
 * with post() on thread 3 so the list spans pages, and each refresh is started by calling
 * onRefresh on the fragment in main_container. Checks read the screen with find(), read the local
 * DAOs for cached media and favorite state, and read the intents the screen starts for the video
 * web view and the profile. Only the favorite test logs in, and only after first checking the
 * logged-out prompt.
 */
package com.calvifen.community.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Thread;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A thread's responses: reading, paging, refresh, quotes, video, report, avatar, favorite button. */
public class ResponseTest extends ForumTestBase {

	/** First cell with title and reply count, replies with their quote; the next 20 at the end of the list. */
	@Test
	public void readAndPage() throws Exception {
		// The first cell must report 21 replies, and Reply 20 must be absent until scrolling to
		// the end loads the next page.
		for (int i = 1; i <= 20; i++) post("forums/response/3", "message", "Reply " + i);
		Activity responses = openThread("Travel", "A weekend in Lisbon");
		RecyclerView list = responses.findViewById(R.id.recycler_view);
		waitFor("page 1", () -> list.getAdapter().getItemCount() >= 20);
		assertNotNull(find(responses, s(R.string.rep, 21)));
		assertNull(find(responses, "Reply 20"));
		waitFor("last reply shown", () -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return find(responses, "Reply 20") != null;
		});
	}

	/** A pull reloads the thread; a long quote grows to its full text and collapses again. */
	@Test
	public void refreshAndQuote() throws Exception {
		StringBuilder text = new StringBuilder("Long story:");
		for (int i = 0; i < 30; i++) text.append(" word").append(i);
		String body = post("forums/response/3", "message", text.toString());
		// Extracts the first responseId from the JSON body. For example, a body containing
		// "responseId":57 gives "57", which then serves as parentResponseId so the next reply
		// quotes the long one.
		String id = body.replaceAll("(?s).*?\"responseId\":(\\d+).*", "$1");
		Activity responses = openThread("Travel", "A weekend in Lisbon");
		RecyclerView list = responses.findViewById(R.id.recycler_view);
		waitFor("long reply", () -> list.getAdapter().getItemCount() >= 3);

		// This reply is posted after the screen has loaded, so it can only appear through the
		// refresh.
		post("forums/response/3", "message", "About that", "parentResponseId", id);
		((SwipeRefreshLayout.OnRefreshListener) ((AppCompatActivity) responses).getSupportFragmentManager()
				.findFragmentById(R.id.main_container)).onRefresh();
		waitFor("new reply", () -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return find(responses, "About that") != null;
		});
		android.view.View reply = row(responses, "About that");
		TextView quote = reply.findViewById(R.id.previous_response_content);
		// The quote of a long parent starts shorter than the parent. Each click on its container
		// toggles between the full and the collapsed text, with one second of looper time for the
		// change.
		assertTrue(quote.getText().length() < text.length());
		reply.findViewById(R.id.previous_response_container).performClick();
		idle(1000);
		assertEquals(text.toString(), quote.getText().toString());
		reply.findViewById(R.id.previous_response_container).performClick();
		idle(1000);
		assertTrue(quote.getText().length() < text.length());
	}

	/** The video of a reply shows its title from the video service and plays in the web view screen; an avatar opens the profile. */
	@Test
	public void videoAndAvatar() throws Exception {
		Activity responses = openThread("Cooking", "Quick dinner ideas");
		waitFor("video", () -> responses.findViewById(R.id.play_button) != null);
		waitFor("video title", () -> find(responses, "Lemon pasta in ten minutes") != null);
		// Once the screen has resolved the video, its title and image URL are cached in mediaDao
		// under the video id.
		List<Media> cached = app().mediaDao.queryForEq("videoId", "cook01");
		assertEquals("Lemon pasta in ten minutes", cached.get(0).getTitle());
		assertTrue(cached.get(0).getUrlImage().endsWith("photo-5.jpg"));
		responses.findViewById(R.id.play_button).performClick();
		Intent video = shadowOf(responses).getNextStartedActivity();
		assertTrue(video.getComponent().getClassName().endsWith("FullWebviewActivity_"));
		// The play button opens the web view screen with a start URL that carries the video id.
		assertTrue(video.getStringExtra("startUrl").contains("cook01"));

		responses.findViewById(R.id.user_icon).performClick();
		Intent profile = shadowOf(responses).getNextStartedActivity();
		assertTrue(profile.getComponent().getClassName().endsWith("ProfileActivity_"));
	}

	/** Reporting after the confirmation. */
	@Test
	public void reportToModerators() throws Exception {
		Activity responses = openThread("Cooking", "Quick dinner ideas");
		responses.findViewById(R.id.alert_button).performClick();
		// The alert button first asks for confirmation; only the positive button sends the report.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("reported", () -> find(responses, s(R.string.alert_message_succes)) != null);
	}

	/** The favorite button of the first cell adds the thread, then removes it; logged out it asks to log in. */
	@Test
	public void favoriteButton() throws Exception {
		Activity out = openThread("Cooking", "Welcome to the cooking forum");
		// When logged out, the button adds nothing and shows the login prompt instead.
		out.findViewById(R.id.favorite_button).performClick();
		waitFor("login asked", () -> find(out, s(R.string.ajout_discussion_connexion)) != null);

		login();
		Activity responses = openThread("Cooking", "Welcome to the cooking forum");
		responses.findViewById(R.id.favorite_button).performClick();
		waitFor("added", () -> find(responses, s(R.string.message_bien_ajoute_au_favoris)) != null);
		// Adding stores the thread with a positive last-read id; after removal the check at the
		// end requires it to be zero or below.
		assertTrue(app().threadDao.queryForId(1L).getLastReadResponseId() > 0);
		responses.findViewById(R.id.favorite_button).performClick();
		waitFor("removed", () -> find(responses, s(R.string.message_bien_supprime_des_favoris)) != null);
		Thread t = app().threadDao.queryForId(1L);
		assertTrue(t.getLastReadResponseId() <= 0);
	}
}
