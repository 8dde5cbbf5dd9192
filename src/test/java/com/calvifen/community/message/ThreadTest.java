/*
 * Robolectric tests of reading, answering and deleting private message threads on a phone layout,
 * each starting with a login through homeAs and the thread list through openMessages. tapThread
 * opens a row and builds the started thread activity. countMessages counts only Message items,
 * because the thread adapter can hold other kinds of item as well. Server state is prepared
 * beforehand or checked afterwards through PmTestSupport's web API helpers. Where no view triggers
 * a behaviour, the fragment's private methods are reached through reflection or method handles.
 */
package com.calvifen.community.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadFragment;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadFragment_;
import com.calvifen.community.controller.privatemessage.thread.adapter.PrivateMessageThreadAdapter;
import com.calvifen.community.model.entity.privatemessage.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the phone: open, read, answer and delete threads from the list. */
public class ThreadTest extends PmTestSupport {

	/** Opens the thread at a row of the list by a tap and returns the thread screen, once its messages are shown. */
	private static Activity tapThread(Activity listActivity, int position, int messages) {
		// itemview is the part of the row that takes the tap; the started intent is captured, not
		// followed.
		row(list(listActivity), position).findViewById(R.id.itemview).performClick();
		Intent intent = shadowOf(listActivity).getNextStartedActivity();
		assertEquals(PrivateMessageThreadActivity_.class.getName(), intent.getComponent().getClassName());
		// A tap opens the thread without focus on the answer field; the default of true makes the
		// check fail when the extra is missing.
		assertFalse(intent.getBooleanExtra("withFocus", true));
		Activity thread = Robolectric.buildActivity(PrivateMessageThreadActivity_.class, intent).setup().get();
		// Waits for at least that many messages, not for an exact count.
		waitFor("messages", () -> list(thread).getAdapter() != null && countMessages(thread) >= messages);
		return thread;
	}

	private static int countMessages(Activity thread) {
		int n = 0;
		for (Object o : ((com.calvifen.community.controller.privatemessage.thread.adapter.PrivateMessageThreadAdapter) list(thread).getAdapter()).getItems()) {
			// Only Message items are counted; other item kinds in the adapter add nothing.
			n += o instanceof com.calvifen.community.model.entity.privatemessage.Message ? 1 : 0;
		}
		return n;
	}

	@Test
	public void readingAThreadMarksItReadAndLowersTheBubble() throws Exception {
		ActivityController<HomeActivity_> home = homeAs("alice", "alice123");
		// The home bubble shows alice's unread count, 2 before anything is read.
		waitFor("home bubble 2", () -> "2".equals(bubble(home.get()).getText().toString()) && bubble(home.get()).getVisibility() == View.VISIBLE);
		Activity listActivity = openMessages(home.get(), 2);
		// Row 1 is the Saturday thread with bob.
		assertEquals("Saturday", text(row(list(listActivity), 1), R.id.message_title));
		Activity thread = tapThread(listActivity, 1, 2);
		assertTrue(thread.getTitle().toString().contains("bob"));
		String shown = screenTexts(thread);
		assertTrue(shown, shown.contains("Hi Bob, are you free on Saturday?") && shown.contains("Yes, what do you have in mind?"));
		// Reading is reported to the server asynchronously, after which the thread's unread count
		// for alice drops to 0.
		waitFor("read on the server", () -> threadOf("alice", "alice123", "Saturday").getInt("nbUnreadMessages") == 0);
		// Resuming the home screen refreshes its bubble, which drops from 2 to 1 once one thread
		// is read.
		home.pause().resume();
		waitFor("home bubble 1", () -> "1".equals(bubble(home.get()).getText().toString()));
	}

	@Test
	public void swipeRightOpensTheThreadToAnswer() {
		Activity listActivity = openMessages(homeAs("alice", "alice123").get(), 2);
		// Direction 1 drags the first row to the right.
		swipe(list(listActivity), 0, 1);
		Intent intent = shadowOf(listActivity).getNextStartedActivity();
		assertEquals(PrivateMessageThreadActivity_.class.getName(), intent.getComponent().getClassName());
		// A right swipe opens the same screen as a tap, but with withFocus true so the answer can
		// be typed at once; the default of false fails when the extra is missing.
		assertTrue(intent.getBooleanExtra("withFocus", false));
	}

	@Test
	public void swipeLeftDeletesAfterConfirmation() throws Exception {
		Activity listActivity = openMessages(homeAs("alice", "alice123").get(), 2);
		RecyclerView list = list(listActivity);
		// cancel: the thread stays
		swipe(list, 0, -1);
		// A left swipe asks for confirmation in an alert dialog, and the negative button cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("idle", () -> true);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals(2, threadsOf("alice", "alice123").length());
		// confirm: the thread leaves the list, the cache and the server
		swipe(list, 0, -1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming removes row 0, the Recipe thread, which leaves only Saturday.
		waitFor("thread removed", () -> list.getAdapter().getItemCount() == 1);
		assertEquals("Saturday", text(row(list, 0), R.id.message_title));
		assertNull(threadOf("alice", "alice123", "Recipe"));
		// The local thread cache now holds a single thread as well.
		assertEquals(1, app().messageThreadDao.countOf());
		assertTrue(screenTexts(listActivity).contains(listActivity.getString(R.string.la_discussion_a_bien_ete_supprimee)));
		// carol still has it
		assertEquals(1, threadsOf("carol", "carol123").length());
	}

	/** Two messages selected together: those two leave the thread, the others stay shown. */
	@Test
	public void deletingTwoSelectedMessagesRemovesThoseTwo() throws Exception {
		// The id comes from the server, and carol posts two more messages to it, so alice's thread
		// holds three.
		long id = threadOf("alice", "alice123", "Recipe").getLong("threadID");
		call("POST", "private-messages/message/" + id, token("carol", "carol123"), "{\"message\":\"One\"}");
		call("POST", "private-messages/message/" + id, token("carol", "carol123"), "{\"message\":\"Two\"}");
		Activity thread = tapThread(openMessages(homeAs("alice", "alice123").get(), 2), 0, 3);
		PrivateMessageThreadAdapter adapter = (PrivateMessageThreadAdapter) list(thread).getAdapter();
		for (int i = 0; i < adapter.getItems().size(); i++) {
			Object item = adapter.getItem(i);
			// Selects every Message except the one starting with Could, that is One and Two.
			if (item instanceof Message && !((Message) item).getContent().startsWith("Could")) {
				adapter.setNewSelection(i, true);
			}
		}
		// no view selects messages: the fragment's own deletion is called as the selection would
		Method delete = PrivateMessageThreadFragment.class.getDeclaredMethod("deleteMessages", Set.class);
		delete.setAccessible(true);
		// The adapter's checked positions are passed as the set, just as a selection would pass
		// them.
		delete.invoke(((FragmentActivity) thread).getSupportFragmentManager().findFragmentById(R.id.main_container),
				adapter.getCurrentCheckedPosition());
		waitFor("one message left", () -> countMessages(thread) == 1);
		String shown = screenTexts(thread);
		assertTrue(shown, shown.contains("Could you send me your pasta recipe?") && !shown.contains("One") && !shown.contains("Two"));
	}

	/** Scrolled up to the oldest message shown, the older page comes in above it and the list stays there. */
	@Test
	public void olderPageKeepsTheScrollPosition() throws Exception {
		long id = threadOf("alice", "alice123", "Recipe").getLong("threadID");
		// 21 posts plus the existing message make 22, more than the 20 the thread loads first.
		for (int i = 1; i <= 21; i++) {
			call("POST", "private-messages/message/" + id, token("carol", "carol123"), "{\"message\":\"Note " + i + "\"}");
		}
		Activity thread = tapThread(openMessages(homeAs("alice", "alice123").get(), 2), 0, 20);
		RecyclerView list = list(thread);
		// The last adapter item is the oldest message shown, and reaching it brings in the older
		// page.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		// All 22 messages are present once the older page is in.
		waitFor("older page", () -> countMessages(thread) == 22);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// A first visible position above 0 means the list did not jump back to the newest message
		// after the insert.
		assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
	}

	/** A message that comes in while the thread is open is shown below the others, where the newest is. */
	@Test
	public void incomingMessageGoesBelowTheOthers() throws Throwable {
		Activity thread = tapThread(openMessages(homeAs("alice", "alice123").get(), 2), 0, 1);
		call("POST", "private-messages/message/" + threadOf("alice", "alice123", "Recipe").getLong("threadID"),
				token("carol", "carol123"), "{\"message\":\"Are you there?\"}");
		// the poll the screen repeats every 30 s, run at once
		MethodHandles.privateLookupIn(PrivateMessageThreadFragment_.class, MethodHandles.lookup())
				.findSpecial(PrivateMessageThreadFragment.class, "retrieveLastMessages", MethodType.methodType(void.class), PrivateMessageThreadFragment_.class)
				.invoke(((FragmentActivity) thread).getSupportFragmentManager().findFragmentById(R.id.main_container));
		// Two messages: the existing one and carol's new one, which the poll fetched.
		waitFor("new message", () -> countMessages(thread) == 2);
		// Item 0 holds the newest message, which the thread shows at the bottom.
		assertEquals("Are you there?", ((Message) ((PrivateMessageThreadAdapter) list(thread).getAdapter()).getItem(0)).getContent());
	}

	@Test
	public void bobReadsAndAnswers() throws Exception {
		// bob sees one thread, Saturday, which holds two messages.
		Activity listActivity = openMessages(homeAs("bob", "bob123").get(), 1);
		Activity thread = tapThread(listActivity, 0, 2);
		EditText answer = (EditText) thread.findViewById(R.id.answer_content);
		answer.setText("A picnic by the river");
		thread.findViewById(R.id.send_button).performClick();
		waitFor("answer shown", () -> countMessages(thread) == 3);
		// A successful send clears the answer field.
		assertEquals("", answer.getText().toString());
		assertTrue(screenTexts(thread).contains("A picnic by the river"));
		JSONObject forAlice = threadOf("alice", "alice123", "Saturday");
		assertEquals("A picnic by the river", forAlice.getJSONObject("_embedded").getJSONObject("lastMessage").getString("message"));
		// the same text again is refused by the server: the text stays for another try
		answer.setText("A picnic by the river");
		thread.findViewById(R.id.send_button).performClick();
		// The same text sent again is refused by the server, and this error is shown.
		waitFor("error shown", () -> screenTexts(thread).contains(thread.getString(R.string.private_message_message_deja_poste)));
		assertEquals(3, countMessages(thread));
		assertEquals("A picnic by the river", answer.getText().toString());
		// After the failure the send button is enabled again for another try.
		assertTrue(thread.findViewById(R.id.send_button).isEnabled());
	}
}
