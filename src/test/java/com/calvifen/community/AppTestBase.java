package com.calvifen.community;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: the replacement servers run, HttpURLConnection accepts PATCH as on
 * Android (OkHttp's URL stream handler, installed once per JVM), and the server state starts from its seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	@BeforeClass
	public static void startHost() {
		if (System.getProperty("host.okurl") == null) {
			URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
			System.setProperty("host.okurl", "installed");
		}
		StubServers.start();
	}

	@Before
	public void resetServers() {
		StubServers.reset();
	}

	/**
	 * The app's process ends with each test: its request queue stops, then its requests are cancelled (so
	 * that none added in between is still sent) and its connection pool stops, so that no answer reaches
	 * the next test, and its database helper, kept in a static, goes with it.
	 */
	@After
	public void endProcess() throws InterruptedException {
		AufApplication application = (AufApplication) RuntimeEnvironment.getApplication();
		application.getRequestQueue().stop();
		application.clearAllRequest();
		application.threadPoolExecutor.shutdownNow();
		application.threadPoolExecutor.awaitTermination(5, TimeUnit.SECONDS);
		OpenHelperManager.releaseHelper();
	}

	/** Runs the main looper until the condition holds: background requests post their results to it. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Every text shown under the view, a line each; hidden views and what they hold are left out. */
	public static String shownTexts(View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
