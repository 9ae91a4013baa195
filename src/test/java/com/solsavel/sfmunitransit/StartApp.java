/*
 * Runs the main screen against a local feed server. TransitFeedStandIn is started with the
 * messages file named by feed.messages, and FEEDURL is pointed at it before the activity is built.
 * The main looper is then stepped while the message board TextView is polled, and its text is
 * printed whenever it changes. When the time runs out, the window's decor view is drawn into a
 * bitmap and written as a PNG. The activity is torn down before the server stops.
 */
package com.solsavel.sfmunitransit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README), not a test: it plays the host's part, runs the main screen on a
 * fresh install for start.seconds seconds, prints what the message board shows and saves a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which url() then reports. If feed.messages is
		// not set, Paths.get gets null and throws.
		TransitFeedStandIn feed = new TransitFeedStandIn(System.getProperty("feed.messages"), 0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("FEEDURL", feed.url()).commit();
		System.out.println("Transit feed stand-in at " + feed.url());
		ActivityController<SFMuniTransitMainActivity> controller = Robolectric.buildActivity(SFMuniTransitMainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		TextView board = controller.get().findViewById(R.id.textViewfiller2);
		String shown = "";
		// start.seconds defaults to 30, putting end 30000 ms ahead.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 30);
		while (System.currentTimeMillis() < end) {
			// Advancing the clock lets the screen lay itself out and draw
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!board.getText().toString().equals(shown)) {
				shown = board.getText().toString();
				System.out.println("--- Message Board ---\n" + shown);
			}
			// The real sleep paces the loop by wall time, while idleFor moves the looper's own
			// clock 100 ms per pass.
			Thread.sleep(100);
		}
		View screen = controller.get().getWindow().getDecorView();
		// The size comes from the laid-out decor view; a zero width or height makes createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/main-screen.png");
		controller.pause().stop().destroy();
		feed.stop();
	}
}
