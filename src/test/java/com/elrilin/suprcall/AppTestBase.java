package com.elrilin.suprcall;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;

import stubs.StubServer;

/**
 * Shared ground for the jobs' tests: the stand-in server runs in this JVM and starts empty for
 * each test; waits run the main looper (where Volley and AsyncTask answers arrive) until a
 * condition holds, in bounded steps.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	protected Application app;
	protected SharePreferenceClass prefs;

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = new SharePreferenceClass(app);
	}

	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Sends one request to the app's server as another phone would: form fields given as
	 * name, value pairs (data first); returns the answer.
	 */
	protected static JSONObject serverPost(String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(WebserviceLink.baseURL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Runs the main looper in 50 ms steps until the condition holds; fails after ten seconds. */
	protected static void idleUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting for " + what);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until some screen starts an activity and returns that intent. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		idleUntil("a started activity", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
