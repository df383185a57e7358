/*
 * Builds the application and MainActivity under Robolectric with native graphics, so drawing
 * produces real pixels, against the stub forum server on the port of the metadata URL. After the
 * load it redraws the decor view for about a second of real and looper time, then writes the last
 * frame to target/screen.png and prints its absolute path.
 */
package com.wellaren.forum.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.StubForumServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the stand-in forum where the metadata points, launches
 * MainActivity as the launcher would, lets the load finish and saves a screenshot. The default
 * test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Uses the same relative data file as the tests, resolved against the working directory.
		StubForumServer forum = new StubForumServer(URI.create(app.metadataManager.metadata.ForumUrl).getPort(), "stubs/forum/forums.json");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ForumAccountFragmentTest.waitForLoad(activity);
			View screen = activity.getWindow().getDecorView();
			// Sized from the decor view after setup has laid it out; a width or height of zero
			// would make createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			// Fresco decodes the avatar on its own threads, and fades it in from the first draw on.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				screen.draw(new Canvas(bitmap));
			}
			File file = new File("target/screen.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file);
		} finally {
			// Stopped in finally so that the port is freed even when the load or the file write
			// fails.
			forum.stop();
		}
	}
}
