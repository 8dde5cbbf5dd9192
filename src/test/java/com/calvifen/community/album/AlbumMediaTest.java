/*
 * Covers two ways a photo is reached outside the album screens: a photo in the home feed opens the
 * viewer, and the forum-post picker hands the chosen photo back to its caller. clickableWith finds
 * a view by its displayed text and climbs to the nearest ancestor with a click listener, because
 * the text view itself may not be the one that reacts.
 */
package com.calvifen.community.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.PhotoForumPostActivity_;
import com.calvifen.community.controller.album.PhotoSwipeActivity_;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.model.entity.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.calvifen.community.album.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked for a forum post, the home photo feed. */
public class AlbumMediaTest extends AppTestBase {

	/** The first view under {@code v} showing {@code text}, or its first clickable parent. */
	private static View clickableWith(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// The climb stops at the first view with a listener. If it reaches the root without
			// one, null is returned here and the search continues with later siblings.
			View p = v;
			while (p != null && !p.hasOnClickListeners()) p = (View) p.getParent();
			return p;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = clickableWith(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void homePhotoOpensTheViewerOnTheAlbumsLastPhoto() {
		HomeActivity_ home = home();
		RecyclerView feed = home.findViewById(R.id.recycler_view);
		// The feed binds asynchronously, so both row 0 and its clickable Lighthouse view must
		// exist before the click.
		waitFor("latest photos", () -> item(feed, 0) != null && clickableWith(item(feed, 0).itemView, "Lighthouse") != null);
		clickableWith(item(feed, 0).itemView, "Lighthouse").performClick();
		PhotoSwipeActivity_ viewer = start(home, PhotoSwipeActivity_.class);
		// The counter reads position/total, so 3/3 means the viewer opened on the third and last
		// photo of that album.
		waitFor("last photo", () -> "3/3".equals(text(viewer.getWindow().getDecorView(), R.id.counter)));
	}

	@Test
	public void pickedPhotoIsHandedBackToTheForumPost() {
		// The picker lists the signed-in user's photos, so login comes first.
		login(home(), "alice", "alice123");
		// The title set through the generated intent builder becomes the picker's activity title.
		Intent intent = PhotoForumPostActivity_.intent(RuntimeEnvironment.getApplication()).title("Quick dinner ideas").get();
		Activity pick = Robolectric.buildActivity(PhotoForumPostActivity_.class, intent).setup().get();
		assertEquals("Quick dinner ideas", pick.getTitle().toString());
		waitFor("alice's photos", () -> {
			RecyclerView grid = pick.findViewById(R.id.gridview);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3 && item(grid, 1) != null;
		});
		RecyclerView grid = pick.findViewById(R.id.gridview);
		// Tapping row 1 finishes the picker immediately with RESULT_OK and the Photo under
		// photo_key. Row 1 is the seeded Harbour photo.
		item(grid, 1).itemView.performClick();
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		Photo photo = (Photo) shadowOf(pick).getResultIntent().getSerializableExtra("photo_key");
		assertEquals("Harbour", photo.getTitle());
	}
}
