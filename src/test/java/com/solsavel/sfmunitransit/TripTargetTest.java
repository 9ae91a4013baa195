/*
 * Exercises the trip target screen. screen builds it by its action, and latLon opens the lat/lon
 * dialog and submits two strings. The tests then read the TARGET and SOURCE preferences, toasts,
 * started intents and the glb_tmp_stops_locator table. The screen and the test share one
 * preferences store, so values put here steer what the screen sees, and values it saves are read
 * back here.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripTargetTest {
	/**
	 * The default preferences of the test application, the same store the screen writes
	 * TARGETSTOPNAME to.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private SFMuniTransitTripTargetActivity screen() {
		return Robolectric.buildActivity(SFMuniTransitTripTargetActivity.class, new Intent("com.solsavel.SFMuniTransitTripTargetActivity")).setup().get();
	}

	/**
	 * Takes the latest dialog after the click, so that must be the one the button just opened.
	 */
	private void latLon(SFMuniTransitTripTargetActivity screen, String lat, String lon) {
		screen.findViewById(R.id.latlonselectiontripbutton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.tripsourcelateditText)).setText(lat);
		((TextView) dialog.findViewById(R.id.tripsourceloneditText)).setText(lon);
		dialog.findViewById(R.id.oklatlonbutton).performClick();
	}

	@Test
	public void browseStopsRanksEveryStopByDistanceFromTheCurrentLocation() throws Exception {
		// Current location: Van Ness Station
		prefs.edit().putFloat("CURRENTLAT", 37.7750f).putFloat("CURRENTLON", -122.4194f).commit();
		SFMuniTransitTripTargetActivity screen = screen();
		screen.findViewById(R.id.browsestoptripbutton).performClick();
		// Waits, for at most 15000 ms, until the screen finishes, and only then reads its intent
		// and the table.
		waitFor(() -> screen.isFinishing(), 15000);
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.solsavel.SFMuniTransitTripBrowseStopActivity", browse.getAction());
		assertEquals(1, browse.getIntExtra("SOURCETARGETFLAG", 0));
		assertEquals("21\n", rows("select count(*) from glb_tmp_stops_locator"));
		// All 21 stops are ranked: first is the station itself at 0.00 miles, second McAllister St
		// & Van Ness Ave at 0.40 miles, and the 21st is Judah St & La Playa St, to the W.
		assertEquals("1|Van Ness Station|0.00 miles|N\n2|McAllister St & Van Ness Ave|0.40 miles|N\n",
				rows("select order_id||'|'||stoptitle||'|'||distancetext||'|'||bearing from glb_tmp_stops_locator where order_id<=2 order by order_id"));
		assertEquals("Duboce Ave & Church St|SW\n", rows("select stoptitle||'|'||bearing from glb_tmp_stops_locator where order_id=3"));
		assertEquals("Judah St & La Playa St|W\n", rows("select stoptitle||'|'||bearing from glb_tmp_stops_locator where order_id=21"));
		assertEquals("E\n", rows("select bearing from glb_tmp_stops_locator where stoptitle='King St & 4th St'"));
	}

	@Test
	public void latLonClearAndNextCheckTheTarget() {
		SFMuniTransitTripTargetActivity screen = screen();
		// An empty longitude gets the empty-values toast and nothing is saved.
		latLon(screen, "37.5", "");
		assertEquals("One or more values are empty", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("TARGETSTOPNAME"));
		// "-" and "." are not empty but aren't numbers, so they get the invalid toast instead.
		latLon(screen, "-", ".");
		assertEquals("One or more values are invalid", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("TARGETSTOPNAME"));

		latLon(screen, "37.5", "-122.4");
		// The stored name wraps the two values as Target Location(37.5,-122.4).
		assertEquals("Target Location(37.5,-122.4)", prefs.getString("TARGETSTOPNAME", ""));
		assertEquals(37.5f, prefs.getFloat("TARGETLAT", 0), 0);
		assertEquals(-122.4f, prefs.getFloat("TARGETLON", 0), 0);
		// A good save restarts this same screen by its action.
		assertEquals("com.solsavel.SFMuniTransitTripTargetActivity", nextStartedAction(screen));

		screen = screen();
		assertEquals("Target Location(37.5,-122.4)", ((TextView) screen.findViewById(R.id.tripsourceeditText)).getText().toString());
		// With source equal to target in both values, next is refused.
		prefs.edit().putFloat("SOURCELAT", 37.5f).putFloat("SOURCELON", -122.4f).commit();
		screen.findViewById(R.id.tripsourcenextbutton).performClick();
		assertEquals("Source and target locations cannot be same", ShadowToast.getTextOfLatestToast());
		// Moving only the latitude away from the target's is enough to let next through.
		prefs.edit().putFloat("SOURCELAT", 37.7750f).commit();
		screen.findViewById(R.id.tripsourcenextbutton).performClick();
		assertEquals("com.solsavel.SFMuniTransitChooseTripRouteTypeActivity", nextStartedAction(screen));

		screen = screen();
		screen.findViewById(R.id.clearselectiontripbutton).performClick();
		assertEquals("com.solsavel.SFMuniTransitTripTargetActivity", nextStartedAction(screen));
		// Clear removes all three target keys rather than setting them empty.
		assertFalse(prefs.contains("TARGETSTOPNAME") || prefs.contains("TARGETLAT") || prefs.contains("TARGETLON"));
		screen = screen();
		screen.findViewById(R.id.tripsourcenextbutton).performClick();
		// With no target saved, next shows this toast and starts nothing.
		assertEquals("Please select a target location", ShadowToast.getTextOfLatestToast());
		assertNull(nextStartedAction(screen));
		assertEquals("onActivityPaused onActivityStopped", pauseAndStop(Robolectric.buildActivity(SFMuniTransitTripTargetActivity.class).setup()));
	}
}
