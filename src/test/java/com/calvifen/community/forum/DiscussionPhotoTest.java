package com.calvifen.community.forum;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calvifen.community.R;
import com.calvifen.community.controller.album.PhotoForumPostActivity_;
import com.calvifen.community.controller.forum.CreateDiscussinActivity_;
import com.calvifen.community.controller.forum.CreateDiscussionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo of a new discussion, picked in the albums' photo screen as the form starts it. */
public class DiscussionPhotoTest extends ForumTestBase {

	/**
	 * The keyboard's photo button (its listener is the form; the button itself is the emoji tests' part, and the
	 * keyboard fragment is shared in a static that earlier tests' screens still hold) → alice's photos → the
	 * second one, handed back to the form.
	 */
	static void pickPhoto(CreateDiscussinActivity_ form) {
		((CreateDiscussionFragment) form.getSupportFragmentManager().findFragmentById(R.id.main_container)).onPhotoButtonClicked();
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(1592, started.requestCode & 0xffff);
		Activity picker = Robolectric.buildActivity(PhotoForumPostActivity_.class, started.intent).setup().get();
		RecyclerView[] grid = new RecyclerView[1];
		waitFor("alice's photos", () -> (grid[0] = picker.findViewById(R.id.gridview)) != null && grid[0].getAdapter() != null
				&& grid[0].getAdapter().getItemCount() >= 3 && grid[0].findViewHolderForAdapterPosition(1) != null);
		grid[0].findViewHolderForAdapterPosition(1).itemView.performClick();
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor("photo card", () -> find(form, "Harbour") != null);
	}

	/** A picked photo shows on a card and is removed; picked again, it is posted with the new discussion. */
	@Test
	public void attachAndRemovePhoto() throws Exception {
		login();
		Activity forums = openForums();
		shadowOf(forums).clickMenuItem(R.id.menu_start_discussion);
		CreateDiscussinActivity_ form = Robolectric.buildActivity(CreateDiscussinActivity_.class,
				shadowOf(forums).getNextStartedActivity()).setup().get();
		waitFor("forums in spinner", () -> find(form, "Cooking") != null);
		pickPhoto(form);
		form.findViewById(R.id.remove_linked_image).performClick();
		idle(2000);
		assertFalse(form.findViewById(R.id.linked_photo_container).isShown());

		pickPhoto(form);
		((EditText) form.findViewById(R.id.title_edittext)).setText("My harbour walk");
		((EditText) form.findViewById(R.id.text_edittext)).setText("Seen this morning");
		shadowOf(form).clickMenuItem(R.id.menu_discussion_create);
		waitFor("posted", form::isFinishing);
		String list = get("forums/thread?forumid=1&page=1&limit=20");
		String id = list.replaceAll("(?s).*\"threadId\":(\\d+),\"forumId\":1,\"title\":\"My harbour walk\".*", "$1");
		assertTrue(get("forums/response/" + id + "?page=1&limit=20").contains("upload-"));
	}
}
