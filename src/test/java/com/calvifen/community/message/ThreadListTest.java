package com.calvifen.community.message;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvifen.community.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The thread list, its pages, its empty state and its cache. */
public class ThreadListTest extends PmTestSupport {

	@Test
	public void threadListPagesFromTheDrawer() throws Exception {
		// carol writes eleven more threads to alice: the server lists 10 threads a page
		String carol = token("carol", "carol123");
		for (int i = 1; i <= 11; i++) {
			call("POST", "private-messages/thread", carol, "{\"subject\":\"Note " + i + "\",\"message\":\"Text " + i + "\",\"recipients\":[\"alice\"]}");
		}
		Activity home = homeAs("alice", "alice123").get();
		Activity activity = openMessages(home, 10);
		RecyclerView list = list(activity);
		assertTrue(text(row(list, 0), R.id.message_title).startsWith("Note "));
		assertEquals("carol", text(row(list, 0), R.id.username));
		// the end of the list brings page 2: the two seed threads, the oldest last
		waitFor("page 2", () -> row(list, list.getAdapter().getItemCount() - 1) != null && list.getAdapter().getItemCount() >= 13);
		assertEquals(13, list.getAdapter().getItemCount());
		assertEquals("Saturday", text(row(list, 12), R.id.message_title));
		assertEquals("bob", text(row(list, 12), R.id.username));
		assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
	}

	/**
	 * A pull to refresh while page 2 is on its way: the list starts again from the newest thread, without that page.
	 * The screen is small, so the first page does not reach the end of the list by itself.
	 */
	@Test
	@Config(qualifiers = "w360dp-h320dp")
	public void refreshWhileAPageLoadsStartsAgainFromTheFirstPage() throws Exception {
		String carol = token("carol", "carol123");
		for (int i = 1; i <= 11; i++) {
			call("POST", "private-messages/thread", carol, "{\"subject\":\"Note " + i + "\",\"message\":\"Text " + i + "\",\"recipients\":[\"alice\"]}");
		}
		Activity activity = openMessages(homeAs("alice", "alice123").get(), 10);
		RecyclerView list = list(activity);
		assertEquals("Note 11", text(row(list, 0), R.id.message_title));
		// the end of the list asks for page 2, and the refresh comes before its answer is shown
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		Thread.sleep(200);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag("PrivateMessageThreadListTransaction")).onRefresh();
		waitFor("first page again", () -> list.getAdapter().getItemCount() >= 10);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("Note 11", text(row(list, 0), R.id.message_title));
		assertEquals("Note 2", text(row(list, 9), R.id.message_title));
	}

	@Test
	public void emptyListShowsNoData() throws Exception {
		// carol leaves her only thread: the server has nothing to list for her
		String carol = token("carol", "carol123");
		call("DELETE", "private-messages/thread/" + threadOf("carol", "carol123", "Recipe").getLong("threadID"), carol, null);
		Activity home = homeAs("carol", "carol123").get();
		Activity activity = openMessages(home, 0);
		waitFor("no data", () -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, list(activity).getAdapter().getItemCount());
		assertEquals(View.GONE, bubble(activity).getVisibility());
	}

	@Test
	public void cachedThreadsShownOffline() {
		Activity home = homeAs("alice", "alice123").get();
		openMessages(home, 2).finish();
		// no network: the list comes from the threads cached by the first visit
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity activity = openMessages(home, 2);
		RecyclerView list = list(activity);
		assertEquals("Recipe", text(row(list, 0), R.id.message_title));
		assertEquals("carol", text(row(list, 0), R.id.username));
		assertEquals("bob", text(row(list, 1), R.id.username));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
