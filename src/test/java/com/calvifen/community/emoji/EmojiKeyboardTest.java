/*
 * Drives the reply form's emoji keyboard through Robolectric: opening it from the reply field,
 * switching tabs, inserting emojis and stickers as image spans, the delete key's repeat, the photo
 * and gallery buttons, back handling, posting a reply, and converting between web tags and
 * displayed images. Most tests reach the form through Nav.openReplyForm, which opens a fixed
 * thread, taps its answer button and waits for the emoji grid. Sticker tests then call
 * Nav.openStickers, which selects the fourth tab and waits until the picker has exactly the given
 * number of pack tabs. Log output is sent to standard out before each test, and Nav destroys every
 * screen it built after each one.
 */
package com.calvifen.community.emoji;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.PhotoForumPostActivity_;
import com.calvifen.community.controller.emoji.EmojiKeyboard;
import com.calvifen.community.helper.view.EmojiHelper;
import com.fenravio.ui.packs.PackListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emoji keyboard of the reply form, from the app's start. */
public class EmojiKeyboardTest extends AppTestBase {

	@Before
	public void log() {
		// Sends log calls made by the app during the test to the console.
		ShadowLog.stream = System.out;
	}

	@After
	public void leave() {
		Nav.closeAll();
	}

	/**
	 * Rounds dp times display density to the nearest pixel; at density 2.0, 50 dp gives 100 px.
	 */
	private static int dp(Activity a, int dp) {
		return Math.round(dp * a.getResources().getDisplayMetrics().density);
	}

	/**
	 * Counts ImageSpans across the whole text. The cast holds for an EditText's Editable and for
	 * the Spanned that formatStringWithEmoji returns.
	 */
	private static int images(CharSequence text) {
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
	}

	private static void tapEmoji(Activity form, int position) {
		GridView grid = form.findViewById(R.id.gridview);
		// getChildAt counts only laid-out children, so position must be among them or a null view
		// is passed with the click.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	@Test
	public void tappingTheReplyFieldOpensTheEmojiKeyboard() throws Exception {
		Activity form = Nav.openReplyForm();
		View spacer = form.findViewById(R.id.emoji_keyboard_container);
		View frame = form.findViewById(R.id.emoji_keyboard_framelayout_container);
		assertTrue(EmojiKeyboard.isKeyboardVisible(form));
		// With the keyboard open, the spacer container is as tall as the keyboard frame. After
		// back it drops to 50 dp (see backHidesTheKeyboardBeforeLeaving).
		assertEquals(spacer.getLayoutParams().height, frame.getLayoutParams().height);
		assertTrue(((GridView) form.findViewById(R.id.gridview)).getCount() > 0);
		assertNotNull(form.findViewById(R.id.photoButton));
	}

	@Test
	public void tabsSwitchThePages() throws Exception {
		Activity form = Nav.openReplyForm();
		ViewPager pager = form.findViewById(R.id.viewpager);
		TabLayout tabs = form.findViewById(R.id.emoji_tab_container);
		// The keyboard has at least four tabs, and index 3 is the one Nav.openStickers selects for
		// stickers.
		for (int i = 0; i < 4; i++) {
			assertNotNull("icon of tab " + i, tabs.getTabAt(i).getIcon());
		}
		// tapTab clicks the tab's view inside the TabLayout's strip and idles the looper, so the
		// pager has moved before the assertion.
		Nav.tapTab(form, 2);
		assertEquals(2, pager.getCurrentItem());
		Nav.tapTab(form, 3);
		assertEquals(3, pager.getCurrentItem());
		// The picker view exists only once the fourth tab is selected.
		assertNotNull(form.findViewById(R.id.picker));
		assertTrue(EmojiKeyboard.isKeyboardVisible(form));
	}

	@Test
	public void tappingAnEmojiInsertsItsImageAtTheCursor() throws Exception {
		Activity form = Nav.openReplyForm();
		EditText field = form.findViewById(R.id.answer_edittext);
		field.setText("ab");
		// With "ab" and the cursor at 1, the emoji goes between a and b. The converted web text is
		// then "a", the emoji's tag, "b": it starts with a, ends with b and is longer than 2.
		field.setSelection(1);
		tapEmoji(form, 0);
		assertEquals(1, images(field.getText()));
		String sent = EmojiHelper.getInstance(form).replaceLocalTagWithWebTag(field.getText()).trim();
		assertTrue(sent, sent.startsWith("a") && sent.endsWith("b") && sent.length() > 2);
	}

	@Test
	public void stickerPickerShowsRecentPopularAndTheUsersPacks() throws Exception {
		Activity form = Nav.openReplyForm();
		// recent (#), popular ($) and the one pack the sticker user owns at first
		RadioGroup tabs = Nav.openStickers(form, 3);
		ViewPager pages = form.findViewById(R.id.fenravio_pager);
		// Tapping the third and then the second radio button moves the pager to the same index, so
		// tab order matches page order.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pages.getCurrentItem());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void tappingAStickerInsertsItsTagAndMakesItRecent() throws Exception {
		Activity form = Nav.openReplyForm();
		EditText field = form.findViewById(R.id.answer_edittext);
		RadioGroup tabs = Nav.openStickers(form, 3);
		tabs.getChildAt(1).performClick();
		// Tab 1 is the popular tab; firstSticker waits for the first cell of the shown sticker
		// grid under the pager.
		Nav.firstSticker(form.findViewById(R.id.fenravio_pager)).performClick();
		assertEquals(1, images(field.getText()));
		// The field was empty, so the sticker's web tag is the whole converted text.
		assertEquals("[s:stickers/1/small]", EmojiHelper.getInstance(form).replaceLocalTagWithWebTag(field.getText()).trim());
		// the picker asks the sticker server again each time it shows: the recent tab now holds the sticker
		Nav.openStickers(form, 3).getChildAt(0).performClick();
		// Tab 0 is recent, and it must now hold at least one sticker cell.
		assertNotNull(Nav.firstSticker(form.findViewById(R.id.fenravio_pager)));
	}

	@Test
	public void deleteKeyRemovesOneCharacterPerPressAndRepeatsWhileHeld() throws Exception {
		Activity form = Nav.openReplyForm();
		EditText field = form.findViewById(R.id.answer_edittext);
		field.setText("abcdefgh");
		field.setSelection(8);
		View delete = form.findViewById(R.id.deleteButton);
		// A single timestamp t is reused for every event, so any delays come only from the idled
		// looper time.
		long t = SystemClock.uptimeMillis();
		// A down followed at once by an up deletes one character. The 1000 ms idle afterwards
		// shows that a quick tap starts no repeat.
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("abcdefg", field.getText().toString());
		// held: one at once, then from 500 ms one every 100 ms (500, 600, 700)
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Held for 750 ms, the key deletes once at the press and again at 500, 600 and 700 ms:
		// four deletions take abcdefg to abc. The up comes before the 800 ms tick, and the idle
		// after it checks that no later tick fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("abc", field.getText().toString());
	}

	@Test
	public void photoButtonOpensThePhotoScreen() throws Exception {
		Activity form = Nav.openReplyForm();
		form.findViewById(R.id.photoButton).performClick();
		// getNextStartedActivity returns the intent the button started, so only the target class
		// name is compared.
		assertEquals(PhotoForumPostActivity_.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryButtonOpensTheStickerLibrary() throws Exception {
		Activity form = Nav.openReplyForm();
		Nav.openStickers(form, 3);
		form.findViewById(R.id.fenravio_pack_gallery).performClick();
		assertEquals(PackListActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backHidesTheKeyboardBeforeLeaving() throws Exception {
		Activity form = Nav.openReplyForm();
		// Back with the keyboard open only hides it: the spacer returns to 50 dp and the activity
		// stays alive.
		form.onBackPressed();
		assertFalse(EmojiKeyboard.isKeyboardVisible(form));
		assertEquals(dp(form, 50), form.findViewById(R.id.emoji_keyboard_container).getLayoutParams().height);
		assertFalse(form.isFinishing());
	}

	@Test
	public void replyWithEmojiAndStickerIsPostedAndShownInTheThread() throws Exception {
		Nav.login("alice", "alice123");
		Activity form = Nav.openReplyForm();
		EditText field = form.findViewById(R.id.answer_edittext);
		// The cursor at 6 puts the emoji after "Tasty ", and the popular tab's first sticker
		// follows it.
		field.setText("Tasty ");
		field.setSelection(6);
		tapEmoji(form, 0);
		Nav.openStickers(form, 3).getChildAt(1).performClick();
		Nav.firstSticker(form.findViewById(R.id.fenravio_pager)).performClick();
		form.findViewById(R.id.menu_answer_send).performClick();
		// The keyboard is hidden as soon as send is clicked, before the form finishes.
		assertFalse(EmojiKeyboard.isKeyboardVisible(form));
		waitFor("posted", form::isFinishing);

		Activity thread = Nav.openThread("Quick dinner ideas");
		waitFor("reply shown", () -> {
			RecyclerView list = Nav.findList(thread.getWindow().getDecorView());
			// Each poll scrolls to the last row before searching, because only bound rows exist as
			// views.
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return Nav.findStarting(thread.getWindow().getDecorView(), "Tasty") != null;
		});
		TextView shown = Nav.findStarting(thread.getWindow().getDecorView(), "Tasty");
		// Two images show that the emoji tag and the sticker tag both survived posting and
		// reloading.
		assertEquals(2, images(shown.getText()));
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		Nav.login("alice", "alice123");
		Activity form = Nav.openReplyForm();
		form.findViewById(R.id.menu_answer_send).performClick();
		// After a second of looper time, an empty send has neither finished the form nor left the
		// message that all fields must be filled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(form.isFinishing());
		assertNotNull(Nav.find(form.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.merci_de_remplir_tous_les_champs)));
	}

	@Test
	public void emojiAndStickerTagsBecomeImagesAndBackTheSameText() {
		EmojiHelper helper = EmojiHelper.getInstance(RuntimeEnvironment.getApplication());
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		String web = "Hi [:3:] and [s:stickers/2/small]!";
		// Each tag becomes one ImageSpan, and converting back gives the original web string after
		// trimming.
		Spanned shown = helper.formatStringWithEmoji(web, view);
		assertEquals(2, images(shown));
		assertEquals(web, helper.replaceLocalTagWithWebTag(shown).trim());
		// plain text and markup characters stay as typed
		assertEquals("a < b & c", helper.replaceLocalTagWithWebTag(helper.formatStringWithEmoji("a &lt; b &amp; c", view)).trim());
	}
}
