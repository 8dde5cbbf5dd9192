/*
 * Drives the home screen under Robolectric against the seed data, on the default phone
 * configuration and on a landscape tablet qualifier. Each test starts the home through the shared
 * helpers, which write the tutorial-seen flag or a kept login before building the activity.
 * Sections fill asynchronously, so each test then polls for a seed text. Navigation is checked by
 * first draining the queue of started intents, then clicking a view and reading the target class
 * and extras of the next queued intent. Two private helpers read section titles out of the adapter
 * and send a horizontal swipe.
 */
package com.calvifen.community.shell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.PhotoSwipeActivity_;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.forum.favorite.FavoriteActivity_;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.home.adapter.HomeAdapter;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.webservice.PhotoWS;
import com.calvifen.community.controller.profile.ProfileActivity_;
import com.calvifen.community.controller.profile.ProfileFragment;
import com.calvifen.community.controller.response.ResponseActivity_;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home on phone and tablet, what opens from it, and the first-run tutorial. */
public class HomeTest extends ShellBase {

	/**
	 * Smallest width 720dp, landscape 1280x800 at xhdpi: the qualifier set that selects the tablet
	 * layouts in the tests annotated with it.
	 */
	private static final String TABLET = "sw720dp-w1280dp-h800dp-land-xhdpi";

	@Test
	public void phoneHomeShowsAlbumsLatestDiscussionsAndArticles() {
		// home() writes the tutorial-seen flag first, so the list is not covered by the tutorial.
		HomeActivity_ home = home();
		waitText(home, "Apple pie");
		waitText(home, home.getString(R.string.dernieres_discussions));
		// TextView2 climbs from the title to its whole row, so other views of that same row can be
		// read.
		TextView2 count = new TextView2(waitText(home, "Quick dinner ideas"));
		// responses in the seed: the first is the question, so 3 answers are shown
		assertEquals("3 replies", count.sibling(R.id.adapter_home_reponse_count));
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		// find only searches laid-out views, so the articles at the end of the list appear only
		// once the list has scrolled to its last position.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		waitText(home, "Ten easy summer salads");
		// find returns null both when no view shows the text and when the matching view is not
		// VISIBLE.
		assertNull("logged out: no favourites section", find(home.getWindow().getDecorView(), home.getString(R.string.home_mes_favoris)));
	}

	// the home list lets go of its observers, and passes row changes and insertions on
	@Test
	public void homeListForwardsChangesAndInsertionsAndReleasesObservers() {
		HomeActivity_ home = home();
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		waitText(home, "Quick dinner ideas");
		RecyclerView.Adapter<?> adapter = list.getAdapter();
		// Detaching the adapter removes the list's own observer; hasObservers turning false shows
		// the adapter keeps no other one registered.
		list.setAdapter(null);
		assertFalse(adapter.hasObservers());
		// One-element arrays let the anonymous observer write results the test reads afterwards;
		// -1 marks a callback that never came.
		int[] changed = {-1}, inserted = {-1};
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			// notifyItemChanged(position) reaches observers through the three-argument
			// onItemRangeChanged with a null payload, so overriding this variant catches it.
			@Override public void onItemRangeChanged(int start, int count, Object payload) { changed[0] = start; }
			@Override public void onItemRangeInserted(int start, int count) { inserted[0] = start; }
		});
		// Notifications are delivered synchronously, so the assertions can follow at once:
		// position 2 changed, position 3 inserted.
		adapter.notifyItemChanged(2);
		adapter.notifyItemInserted(3);
		assertEquals(2, changed[0]);
		assertEquals(3, inserted[0]);
	}

	// logged in: the favourites and my discussions sections follow the latest discussions
	@Test
	public void loggedInHomeShowsFavouritesAndMyDiscussions() {
		// Stores a kept login and waits until the auto-login has given the connected user an
		// access token.
		HomeActivity_ home = loggedInHome(1, "alice", "alice123");
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		HomeAdapter adapter = (HomeAdapter) list.getAdapter();
		waitFor("three sections filled", () -> {
			// Each poll advances the main looper by a second so delayed loads can run; the check
			// passes once the second and third sections both hold titles.
			later(1000);
			List<List<String>> sections = sections(adapter);
			return sections.size() == 3 && !sections.get(1).isEmpty() && !sections.get(2).isEmpty();
		});
		List<List<String>> sections = sections(adapter);
		assertEquals(Arrays.asList("Quick dinner ideas"), sections.get(1));
		// The two discussions are compared as sets, so their order in the list is not checked.
		assertEquals(new HashSet<>(Arrays.asList("Welcome to the cooking forum", "First date ideas")), new HashSet<>(sections.get(2)));
	}

	/** Thread titles of each section, read between the header cells of the home list. */
	private static List<List<String>> sections(HomeAdapter adapter) {
		// Walks positions 1 to count-2, skipping the first and last cells; a null thread marks a
		// header that opens a new section, and any other row adds its title to the newest section.
		// Position 1 must be a header, or sections.get(-1) throws. Example: cells [x, null, A,
		// null, B, null, C, D, y] give [[A], [B], [C, D]].
		List<List<String>> sections = new ArrayList<>();
		for (int position = 1; position < adapter.getItemCount() - 1; position++) {
			Thread thread = adapter.getThread(position);
			if (thread == null) {
				sections.add(new ArrayList<>());
			} else {
				sections.get(sections.size() - 1).add(thread.getTitle());
			}
		}
		return sections;
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletHomeHasThreePagesAndNoTutorial() {
		// Built directly, without the tutorial-seen flag that home() writes, yet the tablet layout
		// still keeps the tutorial hidden.
		HomeActivity_ home = (HomeActivity_) Robolectric.buildActivity(HomeActivity_.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		waitText(home, home.getString(R.string.albums));
		waitText(home, home.getString(R.string.ca_buzze_sur_calvifen));
		waitText(home, "Apple pie");
		waitText(home, "Quick dinner ideas");
		assertFalse(home.isTutoVisible());
		assertEquals(View.GONE, home.findViewById(R.id.tuto_container).getVisibility());
	}

	@Test
	public void homeOpensDiscussionForumAndFavourites() {
		HomeActivity_ home = loggedInHome(1, "alice", "alice123");
		// Drops intents queued while the home started, so nextStarted returns the one caused by
		// the click.
		clearStarted();
		row(waitText(home, "Quick dinner ideas")).performClick();
		Intent intent = nextStarted();
		assertEquals(ResponseActivity_.class.getName(), intent.getComponent().getClassName());
		// The clicked discussion travels as a serialized Thread extra; id 2 is its seed id.
		assertEquals(2L, ((Thread) intent.getSerializableExtra("thread")).getThreadId());

		((View) waitText(home, "Quick dinner ideas").getParent()).findViewById(R.id.button_forum).performClick();
		intent = nextStarted();
		assertEquals(ForumListActivity_.class.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getExtras().get("forum"));

		// The "all discussions" header opens the forum list without any assertion on its extras.
		waitText(home, home.getString(R.string.toutes_les_discussions)).performClick();
		assertEquals(ForumListActivity_.class.getName(), nextStarted().getComponent().getClassName());
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		// The link to all favourites sits at the end of the list and is only laid out after
		// scrolling there.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		waitText(home, home.getString(R.string.home_tous_mes_favoris)).performClick();
		intent = nextStarted();
		assertEquals(FavoriteActivity_.class.getName(), intent.getComponent().getClassName());
		// With a default of true, reading false means the extra was explicitly put as false.
		assertFalse(intent.getBooleanExtra("isMyMessage", true));
	}

	@Test
	public void homeOpensPhotoAndAllAlbums() {
		HomeActivity_ home = home();
		clearStarted();
		((View) waitText(home, "Apple pie").getParent()).performClick();
		Intent intent = nextStarted();
		assertEquals(PhotoSwipeActivity_.class.getName(), intent.getComponent().getClassName());
		// Album 2 is the seed album whose photo is titled "Apple pie".
		assertEquals(2L, ((Album) intent.getSerializableExtra("album_key")).getAlbumId());
	}

	// with a sixth photo on the server the last tile turns into "all albums"
	@Test
	public void allAlbumsTileOpensAlbums() {
		// Logging in gives app().connectedUser the access token the upload needs.
		loggedInHome(1, "alice", "alice123");
		Album album = new Album();
		album.setAlbumId(1);
		// Set only by onReceptionCompleted, so a failed upload keeps it false and the wait below
		// never succeeds.
		boolean[] sent = new boolean[1];
		PhotoWS.uploadPhoto(app(), app().connectedUser, album, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "Sixth", "", new ModelPhpReceptionListener<Boolean>() {
			public void onLinkInfoReady(LinkInfo linkInfo) {
			}

			public void onReceptionCompleted(Boolean ok, DataSource dataSource) {
				sent[0] = true;
			}

			public void onReceptionFailed(String error, DataSource dataSource) {
			}
		});
		waitFor("sixth photo uploaded", () -> sent[0]);
		// A fresh home fetches the album header again, now with the sixth photo.
		HomeActivity_ home = home();
		clearStarted();
		View tile = home.findViewById(R.id.home_header_bottom_right);
		// Polls inside the bottom-right tile until its text turns into "all albums".
		waitFor("all albums tile", () -> find(tile, home.getString(R.string.tous_les_albums)) != null);
		tile.performClick();
		assertEquals(AlbumActivity_.class.getName(), nextStarted().getComponent().getClassName());
	}

	// phone: a swipe on a thread row opens its forum; on the album cell it does nothing
	@Test
	public void swipeOnThreadRowOpensItsForum() throws Exception {
		// a thread row gets its forum from the stored forum list, which the first home start fetches
		home();
		// The first home start fetches the forum list into forumDao; the second start below reads
		// it.
		waitFor("forums stored", () -> app().forumDao.countOf() > 0);
		HomeActivity_ home = home();
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		// the list is rebuilt as each section's answer comes: swipe once it holds still
		int[] count = {-1};
		waitFor("home loaded", () -> {
			later(500);
			// No adapter yet counts as -1, so the count is only taken as still once a real count
			// repeats.
			int now = list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
			// Still means the item count equals the count seen one poll (500 ms) earlier.
			boolean still = now == count[0];
			count[0] = now;
			TextView title = find(list, "Quick dinner ideas");
			// the server's answer, whose rows show their forum, has replaced the cached rows
			return still && find(list, "Apple pie") != null && title != null && find(row(title), "Cooking") != null;
		});
		clearStarted();
		// Child 0 of the list is the album cell, which must start nothing when swiped.
		swipe(list, list.getChildAt(0));
		assertNull("album cell not swipable", shadowOf(app()).getNextStartedActivity());
		// a list refresh during the slide cancels its animation, as on a device: the finger tries again
		Intent[] next = new Intent[1];
		waitFor("forum opened by the swipe", () -> {
			swipe(list, row(waitText(home, "Quick dinner ideas")));
			return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
		});
		Intent intent = next[0];
		assertEquals(ForumListActivity_.class.getName(), intent.getComponent().getClassName());
		// The row's forum is the stored forum with identifier 1, shown as "Cooking".
		assertEquals(1L, ((Forum) intent.getSerializableExtra("forum")).getIdentifier());
	}

	/** A finger drawn across most of the row's width, left to right. */
	private static void swipe(RecyclerView list, View row) {
		// Vertical centre of the row; getTop is relative to the list, which receives the events.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Five x positions make one down, four moves 50 ms apart and an up at 300 ms, all sharing
		// the down time t, a path of 580 px.
		float[] xs = {20, 80, 200, 400, 600};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		// Advances the looper a second so the slide animation and any delayed activity start can
		// finish.
		later(1000);
	}

	@Test
	public void homeOpensNewsArticleInBrowser() {
		HomeActivity_ home = home();
		RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		waitText(home, "Quick dinner ideas");
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		clearStarted();
		((View) waitText(home, "Ten easy summer salads").getParent()).performClick();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the prefix is checked, so any article address under the country site passes.
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("http://fr.community.example/"));
	}

	// phone: the avatar opens the profile screen of the thread's author
	@Test
	public void avatarOpensProfileOnPhone() {
		HomeActivity_ home = home();
		clearStarted();
		((View) waitText(home, "Quick dinner ideas").getParent().getParent()).findViewById(R.id.user_icon).performClick();
		Intent intent = nextStarted();
		assertEquals(ProfileActivity_.class.getName(), intent.getComponent().getClassName());
		// The row's author in the seed is "bob", sent as a serialized User extra.
		assertEquals("bob", ((User) intent.getSerializableExtra("user")).getUsername());
	}

	// tablet: the profile shows in an overlay over the home
	@Test
	@Config(qualifiers = TABLET)
	public void avatarOpensProfileOverlayOnTablet() {
		HomeActivity_ home = home();
		((View) waitText(home, "Quick dinner ideas").getParent().getParent()).findViewById(R.id.user_icon).performClick();
		// On tablet no activity starts; the profile fragment is added to the overlay container.
		waitFor("profile overlay", () -> home.getSupportFragmentManager().findFragmentById(R.id.profile_frame_container_tablet) instanceof ProfileFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.profile_frame_container_tablet).getVisibility());
	}

	@Test
	public void firstRunShowsTutorialUntilClosed() {
		// Built without home(), so the tutorial-seen flag is absent and the first-run tutorial
		// shows.
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		assertTrue(home.isTutoVisible());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tuto_container).getVisibility());
		// its page shows its picture over the veil: an opaque shape
		View picture = ((android.view.ViewGroup) ((ViewPager) home.findViewById(R.id.tuto_container).findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(0);
		// A ColorDrawable alpha of 255 is fully opaque; a non-zero width shows the page was laid
		// out.
		assertTrue(picture.getWidth() > 0 && ((android.graphics.drawable.ColorDrawable) picture.getBackground()).getAlpha() == 255);
		// The action bar is hidden while the tutorial covers the home, and shown again once it
		// closes.
		assertFalse(home.getSupportActionBar().isShowing());
		assertTrue("shown once only", prefs().contains("aufemininhomefirst"));
		home.findViewById(R.id.close_button).performClick();
		assertFalse(home.isTutoVisible());
		assertEquals(View.GONE, home.findViewById(R.id.tuto_container).getVisibility());
		assertTrue(home.getSupportActionBar().isShowing());
		// next start: no tutorial
		assertFalse(Robolectric.buildActivity(HomeActivity_.class).setup().get().isTutoVisible());
	}

	/** Reads a sibling text of a thread row. */
	private static final class TextView2 {
		/**
		 * Holds the RecyclerView row, not the text the object was made from.
		 */
		private final View view;

		TextView2(View view) {
			// row() climbs parents until the parent is a RecyclerView; the view must lie inside
			// one, or the climb fails on a null parent.
			this.view = row(view);
		}

		String sibling(int id) {
			// The id must name a TextView inside the row, or the cast or getText fails.
			return ((android.widget.TextView) view.findViewById(id)).getText().toString();
		}
	}
}
