/*
 * Tests the launcher screen: the first-run database load and its marker files, the message board
 * fed from the feed set in FEEDURL, the rate-app dialog, saving the current location, and the
 * location box stored on a fix. Each launch is kept so that teardown can pause, stop and destroy
 * it.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<ActivityController<SFMuniTransitMainActivity>> launched = new ArrayList<>();

	/**
	 * setup runs the whole start-up sequence through resume, so the screen's start-up work has run
	 * before launch returns.
	 */
	private SFMuniTransitMainActivity launch() {
		ActivityController<SFMuniTransitMainActivity> controller = Robolectric.buildActivity(SFMuniTransitMainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		launched.add(controller);
		return controller.get();
	}

	@After
	public void stopMessageLoops() {
		// Pausing interrupts the message-loop thread
		for (ActivityController<SFMuniTransitMainActivity> controller : launched)
			controller.pause().stop().destroy();
	}

	private void fix(SFMuniTransitMainActivity main, double lat, double lon) {
		// simulateLocation hands the fix to listeners registered with the location manager. idle
		// then runs any callbacks they posted to the main looper.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		idle();
	}

	@Test
	public void firstRunLoadsTheDatabaseOnceAndLaterStartsSkipSetUp() {
		SFMuniTransitMainActivity main = launch();
		assertTrue(main.getDatabasePath("SFMuniTransitServicePro.db").exists());
		assertTrue(Arrays.asList(main.fileList()).containsAll(Arrays.asList("tables_created", "routesonly_created",
				"routesdirection_created", "routesdirectionstop_created", "stopsonly_created", "routeschedule_created",
				"routescheduledetails_created", "routepath_created", "places_created", "index_created", "first_time")));
		// Routes come back in _id order, and the stop and place counts fix how many rows the load
		// inserted.
		assertEquals("N\n5\n38\n", rows("select routetag from routesonly order by _id"));
		assertEquals("21\n", rows("select count(*) from stopsonly"));
		assertEquals("14\n", rows("select count(*) from places"));

		// A prediction keeps its epoch time to the millisecond
		long now = System.currentTimeMillis();
		new SFMuniTransitDbUtilities(main).insertPredictions("N", "Outbound to Ocean Beach", "Van Ness Station", "false", now, "9401", "N-Judah");
		assertEquals(now + "\n", rows("select epochtime from predictions"));

		// Removing one marker does not make the next launch rebuild: the marker stays absent and
		// no progress dialog appears.
		main.deleteFile("tables_created");
		launch();
		assertFalse(Arrays.asList(main.fileList()).contains("tables_created"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void messageBoardCyclesTheFeedsBulletinsAndKeepsTheLastOneForARouteWithout() throws Exception {
		TransitFeedStandIn feed = new TransitFeedStandIn(System.getProperty("feed.messages"), 0);
		try {
			// commit writes synchronously before launch, and MessagesRoutesWrapper reads FEEDURL
			// on every call, so the board's first fetch already uses this feed.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("FEEDURL", feed.url()).commit();
			TextView board = launch().findViewById(R.id.textViewfiller2);
			// The board shows the route name, a blank line, the message texts joined by newlines,
			// a blank line, the Affected Stops heading, a blank line, then each distinct stop
			// title followed by a newline.
			String judah = "Route Name : N-Judah\n\n"
					+ "Track work: buses replace N trains between Van Ness Station and Duboce Ave after 9 PM.\n"
					+ "Trains run every 12 minutes on weekends.\n\nAffected Stops : \n\nVan Ness Station\nDuboce Ave & Church St\n";
			String geary = "Route Name : 38-Geary\n\nThe Geary & Masonic stop is moved 100 ft west during construction."
					+ "\n\nAffected Stops : \n\nGeary Blvd & Masonic Ave\n";
			waitFor(() -> board.getText().toString().equals(judah), 12000);
			// 5-Fulton has no message: the board keeps N-Judah's until 38-Geary's comes
			waitFor(() -> {
				String shown = board.getText().toString();
				// Asserting inside the condition fails at once if any other board appears, such as
				// an empty board for 5-Fulton.
				assertTrue(shown, shown.equals(judah) || shown.equals(geary));
				return shown.equals(geary);
			}, 20000);
		} finally {
			feed.stop();
		}
	}

	@Test
	public void rateAppOpensTheStoreOnYesAndClosesOnNo() {
		SFMuniTransitMainActivity main = launch();
		main.findViewById(R.id.rateimageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dismisses the dialog and starts nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.rateimageView).performClick();
		// Yes starts a view intent whose data is ProjectConstant.App_Link.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(ProjectConstant.App_Link), store.getData());
	}

	@Test
	public void saveCurrentLocationOpensTheSaveScreenWithTheFix() {
		SFMuniTransitMainActivity main = launch();
		main.findViewById(R.id.savecurrentlocationView).performClick();
		// Confirming the dialog starts the request. The fix arrives after that, and its
		// coordinates travel to the save screen as float extras.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		fix(main, 37.7929, -122.3970);
		Intent save = shadowOf(main).getNextStartedActivity();
		assertEquals("com.solsavel.SFMuniTransitSaveFavoriteLocationActivity", save.getAction());
		assertEquals(37.7929f, save.getFloatExtra("FavoriteLatitude", 0), 0);
		assertEquals(-122.3970f, save.getFloatExtra("FavoriteLongitude", 0), 0);

		main.findViewById(R.id.savecurrentlocationView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A fix at 0, 0 is treated as no position: it gives a toast and no save screen.
		fix(main, 0, 0);
		assertEquals("Could not acquire geo location.Position cannot be saved.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// With every provider off there is no provider to ask
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		// The screen is launched again after every provider has been switched off.
		main = launch();
		// Clearing the dialog record makes the null check below about this click alone.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.savecurrentlocationView).performClick();
		assertEquals("No services active to acquire geo location", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startFixStoresTheCurrentPositionAndItsTwoMileBox() {
		SFMuniTransitMainActivity main = launch();
		fix(main, 37.7750, -122.4194);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals(37.7750f, p.getFloat("CURRENTLAT", 0), 1e-4);
		assertEquals(-122.4194f, p.getFloat("CURRENTLON", 0), 1e-4);
		// Two miles is 2/69.09 degrees of latitude, and 2/(69.09*cos(lat)) of longitude
		assertEquals(37.7750 + 0.02895, p.getFloat("LATMAX", 0), 1e-4);
		assertEquals(37.7750 - 0.02895, p.getFloat("LATMIN", 0), 1e-4);
		// At latitude 37.775 the cosine is about 0.7904, so the longitude half-width is 2/(69.09 ×
		// 0.7904) ≈ 0.03662. The 1e-4 tolerance absorbs float rounding.
		assertEquals(-122.4194 + 0.03662, p.getFloat("LONMAX", 0), 1e-4);
		assertEquals(-122.4194 - 0.03662, p.getFloat("LONMIN", 0), 1e-4);
	}
}
