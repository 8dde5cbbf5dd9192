/*
 * Drives the album creation, editing and deletion screens end to end under Robolectric, checking
 * each result both on screen and through the api helper against the server. Every test starts from
 * myAlbums, which signs in, reopens the hub, switches to the third tab and waits until the user's
 * grid holds the expected number of albums. myAlbum then gives the clickable card that the tests
 * tap or long-press. Screens opened from there are taken over with start, or built from the
 * captured intent when their result has to be handed back by hand.
 */
package com.calvifen.community.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.AlbumContentActivity_;
import com.calvifen.community.controller.album.AlbumCreationActivity_;
import com.calvifen.community.controller.album.MyAlbumFragment;
import com.calvifen.community.model.entity.Album;

import org.junit.Test;

import static com.calvifen.community.album.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create, edit and delete an album from "My albums". */
public class AlbumEditTest extends AppTestBase {

	/** Logs alice in and shows the "My albums" tab with her albums loaded. */
	static AlbumActivity_ myAlbums(int expected) {
		// The first hub only hosts the login. A second hub is opened after login, so the tabs it
		// builds already see the user as signed in.
		AlbumActivity_ first = openAlbums();
		login(first, "alice", "alice123");
		AlbumActivity_ albums = openAlbums();
		// Index 2 is the third tab, My albums. Idling the main looper runs the tab switch and the
		// fragment's creation before its view is searched.
		albums.setCurrentIndex(2);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = fragment(albums, MyAlbumFragment.class).getView().findViewById(R.id.gridview);
		// When expected is 0, only the count can be checked because there is no first row.
		// Otherwise row 0 must also be bound, so callers can click it at once.
		waitFor("my albums", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == expected
				&& (expected == 0 || item(rv, 0) != null));
		return albums;
	}

	/**
	 * Returns the clickable container of the card at pos. That row must already be bound, and
	 * myAlbums only waits for row 0.
	 */
	static View myAlbum(AlbumActivity_ albums, int pos) {
		RecyclerView rv = fragment(albums, MyAlbumFragment.class).getView().findViewById(R.id.gridview);
		return item(rv, pos).itemView.findViewById(R.id.album_container);
	}

	@Test
	public void createAlbumChecksItsFieldsThenPublishes() {
		AlbumActivity_ albums = myAlbums(1);
		shadowOf(albums).clickMenuItem(R.id.menu_add_album);
		AlbumCreationActivity_ create = start(albums, AlbumCreationActivity_.class);
		// The screen title is the string resource with one leading space, so comparing it to the
		// bare resource would fail.
		assertEquals(" " + create.getString(R.string.ajouter_un_album), create.getTitle().toString());
		Spinner categories = create.findViewById(R.id.category_spinner);
		// The categories arrive asynchronously. Three entries means they have loaded, which the
		// later setSelection(2) depends on.
		waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);

		// no title, private without password: both refused in one message
		create.findViewById(R.id.private_radioButton).performClick();
		// Choosing private reveals the password field. Publishing with an empty title and an empty
		// password must show both errors and leave the screen open.
		assertEquals(View.VISIBLE, create.findViewById(R.id.password).getVisibility());
		shadowOf(create).clickMenuItem(R.id.menu_album_publish);
		assertTrue(shows(create, create.getString(R.string.no_title_set)));
		assertTrue(shows(create, create.getString(R.string.no_password_set)));
		assertFalse(create.isFinishing());

		((EditText) create.findViewById(R.id.title_edittext)).setText("Weekend in Lyon");
		// In the test data, spinner position p holds the category with id p + 1. Here position 2
		// maps to categoryId 3, and in the edit test categoryId 2 is shown at position 1.
		categories.setSelection(2);
		((EditText) create.findViewById(R.id.password)).setText("lyon");
		create.findViewById(R.id.sharing_nobody_radioButton).performClick();
		shadowOf(create).clickMenuItem(R.id.menu_album_publish);
		// The screen finishes only after the server has answered. It then returns RESULT_OK with
		// the created Album under album_key.
		waitFor("created", create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		Album made = (Album) shadowOf(create).getResultIntent().getSerializableExtra("album_key");
		assertEquals("Weekend in Lyon", made.getTitle());
		// The user-1 listing with a large limit shows the album as stored, proving the password
		// and category reached the server and not only the form.
		String mine = api("album?userid=1&page=1&limit=2000");
		assertTrue(mine, mine.contains("\"title\":\"Weekend in Lyon\"") && mine.contains("\"password\":\"lyon\"")
				&& mine.contains("\"categoryId\":3"));
	}

	@Test
	public void editAlbumFromItsGridKeepsItsCategoryAndHandsTheNewOneBack() {
		// alice's album is in Food, the second category
		assertEquals(200, asUser("alice", "alice123", "PUT", "album/1", "{\"title\":\"Summer in Brittany\",\"categoryId\":\"2\",\"commentRights\":\"1\"}"));
		// The album was first moved to the second category through the API. The edit screen must
		// therefore take its spinner position from the album, not from a default.
		AlbumActivity_ albums = myAlbums(1);
		myAlbum(albums, 0).performClick();
		AlbumContentActivity_ content = start(albums, AlbumContentActivity_.class);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(content).clickMenuItem(R.id.menu_album_update);
		// The update menu starts the editor for a result. The editor is built from that captured
		// intent so it gets the album in its extras, and its result can be delivered back to
		// content below.
		Intent asked = shadowOf(content).getNextStartedActivityForResult().intent;
		assertEquals(AlbumCreationActivity_.class.getName(), asked.getComponent().getClassName());
		AlbumCreationActivity_ edit = org.robolectric.Robolectric.buildActivity(AlbumCreationActivity_.class, asked).setup().get();
		EditText title = edit.findViewById(R.id.title_edittext);
		assertEquals("Summer in Brittany", title.getText().toString());
		// A visible delete button marks edit mode, as opposed to creating an album.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_button).getVisibility());
		Spinner categories = edit.findViewById(R.id.category_spinner);
		waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
		assertEquals(1, categories.getSelectedItemPosition());

		title.setText("Summer in Finistère");
		shadowOf(edit).clickMenuItem(R.id.menu_album_publish);
		waitFor("saved", edit::isFinishing);
		// The editor's result code and intent are delivered to the content screen by hand, and the
		// idle lets the content screen apply them. Its title then shows the new name.
		shadowOf(content).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Summer in Finistère", content.getTitle().toString());
		String saved = api("album/1");
		// The server copy must still have categoryId 2, so saving a new title must not reset the
		// category.
		assertTrue(saved, saved.contains("\"title\":\"Summer in Finistère\"") && saved.contains("\"categoryId\":2"));
	}

	@Test
	public void deleteAlbumAfterConfirmation() {
		AlbumActivity_ albums = myAlbums(1);
		// A long press opens the album straight in the editor, whereas a plain click opens its
		// content screen.
		myAlbum(albums, 0).performLongClick();
		AlbumCreationActivity_ edit = start(albums, AlbumCreationActivity_.class);
		edit.findViewById(R.id.delete_button).performClick();
		// The delete button asks for confirmation in a dialog, and press(confirm, 1) confirms it.
		// The test then waits, because the editor starts the hub only after the deletion is done.
		android.app.Dialog confirm = dialog();
		assertTrue(texts(confirm).contains(edit.getString(R.string.supprimer_cet_album)));
		press(confirm, 1);
		waitFor("back to albums", () -> shadowOf(edit).peekNextStartedActivity() != null);
		Intent hub = shadowOf(edit).getNextStartedActivity();
		assertEquals(AlbumActivity_.class.getName(), hub.getComponent().getClassName());
		// The hub is started with FLAG_ACTIVITY_CLEAR_TOP, so the screens stacked above an
		// existing hub instance are removed.
		assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(api("album?userid=1&page=1&limit=2000").contains("Summer in Brittany"));
	}
}
