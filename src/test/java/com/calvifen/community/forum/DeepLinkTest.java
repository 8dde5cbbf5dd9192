package com.calvifen.community.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.response.ResponseActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Links into the forums, built as the system builds them from the manifest's intent filters. */
public class DeepLinkTest extends ForumTestBase {

	static <T extends Activity> T open(Class<T> cls, String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		return Robolectric.buildActivity(cls, view).setup().get();
	}

	/** A forum link opens that forum's threads as the root screen. */
	@Test
	public void linkToForum() {
		Activity forums = open(ForumListActivity_.class, "aufeminincommunity://discussion?forumid=2");
		waitFor("travel threads", () -> find(forums, "A weekend in Lisbon") != null);
		assertNull(find(forums, "Quick dinner ideas"));
		assertEquals(0, ((AppCompatActivity) forums).getSupportFragmentManager().getBackStackEntryCount());
		shadowOf(forums).clickMenuItem(android.R.id.home);
		assertEquals(0, ((AppCompatActivity) forums).getSupportFragmentManager().getBackStackEntryCount());
	}

	/** A discussion link loads the thread and shows its responses. */
	@Test
	public void linkToDiscussion() {
		Activity thread = open(ResponseActivity_.class, "aufeminincommunity://discussionmessage?discussionid=3");
		waitFor("responses", () -> find(thread, "Take tram 28 early in the morning.") != null);
		assertNotNull(find(thread, "A weekend in Lisbon"));
	}

	/** Unknown ids: a forum not known shows an empty thread list; a discussion not on the server shows the error and no responses. */
	@Test
	public void unknownIds() {
		Activity forums = open(ForumListActivity_.class, "aufeminincommunity://discussion?forumid=77");
		RecyclerView list = forums.findViewById(R.id.recycler_view);
		waitFor("empty list, no loading row", () -> list.getAdapter().getItemCount() == 0);
		Activity thread = open(ResponseActivity_.class, "aufeminincommunity://discussionmessage?discussionid=999");
		waitFor("error", () -> find(thread, s(R.string.internal_error)) != null);
		assertNull(thread.findViewById(R.id.recycler_view));
	}
}
