package com.calvifen.community.emoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.helper.LoginHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.calvifen.community.AppTestBase.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Small navigation helpers shared by the emoji/sticker/ad tests: the app's own screens, clicked as a user would. */
final class Nav {

	/** Screens opened by the current test, closed after it as the user would leave them. */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private Nav() {
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	/** Leaves every screen the test opened, last first. */
	static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException | AssertionError e) {
				// already left
			}
		}
		opened.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from, intent);
		return (T) open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static Activity home() {
		return open(HomeActivity_.class, null);
	}

	/** The app's login screen, from the right drawer of the home. */
	static void login(String user, String password) throws Exception {
		Activity home = home();
		home.findViewById(R.id.connection_button).performClick();
		Activity login = next(home);
		((EditText) login.findViewById(R.id.login_edittext)).setText(user);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.connexion_button).performClick();
		waitFor("login", () -> LoginHelper.isUserLoggedIn(login));
	}

	/** Home → a latest discussion → the thread screen. */
	static Activity openThread(String title) throws Exception {
		Activity home = home();
		waitFor("thread row", () -> find(home.getWindow().getDecorView(), title) != null);
		View row = find(home.getWindow().getDecorView(), title);
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		return next(home);
	}

	/** Thread → "answer" on its first reply → the reply form, its field tapped and the emoji keyboard shown. */
	static Activity openReplyForm() throws Exception {
		Activity thread = openThread("Quick dinner ideas");
		waitFor("answer button", () -> thread.findViewById(R.id.answer_button) != null);
		thread.findViewById(R.id.answer_button).performClick();
		Activity form = next(thread);
		EditText field = form.findViewById(R.id.answer_edittext);
		field.requestFocus();
		field.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor("emoji grid", () -> form.findViewById(R.id.gridview) != null);
		return form;
	}

	/** Taps a tab of the emoji keyboard. */
	static void tapTab(Activity form, int index) {
		TabLayout tabs = form.findViewById(R.id.emoji_tab_container);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the sticker tab and waits for the picker's tabs (recent, popular, the user's packs). */
	static RadioGroup openStickers(Activity form, int tabs) {
		tapTab(form, 3);
		// Robolectric leaves activity windows at GONE: the host shows the window, as the device does.
		form.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		waitFor("sticker tabs", () -> form.findViewById(R.id.fenravio_pack_container) != null
				&& ((RadioGroup) form.findViewById(R.id.fenravio_pack_container)).getChildCount() == tabs);
		return form.findViewById(R.id.fenravio_pack_container);
	}

	/** The first sticker cell shown by the visible sticker grid. */
	static View firstSticker(View root) {
		waitFor("sticker cells", () -> firstCell(root) != null);
		return firstCell(root);
	}

	/** The first RecyclerView of a screen. */
	static RecyclerView findList(View v) {
		if (v instanceof RecyclerView) {
			return (RecyclerView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RecyclerView f = findList(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static View firstCell(View v) {
		if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getChildCount() > 0) {
			return ((RecyclerView) v).getChildAt(0);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstCell(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A TextView whose text starts with the given prefix. */
	static TextView findStarting(View v, String prefix) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView f = findStarting(((ViewGroup) v).getChildAt(i), prefix);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
