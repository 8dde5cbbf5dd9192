/*
 * Robolectric tests of the forum screens in a large landscape configuration, where
 * ForumListActivity_ shows two panes: main_container on the left and content_container on the
 * right. Each test opens the forum activity through the base class. It then waits with waitFor for
 * content that loads asynchronously and reads each pane's fragment through pane. The first two
 * tests call prefs with the preference key that the third test shows being stored once the
 * tutorial is dismissed. The third test also checks that the tutorial returns after the preference
 * file is cleared.
 */
package com.calvifen.community.forum;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.forum.ForumListFragment;
import com.calvifen.community.controller.forum.ThreadListFragment;
import com.calvifen.community.controller.response.ResponseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two panes (tablet): active threads, a thread beside its list, the first-run tutorial. */
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-xhdpi")
public class TabletForumTest extends ForumTestBase {

	/**
	 * Looks up the support fragment attached to a container id; the cast requires an
	 * AppCompatActivity, and the result is null when no fragment sits in that container.
	 */
	static Fragment pane(Activity a, int id) {
		return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(id);
	}

	/** Beside the forum list, the active threads of all forums. */
	@Test
	public void activeThreadsWithoutForum() {
		prefs("aufeminindiscussionfirst");
		Activity forums = openForums();
		View right = forums.findViewById(R.id.content_container);
		// Both titles must appear in the right pane, since the threads arrive asynchronously; no
		// forum has been clicked, so these are threads shown without a chosen forum.
		waitFor("active threads", () -> find(right, "First date ideas") != null && find(right, "A weekend in Lisbon") != null);
		assertTrue(pane(forums, R.id.main_container) instanceof ForumListFragment);
	}

	/** Two panes: the responses open on the right, the forum's threads on the left with the thread marked; back returns. */
	@Test
	public void threadOnTwoPanes() {
		prefs("aufeminindiscussionfirst");
		Activity forums = openForums();
		// On two panes, clicking a forum row fills the right pane with that forum's threads
		// instead of starting another activity.
		row(forums, "Cooking").performClick();
		View right = forums.findViewById(R.id.content_container);
		waitFor("threads on the right", () -> find(right, "Quick dinner ideas") != null);
		View row = find(right, "Quick dinner ideas");
		while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
		row.performClick();
		waitFor("responses on the right", () -> find(forums.findViewById(R.id.content_container), "Pasta with lemon") != null);
		// No activity was started: on two panes the thread opens inside the same activity.
		assertNull(shadowOf(forums).getNextStartedActivity());
		assertTrue(pane(forums, R.id.content_container) instanceof ResponseFragment);
		ThreadListFragment left = (ThreadListFragment) pane(forums, R.id.main_container);
		// The left pane now holds the forum's threads in selector mode, so the opened thread can
		// be marked there.
		assertTrue(left.isSelectorMode);
		View marked = find(forums.findViewById(R.id.main_container), "Quick dinner ideas");
		while (marked.findViewById(R.id.swipe_foreground) == null) marked = (View) marked.getParent();
		assertEquals(forums.getResources().getColor(R.color.aufem_grey_light),
				((ColorDrawable) marked.findViewById(R.id.swipe_foreground).getBackground()).getColor());
		// Exactly one back stack entry, the transaction that swapped the panes, which
		// onBackPressed pops to bring back the forum list.
		assertEquals(1, ((AppCompatActivity) forums).getSupportFragmentManager().getBackStackEntryCount());
		forums.onBackPressed();
		waitFor("forum list back", () -> pane(forums, R.id.main_container) instanceof ForumListFragment);
	}

	/** The first run on two panes shows the tutorial; back or its close button hides it and stores the key, so it never shows again. */
	@Test
	public void firstRunTutorial() {
		Activity forums = openForums();
		// No prefs call in this test, so the key is absent and the tutorial is expected on start.
		waitFor("tutorial", () -> forums.findViewById(R.id.close_button) != null && forums.findViewById(R.id.tuto_container).isShown());
		// its page shows its picture over the veil: an opaque shape
		View picture = ((android.view.ViewGroup) ((android.view.ViewGroup) forums.findViewById(R.id.tuto_container).findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(0);
		// Alpha 255 is fully opaque, and a positive width shows the page was laid out.
		assertTrue(picture.getWidth() > 0 && ((ColorDrawable) picture.getBackground()).getAlpha() == 255);
		assertFalse(((AppCompatActivity) forums).getSupportActionBar().isShowing());
		forums.onBackPressed();
		// Back closes the tutorial instead of leaving the activity.
		assertFalse(forums.isFinishing());
		assertFalse(forums.findViewById(R.id.tuto_container).isShown());
		assertTrue(((AppCompatActivity) forums).getSupportActionBar().isShowing());
		assertTrue(app().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE).contains("aufeminindiscussionfirst"));
		// A fresh activity built after the key is stored shows no tutorial.
		assertFalse(Robolectric.buildActivity(ForumListActivity_.class).setup().get().findViewById(R.id.tuto_container).isShown());

		// Clearing the whole preference file removes the key, so the next activity shows the
		// tutorial again; commit writes synchronously, before the build reads it.
		app().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE).edit().clear().commit();
		Activity again = Robolectric.buildActivity(ForumListActivity_.class).setup().get();
		waitFor("tutorial again", () -> again.findViewById(R.id.close_button) != null);
		// The close button is the second way out and must store the key just as back does.
		again.findViewById(R.id.close_button).performClick();
		assertFalse(again.findViewById(R.id.tuto_container).isShown());
		assertTrue(app().getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE).contains("aufeminindiscussionfirst"));
	}
}
