package com.calvifen.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.controller.home.HomeActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): launches the launcher activity with the application from the manifest,
 * against the replacement servers, lets it load, prints the visible texts and writes a PNG screenshot.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		long end = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < end) {
			waitFor("idle", () -> true);
			Thread.sleep(100);
		}
		show(activity, activity.getClass().getSimpleName());
		// A new user closes the first-run tutorial to reach the home screen.
		View close = activity.findViewById(R.id.close_button);
		if (close != null && close.isShown()) {
			close.performClick();
			waitFor("tutorial closed", () -> !close.isShown());
			show(activity, activity.getClass().getSimpleName() + "-home");
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Visible texts on " + name + ":\n" + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
