/*
 * Tests the photo side of albums: swiping the viewer across paged loads, deep links to a grid or a
 * single photo, selecting and deleting photos, refreshing in edit mode, adding photos from the
 * camera or gallery, and sharing and reporting. viewer opens the first most-visited album in the
 * viewer and waits for its counter to read 1/n. ownAlbum opens the user's own album from My albums
 * and waits until the server's page has answered. photosOnServer reads the album's photo count
 * back from the API, so deletions and uploads are checked on the server as well as on screen.
 */
package com.calvifen.community.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.AlbumContentActivity_;
import com.calvifen.community.controller.album.AlbumContentFragment;
import com.calvifen.community.controller.album.AlbumMostVisitedFragment;
import com.calvifen.community.controller.album.PhotoCreationFragment;
import com.calvifen.community.controller.album.PhotoSwipeActivity_;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.calvifen.community.album.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo grid, selecting and deleting, adding from camera or gallery, upload, viewer, share, report. */
public class PhotoTest extends AppTestBase {

	/** Opens the most visited album ("Summer in Brittany", 3 photos unless more were added) in the viewer. */
	static PhotoSwipeActivity_ viewer(int photos) {
		AlbumActivity_ albums = openAlbums();
		RecyclerView rv = fragment(albums, AlbumMostVisitedFragment.class).getView().findViewById(R.id.recycler_view);
		// This requires exactly three albums in most visited. Extra photos do not change that, so
		// photos can differ from 3.
		waitFor("most visited", () -> rv.getAdapter().getItemCount() == 3);
		item(rv, 0).itemView.findViewById(R.id.album_container).performClick();
		PhotoSwipeActivity_ viewer = start(albums, PhotoSwipeActivity_.class);
		// The counter's total is the album's photo count, so photos must match it exactly, for
		// example 23 after addPhotos(20).
		waitFor("photos", () -> ("1/" + photos).equals(text(viewer.getWindow().getDecorView(), R.id.counter)));
		return viewer;
	}

	/** Alice's own album, opened from "My albums", its 3 photos on the grid. */
	static AlbumContentActivity_ ownAlbum() {
		AlbumActivity_ albums = AlbumEditTest.myAlbums(1);
		AlbumEditTest.myAlbum(albums, 0).performClick();
		AlbumContentActivity_ content = start(albums, AlbumContentActivity_.class);
		RecyclerView grid = content.findViewById(R.id.gridview);
		waitFor("grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3 && item(grid, 2) != null);
		// the server's page has answered, not only the cache
		AlbumContentFragment page = fragment(content, AlbumContentFragment.class);
		// linkInfo is private and read by reflection. Callers that delete or upload rely on this
		// wait, not only on three cached rows.
		waitFor("page loaded", () -> ReflectionHelpers.getField(page, "linkInfo") != null);
		return content;
	}

	static int photosOnServer(long albumId) {
		String a = api("album/" + albumId);
		// The regex keeps only the digits after nbPhotos. If that field is missing, nothing is
		// replaced and parseInt throws NumberFormatException on the whole body.
		return Integer.parseInt(a.replaceAll(".*\"nbPhotos\":(\\d+).*", "$1"));
	}

	static void sendPhoto(AlbumContentActivity_ content, String title) {
		PhotoCreationFragment upload = fragment(content, PhotoCreationFragment.class);
		// The upload form must already be showing, which the hidden control bar confirms, before
		// its fields are filled and send is pressed.
		assertEquals(View.GONE, content.findViewById(R.id.control_container).getVisibility());
		((EditText) upload.getView().findViewById(R.id.title_edittext)).setText(title);
		((EditText) upload.getView().findViewById(R.id.text_edittext)).setText("Seen from the cliff");
		shadowOf(content).clickMenuItem(R.id.menu_photo_send);
	}

	static File picture(File f) throws Exception {
		// Writes a blank 64×48 JPEG at f, creating its parent folders first so the write can
		// succeed.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	@Test
	public void viewerSwipesToTheEndOfATwoPageAlbumAndOpensTheGrid() throws Exception {
		// With 20 extra photos the album holds 23, which spans two pages of 20. The viewer must
		// therefore fetch the second page as it nears the end.
		addPhotos(20);
		PhotoSwipeActivity_ viewer = viewer(23);
		ViewPager pager = viewer.findViewById(R.id.viewPager);
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/23", text(viewer.getWindow().getDecorView(), R.id.counter));
		assertTrue(shows(viewer, "Harbour"));
		// one photo at a time to the end (20 a page): each photo once
		for (int i = 2; i < 23; i++) {
			int at = i;
			// Each step waits until the adapter holds that index. For indices 20 to 22 this means
			// the second page has arrived.
			waitFor("photo " + (at + 1), () -> pager.getAdapter().getCount() > at);
			pager.setCurrentItem(at, false);
		}
		// A fixed 1.5 second pause lets any late page load land. The count must still be 23
		// afterwards, so no page was added twice.
		long settled = System.currentTimeMillis() + 1500;
		waitFor("pages still on their way", () -> System.currentTimeMillis() > settled);
		assertEquals("23/23", text(viewer.getWindow().getDecorView(), R.id.counter));
		assertEquals(23, pager.getAdapter().getCount());
		assertTrue(shows(viewer, "More 20"));

		// The grid button opens the album's grid. Tapping row 2 then starts the viewer with
		// position_start_key 2.
		viewer.findViewById(R.id.grid_button).performClick();
		AlbumContentActivity_ content = start(viewer, AlbumContentActivity_.class);
		RecyclerView grid = content.findViewById(R.id.gridview);
		waitFor("grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3 && item(grid, 2) != null);
		assertEquals("Lighthouse", text(item(grid, 2).itemView, R.id.textView));
		waitFor("owner", () -> "alice".equals(text(content.getWindow().getDecorView(), R.id.user_name_textview)));
		item(grid, 2).itemView.performClick();
		Intent open = shadowOf(content).getNextStartedActivity();
		assertEquals(PhotoSwipeActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("position_start_key", -1));
	}

	@Test
	public void mosaicDeepLinkShowsTheAlbumsGrid() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aufeminincommunity://photomosaic?albumid=2"));
		AlbumContentActivity_ content = org.robolectric.Robolectric.buildActivity(AlbumContentActivity_.class, link).setup().get();
		RecyclerView grid = content.findViewById(R.id.gridview);
		// The wait also requires a title view on row 1, so a photo cell is bound before row 0 is
		// read.
		waitFor("grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2 && item(grid, 1) != null
				&& item(grid, 1).itemView.findViewById(R.id.textView) != null);
		assertEquals("Apple pie", text(item(grid, 0).itemView, R.id.textView));
	}

	@Test
	public void photoDeepLinkOpensOnItsPhoto() {
		// The photoid=3 link lands on pager index 2, shown as 3/3.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aufeminincommunity://photo?albumid=1&photoid=3"));
		PhotoSwipeActivity_ viewer = org.robolectric.Robolectric.buildActivity(PhotoSwipeActivity_.class, link).setup().get();
		waitFor("the linked photo", () -> "3/3".equals(text(viewer.getWindow().getDecorView(), R.id.counter)));
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void selectedPhotosAreDeletedAfterConfirmation() {
		AlbumContentActivity_ content = ownAlbum();
		// The edit button turns on selection. Tapping row 0 selects it and reveals the delete
		// button.
		content.findViewById(R.id.edit_album_button).performClick();
		RecyclerView grid = content.findViewById(R.id.gridview);
		item(grid, 0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View delete = content.findViewById(R.id.delete_photo_button);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		press(dialog(), 1);
		// Both counts must drop from 3 to 2, and the former second photo, Harbour, moves to row 0.
		waitFor("deleted", () -> photosOnServer(1) == 2 && grid.getAdapter().getItemCount() == 2);
		assertEquals("Harbour", text(item(grid, 0).itemView, R.id.textView));
	}

	@Test
	public void refreshInEditModeKeepsOneDividerAndTheSelection() {
		AlbumContentActivity_ content = ownAlbum();
		content.findViewById(R.id.edit_album_button).performClick();
		AlbumContentFragment page = fragment(content, AlbumContentFragment.class);
		RecyclerView grid = content.findViewById(R.id.gridview);
		// Two refreshes in edit mode must each swap in a new adapter and fetch the page again.
		// Afterwards the grid must still have exactly one item decoration, and selecting must
		// still work.
		for (int i = 0; i < 2; i++) {
			RecyclerView.Adapter<?> before = grid.getAdapter();
			page.onRefresh();
			waitFor("reloaded", () -> grid.getAdapter() != before && ReflectionHelpers.getField(page, "linkInfo") != null && item(grid, 0) != null);
		}
		assertEquals(1, grid.getItemDecorationCount());
		item(grid, 0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, content.findViewById(R.id.delete_photo_button).getVisibility());
	}

	@Test
	public void cameraPhotoIsUploadedIntoTheAlbum() throws Exception {
		AlbumContentActivity_ content = ownAlbum();
		content.findViewById(R.id.edit_album_button).performClick();
		content.findViewById(R.id.take_picture_button).performClick();
		// The camera is asked to write to EXTRA_OUTPUT. The test writes an image at that path,
		// then reports RESULT_OK with an empty intent, so the screen must read the file it asked
		// for.
		Intent camera = shadowOf(content).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where it was asked to, then answers
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()));
		shadowOf(content).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();

		sendPhoto(content, "Cliffs");
		// Four photos on the server means the upload joined the original three. The grid is looked
		// up through the fragment on each check.
		waitFor("uploaded", () -> photosOnServer(1) == 4);
		assertTrue(api("album-photo?albumid=1&page=1&limit=20").contains("\"title\":\"Cliffs\""));
		waitFor("grid again", () -> {
			RecyclerView grid = fragment(content, com.calvifen.community.controller.album.AlbumContentFragment.class).getView().findViewById(R.id.gridview);
			return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4;
		});
	}

	@Test
	public void galleryPhotoUploadFailureIsShown() throws Exception {
		AlbumContentActivity_ content = ownAlbum();
		content.findViewById(R.id.edit_album_button).performClick();
		content.findViewById(R.id.access_gallery_button).performClick();
		// The gallery opens through a chooser whose EXTRA_INTENT is the GET_CONTENT request for
		// images.
		Intent chooser = shadowOf(content).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// a photo of a few megapixels, as a phone takes
		File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		chosen.getParentFile().mkdirs();
		// At 3 bytes per pixel, 2000×1500 would be 9,000,000 bytes uncompressed, far above the
		// 500,000-byte limit checked below.
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", chosen);
		shadowOf(content).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		shadowOf(Looper.getMainLooper()).idle();
		// sent to the background, the screen's saved state stays within what Android can keep
		android.os.Bundle state = new android.os.Bundle();
		// onSaveInstanceState is called through reflection with a fresh Bundle. The size measured
		// is the Bundle's size once written to a Parcel.
		ReflectionHelpers.callInstanceMethod(android.app.Activity.class, content, "onSaveInstanceState",
				ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, state));
		android.os.Parcel parcel = android.os.Parcel.obtain();
		state.writeToParcel(parcel, 0);
		assertTrue("saved state of " + parcel.dataSize() + " bytes", parcel.dataSize() < 500_000);
		parcel.recycle();

		// meanwhile alice deletes the album from another device: the upload is refused and the user told so
		assertEquals(204, asUser("alice", "alice123", "DELETE", "album/1"));
		sendPhoto(content, "Too late");
		waitFor("error shown", () -> shows(content, content.getString(R.string.internal_error)));
	}

	@Test
	public void shareAndReportAPhoto() {
		PhotoSwipeActivity_ viewer = viewer(3);
		// Sharing goes through a chooser whose EXTRA_INTENT is an ACTION_SEND. Its text must end
		// with the first photo's media path.
		viewer.findViewById(R.id.share_button).performClick();
		waitFor("chooser", () -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("media/photo-1.jpg"));

		// logged out: asked to sign in
		viewer.findViewById(R.id.alert_button).performClick();
		assertTrue(shows(viewer, viewer.getString(R.string.alert_photo_connextion)));

		// Once signed in, the alert button asks for confirmation. Confirming sends the report,
		// after which the success message appears.
		login(viewer, "bob", "bob123");
		viewer.findViewById(R.id.alert_button).performClick();
		press(dialog(), 1);
		waitFor("reported", () -> shows(viewer, viewer.getString(R.string.alert_message_succes)));
	}
}
