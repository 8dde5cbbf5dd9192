package com.calvifen.community.message;

import android.app.Activity;
import android.view.View;

import com.calvifen.community.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** On a tablet: the list beside the thread it opens. */
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-xhdpi")
public class TwoPaneTest extends PmTestSupport {

	@Test
	public void threadsOpenBesideTheList() {
		Activity activity = openMessages(homeAs("alice", "alice123").get(), 2);
		// the newest thread opens by itself, a tap opens another in its place
		waitFor("first thread", () -> screenTexts(activity).contains("Could you send me your pasta recipe?"));
		// the list and the open thread side by side, both whole on the screen
		View list = activity.findViewById(R.id.list_container), thread = activity.findViewById(R.id.main_container);
		int[] l = new int[2], t = new int[2];
		list.getLocationOnScreen(l);
		thread.getLocationOnScreen(t);
		assertTrue(l[0] + " " + t[0] + " " + thread.getWidth(), l[0] >= 0 && t[0] >= l[0] + list.getWidth()
				&& t[0] + thread.getWidth() <= activity.getWindow().getDecorView().getWidth());
		row(list(activity), 1).findViewById(R.id.itemview).performClick();
		waitFor("second thread", () -> screenTexts(activity).contains("Hi Bob, are you free on Saturday?"));
		assertTrue(!screenTexts(activity).contains("Could you send me your pasta recipe?"));
	}
}
