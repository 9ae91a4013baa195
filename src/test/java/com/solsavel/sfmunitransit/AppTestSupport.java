/*
 * Static helpers for the Robolectric screen tests. They drain the main looper, switch connectivity
 * off, read started intents and dialogs, query the app database through its own helper, watch
 * lifecycle callbacks and resolve intents through the manifest.
 */
package com.solsavel.sfmunitransit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/** Helpers shared by the screen tests. */
class AppTestSupport {
	/** Runs the main looper until the condition holds, for background threads and AsyncTasks. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// The looper is drained before each check so that results posted by background work are
		// seen. The deadline is tested only after a failed check, so a condition met on the last
		// pass still succeeds, and fail throws to end the loop.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not reached in " + millis + " ms");
			Thread.sleep(50);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable return false, so menu clicks show the
		// connectivity alert.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static String nextStartedAction(Activity activity) {
		// Each call takes the next intent off the shadow's queue, so repeated calls see successive
		// starts. It returns null when none is left.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getAction();
	}

	static String latestAlertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was shown or when the latest one has been dismissed.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
	}

	/** Runs one query through the app's own helper and returns its first column, row by row. */
	static String rows(String sql) {
		SFMuniTransitDbUtilities db = new SFMuniTransitDbUtilities(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.databaseOpenHelper.getReadableDatabase().rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		// Each row ends in a newline: one row x gives x followed by a newline, and no rows give an
		// empty string.
		while (c.moveToNext())
			out.append(c.getString(0)).append('\n');
		c.close();
		db.close();
		return out.toString();
	}

	/** Pauses and stops the screen, and names the paused and stopped callbacks that the framework sent. */
	static String pauseAndStop(ActivityController<? extends Activity> controller) {
		StringBuilder seen = new StringBuilder();
		// A dynamic proxy implements every callback. Only the paused and stopped ones are
		// recorded, and the rest return null, which suits their void results.
		controller.get().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				Application.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
					if (method.getName().matches("onActivity(Paused|Stopped)"))
						seen.append(method.getName()).append(' ');
					return null;
				}));
		controller.pause().stop();
		// With both callbacks sent, this reads onActivityPaused onActivityStopped.
		return seen.toString().trim();
	}

	/** Whether the screen has closed the cursor that it keeps in a field. */
	static boolean cursorClosed(Activity activity, String field) throws Exception {
		// getDeclaredField looks only at the screen's own class, so the field must be declared
		// there and not inherited.
		Field f = activity.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((Cursor) f.get(activity)).isClosed();
	}

	/** The class that the manifest starts for an intent. */
	static String opens(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}
}
