package com.calvifen.community.forum;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.favorite.FavoriteActivity_;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.model.entity.Thread;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Favorites: the swipe on a forum's thread list, the favorites and my-discussions screens. */
public class FavoriteTest extends ForumTestBase {

	/** The thread as the logged-in user's token reads it on the replacement: a favorite carries its last-read id. */
	static boolean isFavorite(long threadId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://fr.community.example/reloaded/api/forums/thread/" + threadId).openConnection();
		c.setRequestProperty("Authorization", "Bearer " + app().connectedUser.getAccessToken().getAccessToken());
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return s.next().contains("lastReadResponseId");
		}
	}

	/** Logged-in home → the header link → the screen the app starts. */
	static Activity openFromHome(String link) {
		prefs("aufemininhomefirst");
		Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		RecyclerView feed = home.findViewById(R.id.recycler_view);
		waitFor("home header", () -> {
			for (int i = 0; i < feed.getAdapter().getItemCount() && find(home, link) == null; i++) {
				feed.scrollToPosition(i);
				idle(10);
			}
			return find(home, link) != null;
		});
		find(home, link).performClick();
		return follow(home);
	}

	/** A swipe asks a logged-out user to log in; logged in it adds the thread, a second swipe removes it. */
	@Test
	public void swipeThreadToFavorite() throws Exception {
		Activity out = openForums();
		row(out, "Travel").performClick();
		waitFor("threads", () -> find(out, "A weekend in Lisbon") != null);
		swipe(row(out, "A weekend in Lisbon"));
		waitFor("login asked", () -> find(out, s(R.string.ajout_discussion_connexion)) != null);

		login();
		Activity forums = openForums();
		row(forums, "Travel").performClick();
		waitFor("threads", () -> find(forums, "A weekend in Lisbon") != null);
		swipe(row(forums, "A weekend in Lisbon"));
		waitFor("added", () -> find(forums, s(R.string.message_bien_ajoute_au_favoris)) != null);
		assertTrue(isFavorite(3));
		assertTrue(app().threadDao.queryForId(3L).getLastReadResponseId() > 0);
		swipe(row(forums, "A weekend in Lisbon"));
		waitFor("removed", () -> find(forums, s(R.string.message_bien_supprime_des_favoris)) != null);
		assertFalse(isFavorite(3));
	}

	/** Failure: a cached thread the server no longer has cannot be added; the error is shown. */
	@Test
	public void swipeOnThreadGoneFromServer() throws Exception {
		login();
		Activity forums = openForums();
		Thread gone = new Thread();
		gone.setThreadId(999);
		gone.setTitle("Removed thread");
		gone.setForum(app().forumDao.queryForId(2L));
		gone.setDateLastResponse(new Date());
		gone.setLastReadResponseId(-1);
		app().threadDao.createOrUpdate(gone);
		row(forums, "Travel").performClick();
		waitFor("cached thread", () -> find(forums, "Removed thread") != null && find(forums, "A weekend in Lisbon") != null);
		swipe(row(forums, "Removed thread"));
		waitFor("error", () -> find(forums, s(R.string.internal_error)) != null);
		assertNull(find(forums, s(R.string.message_bien_ajoute_au_favoris)));
	}

	/** My favourites lists the forums holding them, then the threads; a swipe removes one, undo puts it back. */
	@Test
	public void favorites() throws Exception {
		login();
		Activity favs = openFromHome(s(R.string.home_tous_mes_favoris));
		assertTrue(favs instanceof FavoriteActivity_);
		waitFor("favorite forums", () -> find(favs, "Cooking") != null);
		assertEquals(s(R.string.mes_favoris), ((AppCompatActivity) favs).getSupportActionBar().getTitle().toString());
		assertNull(find(favs, "Travel"));
		row(favs, "Cooking").performClick();
		waitFor("favorite threads", () -> find(favs, "Quick dinner ideas") != null);
		assertNull(find(favs, "Welcome to the cooking forum"));

		View row = row(favs, "Quick dinner ideas");
		swipe(row);
		waitFor("removed", () -> find(favs, s(R.string.message_bien_supprime_des_favoris)) != null);
		assertFalse(isFavorite(2));
		find(favs, s(R.string.annuler)).performClick();
		waitFor("undone", () -> isFavorite(2) && find(favs, "Quick dinner ideas") != null);
	}

	/** My discussions lists the forums and threads alice started. */
	@Test
	public void myDiscussions() throws Exception {
		login();
		Activity mine = openFromHome(s(R.string.home_toutes_mes_discussiosn));
		waitFor("my forums", () -> find(mine, "Couples") != null && find(mine, "Cooking") != null);
		assertEquals(s(R.string.mes_messages), ((AppCompatActivity) mine).getSupportActionBar().getTitle().toString());
		assertNull(find(mine, "Travel"));
		row(mine, "Cooking").performClick();
		waitFor("my threads", () -> find(mine, "Welcome to the cooking forum") != null);
		assertNull(find(mine, "Quick dinner ideas"));
	}
}
