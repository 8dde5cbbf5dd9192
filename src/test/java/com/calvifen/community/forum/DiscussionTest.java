/*
 * Drives the start-a-discussion flow end to end under Robolectric, using the ForumTestBase helpers
 * to log in, open the forum list and build each activity the app starts. It first submits the
 * empty form to check that both missing-field messages appear in one refusal. It then fills the
 * form, recreates the activity, and posts the draft that was restored. The created thread is
 * checked three ways: on the responses screen the form opens, with a raw GET of forum 2's first
 * page, and in the Travel list reopened from the forum list.
 */
package com.calvifen.community.forum;

import android.app.Activity;
import android.widget.EditText;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.CreateDiscussinActivity_;
import com.calvifen.community.controller.response.ResponseActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting a discussion from a forum's thread list. */
public class DiscussionTest extends ForumTestBase {

	/** Empty title and message are refused together; the draft survives a rotation; the new thread opens and is listed. */
	@Test
	public void startDiscussion() throws Exception {
		// Logging in before opening the forums means the form runs with app().connectedUser set.
		login();
		Activity forums = openForums();
		row(forums, "Travel").performClick();
		waitFor("threads", () -> find(forums, "A weekend in Lisbon") != null);
		shadowOf(forums).clickMenuItem(R.id.menu_start_discussion);
		// The form is built from the intent the forum list started, so any extras the menu action
		// put there reach the form.
		ActivityController<CreateDiscussinActivity_> c = Robolectric.buildActivity(CreateDiscussinActivity_.class,
				shadowOf(forums).getNextStartedActivity()).setup();
		// Waiting until the spinner shows Travel makes sure the forums have loaded before create
		// is pressed, so the refusal can only come from the empty fields.
		waitFor("forums in spinner", () -> find(c.get(), "Travel") != null);
		shadowOf(c.get()).clickMenuItem(R.id.menu_discussion_create);
		waitFor("refused", () -> find(c.get(), s(R.string.impossible_de_creer_discussion)) != null);
		String error = ((android.widget.TextView) find(c.get(), s(R.string.impossible_de_creer_discussion))).getText().toString();
		// Both field messages must sit in the same TextView as the failure title, so one refusal
		// reports every missing field.
		assertTrue(error.contains(s(R.string.veuillez_entrer_un_titre)) && error.contains(s(R.string.veuillez_entrer_un_message)));

		((EditText) c.get().findViewById(R.id.title_edittext)).setText("Porto or Lisbon?");
		((EditText) c.get().findViewById(R.id.text_edittext)).setText("Which one for three days?");
		// recreate() runs the save and restore cycle of a rotation; the next assertion checks that
		// the typed title came back in the new instance.
		Activity form = c.recreate().get();
		assertEquals("Porto or Lisbon?", ((EditText) form.findViewById(R.id.title_edittext)).getText().toString());
		waitFor("forums in spinner", () -> find(form, "Travel") != null);
		shadowOf(form).clickMenuItem(R.id.menu_discussion_create);
		// The form finishing itself is taken as the sign that the post went through.
		waitFor("posted", form::isFinishing);
		Activity thread = follow(form);
		assertTrue(thread instanceof ResponseActivity_);
		waitFor("new thread shown", () -> find(thread, "Which one for three days?") != null);
		// Forum 2 is the forum the Travel row leads to in the test data; reading the API directly
		// proves the thread was stored and not only shown.
		assertTrue(get("forums/thread?forumid=2&page=1&limit=20").contains("Porto or Lisbon?"));
		// Back returns from the thread list to the forum list; reopening Travel checks that the
		// new title is listed there too.
		forums.onBackPressed();
		waitFor("forum list", () -> find(forums, "Couples") != null);
		row(forums, "Travel").performClick();
		waitFor("listed", () -> find(forums, "Porto or Lisbon?") != null);
	}
}
