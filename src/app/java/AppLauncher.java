/*
 * Walks the app from its launcher entry through each screen it opens on its own, one activity at a
 * time. launch() starts StubServer and resolves the launch intent. It builds that activity, then
 * pumps the paused main looper until the app starts another activity or 15 seconds pass. The next
 * started intent, if any, becomes the next activity to build, and the loop ends when a screen
 * starts none in time. save() draws the activity's decor view into a bitmap and writes it as a
 * PNG, numbered in order of appearance.
 */
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import stubs.StubServer;

/**
 * Starts the app the way a phone's launcher does, under Robolectric, against the stand-in
 * server: resolves the MAIN/LAUNCHER activity from the manifest, launches it, runs the main
 * looper while the screens work, prints each activity that comes to the front and writes a PNG
 * of it to target/screens/. Not a test: only the "app" profile compiles and runs it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// Started before any activity is built, so it is already running when setup() runs the
		// first onCreate.
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File screens = new File("target/screens");
		screens.mkdirs();
		int shown = 0;
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible before the wait
			// below begins.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("front: " + cls.getName());
			// Cleared so the wait loop runs; only a newly started activity with a component sets
			// it again.
			intent = null;
			long end = System.currentTimeMillis() + 15000;
			while (intent == null && System.currentTimeMillis() < end) {
				// In PAUSED looper mode nothing posted to the main looper runs unless it is idled.
				// Each step moves 100 ms of looper time forward, and the short real sleep lets
				// background threads make progress.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				intent = shadowOf(app).getNextStartedActivity();
				// An intent without a component, such as a tel: call or the home intent from
				// onBackPressed, cannot be built as an activity, so it is dropped and the wait
				// goes on.
				if (intent != null && intent.getComponent() == null)
					intent = null;
			}
			// The image is taken after the wait, so it shows the screen as it was when it handed
			// off or timed out; for example, the third screen is written as
			// "3-ContactActivity.png".
			shown++;
			save(activity, new File(screens, shown + "-" + cls.getSimpleName() + ".png"));
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view that has not been laid out reports a size of 0, and createBitmap rejects a zero
		// size, so the image is at least 1x1.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getPath());
	}
}
