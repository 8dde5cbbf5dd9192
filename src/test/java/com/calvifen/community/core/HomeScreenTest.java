/*
 * Starts the launcher activity under Robolectric with no preferences set. The first test walks the
 * first-run tutorial and checks the toolbar, both drawers and the latest-discussions list filled
 * from the server. The second test clicks two rows of the left drawer through drawerRow. It then
 * builds each started activity from its intent and waits for the forum list and the album screen
 * to show server data.
 */
package com.calvifen.community.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.home.HomeActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher starts on its home screen, and the left drawer leads to the forum list and the albums. */
public class HomeScreenTest extends AppTestBase {

	@Test
	public void launcherShowsHomeScreen() {
		// No first-run flag is preset here, unlike Screens.home(), so the home opens as on a first
		// launch.
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		// First run: the tutorial covers the home until its close button is pressed.
		View tuto = home.findViewById(R.id.tuto_container);
		// The tutorial's close button appears asynchronously, so the test waits for it before
		// checking visibility.
		waitFor("tutorial", () -> tuto.findViewById(R.id.close_button) != null);
		assertEquals(View.VISIBLE, tuto.getVisibility());
		// After the first launch the first-run key exists in the app's preferences.
		assertTrue(home.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE).contains("aufemininhomefirst"));
		tuto.findViewById(R.id.close_button).performClick();
		assertEquals(View.GONE, tuto.getVisibility());
		assertFalse(home.isTutoVisible());

		assertTrue(home.findViewById(R.id.toolbar) instanceof Toolbar);
		assertNotNull("the toolbar is the action bar", home.getSupportActionBar());
		assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
		assertNotNull("left drawer menu", home.findViewById(R.id.left_drawer).findViewById(R.id.menu_list_view));
		assertNotNull("right drawer menu", home.findViewById(R.id.right_drawer).findViewById(R.id.menu_list_view));
		RecyclerView list = home.findViewById(R.id.main_container).findViewById(R.id.recycler_view);
		// The list is filled from the server asynchronously; the fixed heading must sit among the
		// same shown texts.
		waitFor("latest discussions", () -> shownTexts(list).contains("Quick dinner ideas"));
		assertTrue(shownTexts(list).contains(home.getString(R.string.dernieres_discussions)));
	}

	private static Intent drawerRow(Activity home, int position) {
		// A real row view from the adapter is passed, so a click handler that reads the clicked
		// view gets one.
		ListView menu = home.findViewById(R.id.left_drawer).findViewById(R.id.menu_list_view);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// Idling 300 ms lets the activity start posted by the click happen. getNextStartedActivity
		// consumes the intent, so the second call sees only the next start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull("row " + position + " started nothing", next);
		return next;
	}

	@Test
	public void leftDrawerLeadsToForumsAndAlbums() {
		Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();

		// Row 2 leads to the forum list and row 3 to the albums; both are started from the same
		// home activity.
		Intent forums = drawerRow(home, 2);
		assertEquals(ForumListActivity_.class.getName(), forums.getComponent().getClassName());
		Activity forumList = Robolectric.buildActivity(ForumListActivity_.class, forums).setup().get();
		RecyclerView themes = forumList.findViewById(R.id.listView);
		// It waits for at least three forums before checking a title, because the adapter arrives
		// after an asynchronous load.
		waitFor("forum list", () -> themes.getAdapter() != null && themes.getAdapter().getItemCount() >= 3);
		waitFor("forum titles", () -> shownTexts(themes).contains("Travel"));

		Intent albums = drawerRow(home, 3);
		assertEquals(AlbumActivity_.class.getName(), albums.getComponent().getClassName());
		Activity albumScreen = Robolectric.buildActivity(AlbumActivity_.class, albums).setup().get();
		waitFor("most visited albums", () -> shownTexts(albumScreen.getWindow().getDecorView()).contains("Summer in Brittany"));
	}
}
