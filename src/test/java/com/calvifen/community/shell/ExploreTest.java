package com.calvifen.community.shell;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.controller.home.HomeActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExploreTest extends AppTestBase {
	@Test
	public void explore() throws Exception {
		Activity a = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) { waitFor("idle", () -> true); Thread.sleep(100); }
		StringBuilder sb = new StringBuilder();
		dump(a.getWindow().getDecorView(), sb, "");
		System.out.println("DUMP\n" + sb);
	}
	static void dump(View v, StringBuilder sb, String ind) {
		String id = v.getId() > 0 ? safe(v) : "";
		sb.append(ind).append(v.getClass().getSimpleName()).append(' ').append(id).append(v.getVisibility() == View.VISIBLE ? "" : " [hidden]");
		if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
		sb.append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
	}
	static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; } }
}
