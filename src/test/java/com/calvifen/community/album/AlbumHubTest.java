/*
 * Exercises the album hub and the screens reached from it. This covers the three tabs, the
 * category list and each category's albums, deep links, opening open, protected and empty albums,
 * and My albums both signed out and signed in. Some tests add data through asUser before opening
 * the hub. Others start a screen straight from a view intent. Each network load is followed by a
 * waitFor on the adapter count and, where a row is read, on item(...) being non-null before its
 * views are inspected.
 */
package com.calvifen.community.album;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.AlbumContentActivity_;
import com.calvifen.community.controller.album.AlbumListActivity_;
import com.calvifen.community.controller.album.AlbumMostVisitedFragment;
import com.calvifen.community.controller.album.CategoryListFragment;
import com.calvifen.community.controller.album.MyAlbumFragment;
import com.calvifen.community.controller.album.PhotoSwipeActivity_;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.model.entity.Album;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.calvifen.community.album.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The albums hub, its tabs, categories, opening an album, my albums. */
public class AlbumHubTest extends AppTestBase {

	/**
	 * Finds a RecyclerView by id inside a support fragment. The fragment's view must already
	 * exist, or getView() gives null.
	 */
	private static RecyclerView grid(android.support.v4.app.Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	/**
	 * Depth-first search for the first EditText under v, or null if there is none. It is used on a
	 * dialog's decor view, where the password field sits at an unknown depth.
	 */
	private static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	@Test
	public void hubShowsTabsAndMostVisitedAndRefreshes() {
		AlbumActivity_ albums = openAlbums();
		TabLayout tabs = albums.findViewById(R.id.tabsLayout);
		assertEquals(3, tabs.getTabCount());
		assertEquals(albums.getString(R.string.les_plus_visites), tabs.getTabAt(0).getText().toString());
		assertEquals(albums.getString(R.string.les_themes), tabs.getTabAt(1).getText().toString());
		assertEquals(albums.getString(R.string.mes_albums), tabs.getTabAt(2).getText().toString());
		// As on the other album screens, the activity title carries one leading space before the
		// text.
		assertEquals(" " + albums.getString(R.string.albums), albums.getTitle().toString());

		AlbumMostVisitedFragment top = fragment(albums, AlbumMostVisitedFragment.class);
		RecyclerView rv = grid(top, R.id.recycler_view);
		// The seeded data gives exactly three most-visited albums. The assertions on rows 0 and 1
		// also fix their order.
		waitFor("most visited", () -> rv.getAdapter().getItemCount() == 3);
		assertEquals("Summer in Brittany", text(item(rv, 0).itemView, R.id.textView));
		assertEquals("Cakes", text(item(rv, 1).itemView, R.id.textView));

		// pull-to-refresh loads the list again, without doubling it
		top.onRefresh();
		// The list is looked up again after onRefresh. Waiting for exactly three items with row 2
		// bound shows the reload replaced the list rather than appending to it, since a doubled
		// list would hold six.
		RecyclerView again = grid(top, R.id.recycler_view);
		waitFor("reloaded", () -> again.getAdapter().getItemCount() == 3 && item(again, 2) != null);
		assertEquals("Private family album", text(item(again, 2).itemView, R.id.textView));
	}

	@Test
	public void categoryShowsItsPreviewsAndOpensItsAlbums() {
		// A second Travel album (categoryId 1) is added, so Travel counts two albums and shows two
		// previews.
		assertEquals(201, asUser("bob", "bob123", "POST", "album", "{\"title\":\"Road trip\",\"categoryId\":\"1\",\"commentRights\":\"1\"}"));
		AlbumActivity_ albums = openAlbums();
		albums.setCurrentIndex(1);
		CategoryListFragment themes = fragment(albums, CategoryListFragment.class);
		RecyclerView rv = grid(themes, R.id.recycler_view);
		// Waiting for the second category's first preview to be visible ensures the previews have
		// loaded, not only the category names.
		waitFor("categories", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3 && item(rv, 1) != null
				&& item(rv, 1).itemView.findViewById(R.id.album_preview).getVisibility() == View.VISIBLE);
		View travel = item(rv, 0).itemView;
		assertEquals("Travel", text(travel, R.id.title_textview));
		// The count text comes from the plural resource with quantity 2, matching Travel's two
		// albums.
		assertEquals(albums.getResources().getQuantityString(R.plurals.nb_albums, 2, 2), text(travel, R.id.album_count_textview));
		// a preview of each top album: two for Travel, one for Food
		assertEquals(View.VISIBLE, travel.findViewById(R.id.album_preview).getVisibility());
		assertEquals(View.VISIBLE, travel.findViewById(R.id.album_preview2).getVisibility());
		assertEquals(View.GONE, item(rv, 1).itemView.findViewById(R.id.album_preview2).getVisibility());

		// Tapping a category opens its album list, titled with the category name.
		travel.findViewById(R.id.category_container).performClick();
		AlbumListActivity_ list = start(albums, AlbumListActivity_.class);
		assertEquals("Travel", list.getTitle().toString());
		RecyclerView albumsOfTravel = list.findViewById(R.id.recycler_view);
		// At least two albums are expected, and the seeded album must be the second one, at row 1.
		waitFor("albums of Travel", () -> albumsOfTravel.getAdapter().getItemCount() >= 2 && item(albumsOfTravel, 1) != null);
		assertEquals("Summer in Brittany", text(item(albumsOfTravel, 1).itemView, R.id.textView));
	}

	@Test
	public void categoryDeepLinkListsItsAlbums() {
		// A view intent with categoryid=2 opens that category's list without going through the
		// hub. Category 2 holds the seeded Cakes album.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aufeminincommunity://album?categoryid=2"));
		AlbumListActivity_ list = Robolectric.buildActivity(AlbumListActivity_.class, link).setup().get();
		RecyclerView rv = list.findViewById(R.id.recycler_view);
		waitFor("albums of category 2", () -> rv.getAdapter().getItemCount() >= 1 && item(rv, 0) != null);
		assertEquals("Cakes", text(item(rv, 0).itemView, R.id.textView));
	}

	@Test
	public void openAlbumAsksThePasswordOfAProtectedOne() {
		AlbumActivity_ albums = openAlbums();
		RecyclerView rv = grid(fragment(albums, AlbumMostVisitedFragment.class), R.id.recycler_view);
		waitFor("most visited", () -> rv.getAdapter().getItemCount() == 3);

		// an open album with photos goes straight to the viewer
		item(rv, 0).itemView.findViewById(R.id.album_container).performClick();
		// The viewer intent carries the tapped Album under album_key, and no dialog appears for an
		// album without a password.
		Intent viewer = shadowOf(albums).getNextStartedActivity();
		assertEquals(PhotoSwipeActivity_.class.getName(), viewer.getComponent().getClassName());
		assertEquals("Summer in Brittany", ((Album) viewer.getSerializableExtra("album_key")).getTitle());

		// a protected one asks for its password: a wrong one is refused
		item(rv, 2).itemView.findViewById(R.id.album_container).performClick();
		// dialog() gives the dialog now on screen, whose text must include the protected-album
		// message.
		Dialog ask = dialog();
		assertTrue(texts(ask).contains(albums.getString(R.string.album_protege)));
		// The password field is found by walking the dialog's view tree.
		EditText input = editText(ask.getWindow().getDecorView());
		input.setText("guess");
		press(ask, 1);
		// A wrong password closes the dialog and shows the error. assertNull checks that no
		// activity was started.
		assertFalse(ask.isShowing());
		assertTrue(shows(albums, albums.getString(R.string.mot_de_passe_incorrect)));
		assertNull(shadowOf(albums).getNextStartedActivity());

		// the right one opens the viewer at the first photo
		item(rv, 2).itemView.findViewById(R.id.album_container).performClick();
		Dialog again = dialog();
		editText(again.getWindow().getDecorView()).setText("secret");
		press(again, 1);
		Intent opened = shadowOf(albums).getNextStartedActivity();
		assertEquals(PhotoSwipeActivity_.class.getName(), opened.getComponent().getClassName());
		// position_start_key 0 means the viewer opens at the first photo.
		assertEquals(0, opened.getIntExtra("position_start_key", -1));
	}

	@Test
	public void emptyAlbumOpensOnItsEmptyGrid() {
		// A photoless album is added, making four most-visited entries with the new one at index
		// 3.
		assertEquals(201, asUser("bob", "bob123", "POST", "album", "{\"title\":\"Soon\",\"categoryId\":\"2\",\"commentRights\":\"1\"}"));
		AlbumActivity_ albums = openAlbums();
		RecyclerView rv = grid(fragment(albums, AlbumMostVisitedFragment.class), R.id.recycler_view);
		waitFor("most visited", () -> rv.getAdapter().getItemCount() == 4 && item(rv, 3) != null);
		assertEquals("Soon", text(item(rv, 3).itemView, R.id.textView));
		// Unlike an album with photos, an empty one opens the content grid rather than the viewer.
		item(rv, 3).itemView.findViewById(R.id.album_container).performClick();
		AlbumContentActivity_ content = start(albums, AlbumContentActivity_.class);
		assertEquals(View.GONE, content.findViewById(R.id.control_container).getVisibility());
		RecyclerView photos = content.findViewById(R.id.gridview);
		// The owner and a photo count of "0" come from the album. The grid is read only after the
		// refresh indicator stops, so loading is over.
		waitFor("owner", () -> "bob".equals(text(content.getWindow().getDecorView(), R.id.user_name_textview)));
		assertEquals("0", text(content.getWindow().getDecorView(), R.id.photo_count_textview));
		waitFor("loaded", () -> photos.getAdapter() != null && ((android.support.v4.widget.SwipeRefreshLayout) content.findViewById(R.id.swipeRefreshLayout)).isRefreshing() == false);
		// Whatever rows the empty grid holds, none may carry a photo title view.
		for (int i = 0; i < photos.getAdapter().getItemCount(); i++) {
			assertNull(item(photos, i).itemView.findViewById(R.id.textView));
		}
	}

	@Test
	public void myAlbumsSuggestsSignInThenListsTheUsersAlbums() {
		// Signed out, My albums shows the sign-in suggestion, and its button starts the login
		// screen.
		AlbumActivity_ albums = openAlbums();
		albums.setCurrentIndex(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyAlbumFragment mine = fragment(albums, MyAlbumFragment.class);
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.suggest_connexion_container).getVisibility());

		mine.getView().findViewById(R.id.signin_button).performClick();
		assertEquals(LoginActivity_.class.getName(), shadowOf(albums).peekNextStartedActivity().getComponent().getClassName());
		login(albums, "alice", "alice123");

		// As in AlbumEditTest.myAlbums, a new hub is opened after login. In it the suggestion is
		// gone and the user's single album is listed.
		AlbumActivity_ again = openAlbums();
		again.setCurrentIndex(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyAlbumFragment mineNow = fragment(again, MyAlbumFragment.class);
		assertEquals(View.GONE, mineNow.getView().findViewById(R.id.suggest_connexion_container).getVisibility());
		RecyclerView rv = grid(mineNow, R.id.gridview);
		waitFor("alice's albums", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && item(rv, 0) != null);
		assertEquals("Summer in Brittany", text(item(rv, 0).itemView, R.id.textView));
	}
}
