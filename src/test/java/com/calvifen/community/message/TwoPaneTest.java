package com.calvifen.community.message;

import android.app.Activity;

import com.calvifen.community.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Job 22 on a tablet: the list beside the thread it opens. */
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-xhdpi")
public class TwoPaneTest extends PmTestSupport {

	@Test
	public void threadsOpenBesideTheList() {
		Activity activity = openMessages(homeAs("alice", "alice123").get(), 2);
		// the newest thread opens by itself, a tap opens another in its place
		waitFor("first thread", () -> screenTexts(activity).contains("Could you send me your pasta recipe?"));
		row(list(activity), 1).findViewById(R.id.itemview).performClick();
		waitFor("second thread", () -> screenTexts(activity).contains("Hi Bob, are you free on Saturday?"));
		assertTrue(!screenTexts(activity).contains("Could you send me your pasta recipe?"));
	}
}
