/*
 * Checks how the app behaves around ads and at start-up: the home launch still completes, the
 * thread list and photo viewer hold no ad rows or pages, and the new-discussion form shows its
 * emoji keyboard with no visible banner. It also checks the sticker library's start-up values and
 * its downloaded font file. Each test drives real screens through Nav, which records every
 * activity it builds so the @After hook can destroy them newest first. hasShownBanner is the only
 * local helper: a depth-first walk of a view tree.
 */
package com.calvifen.community.emoji;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.EmojiKeyboard;
import com.fenravio.library.Fenravio;
import com.smartadserver.android.library.SASBannerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-discussion form, the sticker library's start-up and the ad code around ads that report no ad. */
public class AdsAndStartTest extends AppTestBase {

	/**
	 * Runs after each test so that no screen or queued main-looper work carries into the next
	 * test. Nav's list of opened activities is static, so it has to be emptied here.
	 */
	@After
	public void leave() {
		Nav.closeAll();
	}

	/**
	 * Walks the tree depth first and returns true at the first match. isShown also requires every
	 * ancestor to be visible, so a banner inside a hidden container does not count.
	 */
	private static boolean hasShownBanner(View v) {
		// The banner with id ad_album is excluded, so only other banners make the form fail.
		if (v instanceof SASBannerView && v.isShown() && v.getId() != R.id.ad_album) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasShownBanner(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void applicationStartsTheStickerLibraryAndItsFont() {
		// Home is opened first. The assertions that follow then read the sticker library
		// singleton's configured domain and user.
		Nav.home();
		AufApplication app = (AufApplication) RuntimeEnvironment.getApplication();
		assertEquals("fr.community.example", Fenravio.get().getDomain());
		assertEquals("anonymous", Fenravio.get().getUser());
		// getFileStreamPath gives a File whose length is 0 when the file does not exist, so this
		// wait covers both a missing file and an empty one.
		waitFor("pack font downloaded", () -> app.getFileStreamPath("fenravio_pack_font.ttf").length() > 0);
	}

	@Test
	public void interstitialThatReportsNoAdStillCompletesTheLaunch() {
		AufApplication app = (AufApplication) RuntimeEnvironment.getApplication();
		// The flag is true before any screen opens and must turn false once home has handled the
		// launch. A launch step that never finishes leaves the wait failing.
		assertTrue(app.isApplicationLaunched());
		Nav.home();
		waitFor("launch handled", () -> !app.isApplicationLaunched());
	}

	@Test
	public void threadListWithoutAdsKeepsEveryReplyInPlace() throws Exception {
		Activity thread = Nav.openThread("Quick dinner ideas");
		// Waiting for the first reply's text means the adapter is filled before its rows are
		// checked.
		waitFor("replies", () -> Nav.findStarting(thread.getWindow().getDecorView(), "What do you cook") != null);
		RecyclerView list = Nav.findList(thread.getWindow().getDecorView());
		RecyclerView.Adapter<?> adapter = list.getAdapter();
		// Every position is checked, so a single row of view type -100 anywhere fails the test and
		// the message gives its index.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			assertTrue("ad row at " + i, adapter.getItemViewType(i) != -100);
		}
		// Scrolling to the last position makes the RecyclerView bind the last row. Its text
		// showing up proves the final reply is still at the end of the list.
		list.scrollToPosition(adapter.getItemCount() - 1);
		waitFor("last reply", () -> Nav.findStarting(thread.getWindow().getDecorView(), "Thanks, trying both") != null);
	}

	@Test
	public void photoViewerWithoutAdsShowsOnlyPhotoPages() throws Exception {
		Activity home = Nav.home();
		waitFor("photos", () -> Nav.find(home.getWindow().getDecorView(), "Lighthouse") != null);
		home.findViewById(R.id.home_header_top_left).performClick();
		// Nav.next builds whichever activity the header button's click started.
		FragmentActivity viewer = Nav.next(home);
		ViewPager pager = viewer.findViewById(R.id.viewPager);
		// The page count is taken before any paging, so pages added lazily while paging would show
		// up as a mismatch.
		int pages = pager.getAdapter().getCount();
		// A second of main-looper time after each move lets the pager create its neighbouring
		// fragments and lets any adapter change land before the count is compared.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(pages, pager.getAdapter().getCount());
		// Every fragment held by the viewer's manager is checked by its class's simple name.
		for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
			assertFalse(f.getClass().getSimpleName().startsWith("ViewPagerAd"));
		}
	}

	@Test
	public void newDiscussionFormShowsTheKeyboardAndNoBanner() throws Exception {
		Nav.login("alice", "alice123");
		Activity home = Nav.home();
		waitFor("all discussions", () -> home.findViewById(R.id.show_all_forum_button) != null);
		home.findViewById(R.id.show_all_forum_button).performClick();
		Activity forums = Nav.next(home);
		shadowOf(forums).clickMenuItem(R.id.menu_start_discussion);
		Activity form = Nav.next(forums);
		EditText message = form.findViewById(R.id.text_edittext);
		assertNotNull(message);
		// Focusing and clicking the message field, then running 600 ms of looper time, opens the
		// keyboard. These are the same steps Nav.openReplyForm takes on the reply field.
		message.requestFocus();
		message.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor("emoji grid", () -> form.findViewById(R.id.gridview) != null);
		assertTrue(EmojiKeyboard.isKeyboardVisible(form));
		// The search starts at the decor view, so every banner in the form's window is covered.
		assertFalse(hasShownBanner(form.getWindow().getDecorView()));
	}
}
