/*
 * Tests the sticker pack list and the pack detail screens reached from the reply form's gallery
 * button. It covers which packs the user holds, adding a pack from the list or the detail screen,
 * refusing a second add, removing a pack, and a detail sticker tap reaching the server's recent
 * list. openLibrary builds the reply form once per test and keeps it in a field; each call then
 * builds a fresh pack list and waits for its two rows. row and addButton find a pack's row by its
 * exact name text and the state button inside that row.
 */
package com.calvifen.community.emoji;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker library opened from the keyboard's gallery button. */
public class StickerLibraryTest extends AppTestBase {

	/**
	 * JUnit builds a new instance for each test method, so this is null when each test starts. The
	 * first openLibrary call sets it, and later calls reuse that same form and its picker.
	 */
	private Activity form;

	@After
	public void leave() {
		Nav.closeAll();
	}

	/** Reply form → sticker tab → gallery button → the pack list, loaded. */
	private Activity openLibrary() throws Exception {
		// Only the first call opens the form and the sticker tab, so the gallery button is already
		// on screen when openLibrary is called again.
		if (form == null) {
			form = Nav.openReplyForm();
			Nav.openStickers(form, 3);
		}
		form.findViewById(R.id.fenravio_pack_gallery).performClick();
		Activity library = Nav.next(form);
		// Waiting for exactly two rows means the list has loaded from the server before any row is
		// looked up.
		waitFor("pack rows", () -> rows(library).getChildCount() == 2);
		return library;
	}

	private static RecyclerView rows(Activity library) {
		return library.findViewById(android.R.id.list);
	}

	/**
	 * Nav.find matches whole text only. The loop climbs from that text view to the list's direct
	 * child, which is the clickable row.
	 */
	private static View row(Activity library, String name) {
		View text = Nav.find(rows(library), name);
		while (text.getParent() != rows(library)) {
			text = (View) text.getParent();
		}
		return text;
	}

	private static View addButton(Activity library, String name) {
		return row(library, name).findViewById(R.id.fenravio_pack_state);
	}

	@Test
	public void packListShowsEveryPackAndWhichTheUserHas() throws Exception {
		Activity library = openLibrary();
		assertEquals("Fenravio", ((TextView) row(library, "Party").findViewById(R.id.fenravio_pack_author)).getText().toString());
		// The user already holds Smileys, so its add button is disabled; Party is not held, so its
		// button is enabled.
		assertFalse(addButton(library, "Smileys").isEnabled());
		assertTrue(addButton(library, "Party").isEnabled());
	}

	@Test
	public void addingAPackFromTheListMakesItTheUsersAndATabOfThePicker() throws Exception {
		Activity library = openLibrary();
		addButton(library, "Party").performClick();
		waitFor("added", () -> !addButton(library, "Party").isEnabled());
		// A new list loads the server's state again, so its Party button is disabled because the
		// add was stored on the server.
		Activity again = openLibrary();
		assertFalse(addButton(again, "Party").isEnabled());
		// the picker shows the new pack as a fourth tab when it shows again
		Nav.openStickers(form, 4);
	}

	@Test
	public void aPackAddedTwiceIsRefusedAndTheAddButtonComesBack() throws Exception {
		Activity first = openLibrary();
		// Both lists are loaded before either add, so the second list still offers Party after the
		// first one adds it.
		Activity second = openLibrary();
		addButton(first, "Party").performClick();
		waitFor("added", () -> !addButton(first, "Party").isEnabled());
		View button = addButton(second, "Party");
		button.performClick();
		// The refused add ends with the loading indicator gone and the same button enabled again,
		// still showing its icon.
		waitFor("refused", () -> row(second, "Party").findViewById(R.id.fenravio_pack_state_loading).getVisibility() == View.GONE);
		assertTrue(button.isEnabled());
		assertTrue(((android.widget.ImageButton) button).getDrawable() != null);
	}

	@Test
	public void tappingAPackOpensItsDetail() throws Exception {
		Activity library = openLibrary();
		row(library, "Party").performClick();
		Activity detail = Nav.next(library);
		assertEquals("Party", detail.getTitle().toString());
		assertEquals("Stickers to celebrate", ((TextView) detail.findViewById(R.id.fenravio_pack_description)).getText().toString());
		assertEquals(detail.getString(R.string.fenravio_pack_add), ((Button) detail.findViewById(R.id.fenravio_pack_state)).getText().toString());
		waitFor("stickers", () -> ((RecyclerView) detail.findViewById(android.R.id.list)).getChildCount() == 3);
	}

	@Test
	public void packIsAddedAndRemovedInItsDetail() throws Exception {
		Activity library = openLibrary();
		row(library, "Party").performClick();
		Activity detail = Nav.next(library);
		Button state = detail.findViewById(R.id.fenravio_pack_state);
		state.performClick();
		// The button is disabled as soon as it is clicked, while the add request runs.
		assertFalse(state.isEnabled());
		waitFor("added", () -> state.getText().toString().equals(detail.getString(R.string.fenravio_pack_added)));
		// After three seconds the "added" label gives way to the remove label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(detail.getString(R.string.fenravio_pack_remove), state.getText().toString());
		state.performClick();
		waitFor("removed", () -> state.getText().toString().equals(detail.getString(R.string.fenravio_pack_add)) && state.isEnabled());
		// the server no longer lists it: a fresh list offers it again
		assertTrue(addButton(openLibrary(), "Party").isEnabled());
	}

	@Test
	public void tappingAStickerInTheDetailMakesItRecent() throws Exception {
		Activity library = openLibrary();
		row(library, "Party").performClick();
		Activity detail = Nav.next(library);
		waitFor("stickers", () -> ((RecyclerView) detail.findViewById(android.R.id.list)).getChildCount() == 3);
		((RecyclerView) detail.findViewById(android.R.id.list)).getChildAt(0).performClick();
		List<Sticker> recent = new ArrayList<>();
		// Each poll starts a new getRecent call, and the check reads whatever the last finished
		// callback stored. A failed call leaves the list unchanged.
		waitFor("recent on the server", () -> {
			FenravioApi.get().getRecent(new Callback<List<Sticker>>() {
				@Override
				public void success(List<Sticker> stickers) {
					recent.clear();
					recent.addAll(stickers);
				}

				@Override
				public void failure(RuntimeException error) {
				}
			});
			return recent.size() == 1 && recent.get(0).id == 4;
		});
	}
}
