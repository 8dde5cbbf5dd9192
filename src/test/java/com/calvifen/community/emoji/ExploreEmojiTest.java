package com.calvifen.community.emoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.helper.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class ExploreEmojiTest extends AppTestBase {
	@Test
	public void explore() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.connection_button).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		System.out.println("LOGIN INTENT " + i);
		Activity login = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		((EditText) login.findViewById(R.id.login_edittext)).setText("alice");
		((EditText) login.findViewById(R.id.password_edittext)).setText("alice123");
		login.findViewById(R.id.connexion_button).performClick();
		waitFor("login", () -> LoginHelper.isUserLoggedIn(login));
		System.out.println("LOGGED IN finishing=" + login.isFinishing());
		home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		final Activity h = home;
		waitFor("threads", () -> find(h.getWindow().getDecorView(), "Quick dinner ideas") != null);
		View row = find(home.getWindow().getDecorView(), "Quick dinner ideas");
		while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
		row.performClick();
		i = shadowOf(home).getNextStartedActivity();
		System.out.println("THREAD INTENT " + i);
		Activity resp = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		waitFor("answer", () -> resp.findViewById(R.id.answer_button) != null);
		resp.findViewById(R.id.answer_button).performClick();
		i = shadowOf(resp).getNextStartedActivity();
		System.out.println("ANSWER INTENT " + i);
		Activity ans = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		ans.findViewById(R.id.answer_edittext).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) { waitFor("idle", () -> true); Thread.sleep(100); }
		StringBuilder sb = new StringBuilder();
		dump(ans.getWindow().getDecorView(), sb, "");
		System.out.println("DUMP\n" + sb);
	}
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
		return null;
	}
	static void dump(View v, StringBuilder sb, String ind) {
		String id = v.getId() > 0 ? safe(v) : "";
		sb.append(ind).append(v.getClass().getSimpleName()).append(' ').append(id).append(v.getVisibility() == View.VISIBLE ? "" : " [hidden]").append(" h=").append(v.getHeight());
		if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
		sb.append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
	}
	static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; } }
}
