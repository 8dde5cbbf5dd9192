/*
 * Tests the reply form, AnswerRedactionActivity_, which the responses screen starts for a result,
 * and what that screen does with the result. Seeded replies from post() push the thread past one
 * page, so the new reply lands on page 2 and older responses load on demand. The result is handed
 * back with receiveResult, using the code and intent the form set. The second test calls the
 * fragment in main_container to reach the photo picker, and uses recreate() to check that the
 * draft survives.
 */
package com.calvifen.community.forum;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.AnswerRedactionActivity_;
import com.calvifen.community.controller.forum.AnswerRedactionFragment;
import com.calvifen.community.model.entity.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replying to a response: the form, its checks, the draft, the photo card, and the list after posting. */
public class ReplyTest extends ForumTestBase {

	/** An empty reply is refused; a reply is posted, returned, shown last; older responses load on demand. */
	@Test
	public void replyAndOlderResponses() throws Exception {
		// Twenty fillers plus the thread's existing response overfill a page of 20, so the new
		// reply is expected on page 2 of the API.
		for (int i = 1; i <= 20; i++) post("forums/response/2", "message", "Filler " + i);
		login();
		Activity responses = openThread("Cooking", "Quick dinner ideas");
		responses.findViewById(R.id.answer_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(responses).getNextStartedActivityForResult();
		// The form must be started for a result with request code 10245; receiveResult later
		// reuses the same started intent.
		assertEquals(10245, started.requestCode);
		AnswerRedactionActivity_ answer = Robolectric.buildActivity(AnswerRedactionActivity_.class, started.intent).setup().get();
		// Sending with an empty field must keep the form open and show the fill-all-fields
		// message.
		shadowOf(answer).clickMenuItem(R.id.menu_answer_send);
		waitFor("empty refused", () -> find(answer, s(R.string.merci_de_remplir_tous_les_champs)) != null);

		((EditText) answer.findViewById(R.id.answer_edittext)).setText("Risotto takes 20 minutes");
		shadowOf(answer).clickMenuItem(R.id.menu_answer_send);
		waitFor("posted", answer::isFinishing);
		assertTrue(get("forums/response/2?page=2&limit=20").contains("Risotto takes 20 minutes"));
		Intent result = shadowOf(answer).getResultIntent();
		// Passes the form's result code and intent back to the responses screen, which should then
		// show the reply.
		shadowOf(responses).receiveResult(started.intent, shadowOf(answer).getResultCode(), result);
		waitFor("own reply shown", () -> find(responses, "Risotto takes 20 minutes") != null);
		waitFor("older link", () -> responses.findViewById(R.id.more_content_container) != null
				&& responses.findViewById(R.id.more_content_container).isShown());
		responses.findViewById(R.id.more_content_container).performClick();
		// Stored responses rising to 25 or more shows that the older page was fetched after the
		// link was clicked.
		waitFor("older page", () -> app().responseDao.queryForAll().size() >= 25);
	}

	/** The quoted message grows and shrinks; text and photo survive a rotation; the photo card is removed. */
	@Test
	public void quoteDraftAndPhoto() throws Exception {
		// Fifty extra words make the quoted message long enough to be shortened in the form.
		StringBuilder text = new StringBuilder("Very long:");
		for (int i = 0; i < 50; i++) text.append(" part").append(i);
		post("forums/response/3", "message", text.toString());
		login();
		Activity responses = openThread("Travel", "A weekend in Lisbon");
		android.support.v7.widget.RecyclerView list = responses.findViewById(R.id.recycler_view);
		waitFor("long reply", () -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return find(responses, "part49") != null;
		});
		// The answer button in that reply's row opens the form quoting it.
		row(responses, "part49").findViewById(R.id.answer_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(responses).getNextStartedActivityForResult();
		ActivityController<AnswerRedactionActivity_> c = Robolectric.buildActivity(AnswerRedactionActivity_.class, started.intent).setup();
		TextView quote = c.get().findViewById(R.id.response_content);
		// The quote starts collapsed and shorter than the full text; a click on its container
		// expands it once the looper has idled for a second.
		assertTrue(quote.getText().length() < text.length());
		c.get().findViewById(R.id.response_container).performClick();
		idle(1000);
		assertEquals(text.toString(), quote.getText().toString());

		AnswerRedactionFragment form = (AnswerRedactionFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
		// Calling the fragment's handler starts the picker; its result is supplied as a Photo
		// under photo_key, and the card appearing shows the form read it.
		form.onPhotoButtonClicked();
		ShadowActivity.IntentForResult picker = shadowOf(c.get()).getNextStartedActivityForResult();
		assertTrue(picker.intent.getComponent().getClassName().endsWith("PhotoForumPostActivity_"));
		Photo photo = new Photo();
		photo.setTitle("Lisbon tram");
		photo.setUrlImage("http://fr.community.example/media/photo-1.jpg");
		shadowOf(c.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("photo_key", photo));
		waitFor("photo card", () -> find(c.get(), "Lisbon tram") != null);

		((EditText) c.get().findViewById(R.id.answer_edittext)).setText("Take tram 28");
		// recreate() checks that both the typed text and the attached photo are kept across the
		// save and restore cycle.
		AppCompatActivity rotated = c.recreate().get();
		assertEquals("Take tram 28", ((EditText) rotated.findViewById(R.id.answer_edittext)).getText().toString());
		assertNotNull(find(rotated, "Lisbon tram"));
		// Removing the card must hide linked_photo_container once two seconds of looper time have
		// run.
		rotated.findViewById(R.id.remove_linked_image).performClick();
		idle(2000);
		assertTrue(!rotated.findViewById(R.id.linked_photo_container).isShown());
	}
}
