/*
 * Robolectric tests of private message flows that combine the app's screens with direct calls to
 * the server's web API through PmTestSupport. Users log in with homeAs, and screens are reached by
 * capturing drawer or menu intents and building those activities by hand. Server state is changed
 * or read with call, token and threadsOf, both to set up a case and to check its result. The tests
 * cover creating a thread with autocompletion and server refusals, resolving deep links to the
 * thread list, and deleting a message by invoking the fragment's private deletion method.
 */
package com.calvifen.community.message;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Filterable;

import com.calvifen.community.R;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadFragment;
import com.calvifen.community.controller.privatemessage.threadlist.PrivateMessageThreadListActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new thread from the list's menu, the deep links, deleting messages. */
public class NewThreadTest extends PmTestSupport {

	@Test
	public void newThreadToAContactPickedByAutocompletion() throws Exception {
		Activity home = homeAs("alice", "alice123").get();
		// the contact list fills the contacts the autocompletion offers
		Robolectric.buildActivity(com.calvifen.community.controller.contacts.ContactsListActivity_.class, drawerItem(home, MenuItemEnum.MY_CONTACTS)).setup();
		// The contacts load asynchronously; waiting until the local friend table has rows keeps
		// the autocompletion from starting with nothing to offer.
		waitFor("contacts cached", () -> app().friendDao.countOf() > 0);
		// openMessages returns once at least two rows are shown.
		Activity listActivity = openMessages(home, 2);
		shadowOf(listActivity).clickMenuItem(R.id.menu_new_message);
		// The menu item does not open the form in place; its started intent is captured and then
		// built as an activity.
		Intent intent = shadowOf(listActivity).getNextStartedActivity();
		assertEquals(PrivateMessageThreadCreationActivity_.class.getName(), intent.getComponent().getClassName());
		Activity creation = Robolectric.buildActivity(PrivateMessageThreadCreationActivity_.class, intent).setup().get();
		AutoCompleteTextView recipient = (AutoCompleteTextView) creation.findViewById(R.id.recipient_edittext);
		EditText content = (EditText) creation.findViewById(R.id.content_edittext);

		// no recipient: refused before any request
		content.setText("Dinner on Friday?");
		creation.findViewById(R.id.envoyer_button).performClick();
		// The message is looked for among all texts shown in the window, snackbars included,
		// through screenTexts.
		waitFor("missing recipient", () -> screenTexts(creation).contains(creation.getString(R.string.merci_de_saisir_le_pseudo_d_un_destinataire)));

		// The adapter is set asynchronously, so the test waits for it before typing.
		waitFor("suggestions", () -> recipient.getAdapter() != null);
		recipient.setText("b");
		ListAdapter suggestions = recipient.getAdapter();
		// Typing one letter narrows the suggestions to a single contact; filtering is
		// asynchronous, hence the wait.
		waitFor("bob suggested", () -> suggestions.getCount() == 1);
		// The adapter's own filter turns the chosen item into the text a tap on the suggestion
		// would put in the field.
		recipient.setText(((Filterable) suggestions).getFilter().convertResultToString(suggestions.getItem(0)));
		assertEquals("bob", recipient.getText().toString());

		// bob has blocked alice: the server refuses it, the form stays and says why
		assertTrue(call("POST", "user/blacklist", token("bob", "bob123"), "{\"userName\":\"alice\"}").contains("alice"));
		creation.findViewById(R.id.envoyer_button).performClick();
		waitFor("refused", () -> screenTexts(creation).contains(creation.getString(R.string.private_message_user_blacklist_error)));
		// bob still has exactly one thread, so the refused send created nothing on the server.
		assertEquals(1, threadsOf("bob", "bob123").length());

		// Lifting the block lets the same form, with its text unchanged, be sent again.
		call("DELETE", "user/blacklist/alice", token("bob", "bob123"), null);
		creation.findViewById(R.id.envoyer_button).performClick();
		// Either condition ends the wait; the next assertion then requires that the creation
		// screen finished.
		waitFor("thread opened", () -> shadowOf(creation).getNextStartedActivity() != null || creation.isFinishing());
		assertTrue(creation.isFinishing());
		JSONObject forBob = threadsOf("bob", "bob123").getJSONObject(0);
		assertEquals("Dinner on Friday?", forBob.getJSONObject("_embedded").getJSONObject("lastMessage").getString("message"));
		// The new thread counts one unread message for bob.
		assertEquals(1, forBob.getInt("nbUnreadMessages"));
	}

	@Test
	public void deepLinksOpenTheThreadList() {
		Activity home = homeAs("alice", "alice123").get();
		// The link carries only a scheme and a host, and the package manager must resolve it to
		// the thread list activity through the manifest.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aufeminincommunity://privatemessage"));
		ResolveInfo target = app().getPackageManager().resolveActivity(link, 0);
		assertEquals(PrivateMessageThreadListActivity_.class.getName(), target.activityInfo.name);
		// Robolectric does not start resolved activities, so the explicit class name lets
		// buildActivity run the screen with the link as its intent.
		link.setClassName(app(), target.activityInfo.name);
		Activity activity = Robolectric.buildActivity(PrivateMessageThreadListActivity_.class, link).setup().get();
		// The link opens the list with no extra, and alice's two threads must still load.
		waitFor("threads", () -> list(activity).getAdapter().getItemCount() == 2);
		// a link of another country's app asks to change the language first
		Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("aufeminincommunityde://privatemessage"));
		other.setClassName(app(), target.activityInfo.name);
		// The other scheme reaches the same activity, but the outcome is a dialog instead of the
		// list.
		Robolectric.buildActivity(PrivateMessageThreadListActivity_.class, other).setup();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog has its own window, so its texts are read from that window's decor view
		// rather than from the activity.
		assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains(home.getString(R.string.impossible_afficher_contenu)));
	}

	@Test
	public void deleteSelectedMessagesAsFarAsTheCodeGoes() throws Exception {
		Activity listActivity = openMessages(homeAs("alice", "alice123").get(), 2);
		row(list(listActivity), 0).findViewById(R.id.itemview).performClick();
		Activity thread = Robolectric.buildActivity(PrivateMessageThreadActivity_.class, shadowOf(listActivity).getNextStartedActivity()).setup().get();
		waitFor("message", () -> screenTexts(thread).contains("Could you send me your pasta recipe?"));
		PrivateMessageThreadFragment fragment = (PrivateMessageThreadFragment) ((android.support.v4.app.FragmentActivity) thread)
				.getSupportFragmentManager().findFragmentById(R.id.main_container);
		int position = -1;
		// After the loop, position is the index of the last Message item in the adapter, or -1 if
		// there is none; other item kinds are skipped.
		for (int i = 0; i < list(thread).getAdapter().getItemCount(); i++) {
			Object item = ((com.calvifen.community.controller.privatemessage.thread.adapter.PrivateMessageThreadAdapter) list(thread).getAdapter()).getItem(i);
			position = item instanceof com.calvifen.community.model.entity.privatemessage.Message ? i : position;
		}
		// no view selects messages: the fragment's own deletion is called as the selection would
		Method delete = PrivateMessageThreadFragment.class.getDeclaredMethod("deleteMessages", Set.class);
		delete.setAccessible(true);
		// A set of one adapter position is the form in which the fragment receives a selection.
		delete.invoke(fragment, Collections.singleton(position));
		waitFor("message removed", () -> !screenTexts(thread).contains("Could you send me your pasta recipe?"));
		// After the removal, alice's request for the thread's first page of messages must yield
		// the 409 marker that call returns for that status.
		assertEquals("409", call("GET", "private-messages/message/" + threadOf("carol", "carol123", "Recipe").getLong("threadID") + "?page=1", token("alice", "alice123"), null));
	}
}
