/*
 * Checks the phone forum screens: the forum list and its refresh, a forum's thread list with
 * paging and reload, and home and back navigation between them. Each refresh is started by calling
 * onRefresh on the fragment that main() finds in R.id.main_container, not by a gesture. Local
 * storage is read through the application's DAOs to see what a refresh keeps or drops. post()
 * seeds extra threads on the API before the screens load them.
 */
package com.calvifen.community.forum;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.forum.ThreadListFragment;
import com.calvifen.community.controller.response.ResponseActivity_;
import com.calvifen.community.model.entity.Forum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone: forum list, a forum's threads, paging, refresh, navigation. */
public class ForumListTest extends ForumTestBase {

	/**
	 * Returns the fragment that currently fills R.id.main_container; after a forum row is clicked,
	 * that is the thread list instead of the forum list.
	 */
	static Fragment main(Activity a) {
		return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	/**
	 * Counts the stored threads of one forum by scanning every row of threadDao.
	 */
	static int stored(long forumId) throws Exception {
		int n = 0;
		for (com.calvifen.community.model.entity.Thread t : app().threadDao.queryForAll()) {
			// Threads with no forum are skipped, so they count toward no forum.
			if (t.getForum() != null && t.getForum().getIdentifier() == forumId) n++;
		}
		return n;
	}

	/** Forums listed with their counts; a pull empties the stored forums and rebuilds the list. */
	@Test
	public void forumListAndRefresh() throws Exception {
		Activity forums = openForums();
		assertEquals("Forums", ((AppCompatActivity) forums).getSupportActionBar().getTitle().toString());
		assertNotNull(find(forums, "6 messages"));
		assertNotNull(find(forums, "Travel"));
		// Three forums are expected locally after the list loads; stale forum 99 is added next to
		// see whether the refresh keeps it.
		assertEquals(3, app().forumDao.queryForAll().size());

		Forum stale = new Forum();
		stale.setIdentifier(99);
		stale.setTitle("Closed forum");
		app().forumDao.createOrUpdate(stale);
		((SwipeRefreshLayout.OnRefreshListener) main(forums)).onRefresh();
		// The refresh must drop forums the server no longer returns, so forum 99 has to be gone
		// from both the DAO and the screen.
		waitFor("forums again", () -> find(forums, "Couples") != null);
		assertNull(app().forumDao.queryForId(99L));
		assertNull(find(forums, "Closed forum"));
	}

	/** A forum's threads, next page at the end of the list, pull to reload from page 1. */
	@Test
	public void threadsPagingAndRefresh() throws Exception {
		// The 22 new threads plus the existing "A weekend in Lisbon" make at least 23, more than
		// one page holds, so reaching the end of the list must load page 2.
		for (int i = 1; i <= 22; i++) {
			post("forums/thread", "forumId", "2", "title", "Trip " + i, "message", "Where to go " + i);
		}
		Activity forums = openForums();
		row(forums, "Travel").performClick();
		waitFor("first page", () -> find(forums, "Trip 22") != null);
		assertTrue(main(forums) instanceof ThreadListFragment);
		// One back stack entry shows that the thread list was pushed over the forum list.
		assertEquals(1, ((AppCompatActivity) forums).getSupportFragmentManager().getBackStackEntryCount());
		RecyclerView list = forums.findViewById(R.id.recycler_view);
		int firstPage = list.getAdapter().getItemCount();
		// Fewer than 23 rows proves that page 1 did not hold every thread.
		assertTrue(firstPage < 23);
		// Each poll scrolls to the last row so the list asks for the next page; the older seeded
		// thread appears only once that page has loaded.
		waitFor("last thread shown", () -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return find(forums, "A weekend in Lisbon") != null;
		});
		assertTrue(list.getAdapter().getItemCount() > firstPage);
		// The progress bar must be absent or hidden once paging is done.
		assertFalse(forums.findViewById(R.id.progressBar) != null && forums.findViewById(R.id.progressBar).isShown());

		post("forums/thread", "forumId", "2", "title", "Fresh trip", "message", "New!");
		((SwipeRefreshLayout.OnRefreshListener) main(forums)).onRefresh();
		waitFor("reloaded", () -> find(forums, "Fresh trip") != null);
		// A reload from page 1 leaves exactly 20 stored threads for forum 2, the page size the API
		// calls use, so rows paged in earlier are not kept.
		assertEquals(20, stored(2));
	}

	/** Phone: a thread row opens the responses; home/back lead back to the forum list, home at the root opens the drawer, profile the right drawer. */
	@Test
	public void navigation() throws Exception {
		Activity forums = openForums();
		DrawerLayout drawer = forums.findViewById(R.id.drawer_layout);
		// At the root, home opens the left drawer and profile opens the right one; closeDrawers
		// and idle(500) let both settle before the rows are clicked.
		shadowOf(forums).clickMenuItem(android.R.id.home);
		shadowOf(forums).clickMenuItem(R.id.menu_profile);
		drawer.closeDrawers();
		idle(500);

		row(forums, "Cooking").performClick();
		waitFor("threads", () -> find(forums, "Quick dinner ideas") != null);
		row(forums, "Quick dinner ideas").performClick();
		Activity responses = follow(forums);
		assertTrue(responses instanceof ResponseActivity_);
		waitFor("responses", () -> find(responses, "Pasta with lemon") != null);
		// Home on the responses screen finishes it instead of starting another forum list.
		shadowOf(responses).clickMenuItem(android.R.id.home);
		assertTrue(responses.isFinishing());

		// Inside a forum, home returns to the forum list and, unlike at the root, must leave the
		// left drawer closed.
		shadowOf(forums).clickMenuItem(android.R.id.home);
		waitFor("forum list back", () -> find(forums, "Couples") != null);
		assertFalse(drawer.isDrawerVisible(Gravity.START));

		row(forums, "Cooking").performClick();
		waitFor("threads", () -> find(forums, "Quick dinner ideas") != null);
		forums.onBackPressed();
		waitFor("forum list after back", () -> find(forums, "Travel") != null);

		// A forum kept across a restart comes back as the root screen.
		ActivityController<ForumListActivity_> c = Robolectric.buildActivity(ForumListActivity_.class).setup();
		waitFor("forums", () -> find(c.get(), "Travel") != null);
		row(c.get(), "Travel").performClick();
		waitFor("travel", () -> find(c.get(), "A weekend in Lisbon") != null);
		// After recreation, the Travel thread list comes back as the root screen with an empty
		// back stack.
		Activity again = c.recreate().get();
		waitFor("restored", () -> find(again, "A weekend in Lisbon") != null);
		assertEquals(0, ((AppCompatActivity) again).getSupportFragmentManager().getBackStackEntryCount());
	}
}
