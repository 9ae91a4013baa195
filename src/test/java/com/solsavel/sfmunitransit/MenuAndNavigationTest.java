/*
 * Checks behaviour shared by many screens. The action-bar icon adds and removes the menu fragment,
 * and menu entries start their screens and usually finish the host. Without a connection the
 * Connectivity alert shows instead of moving on. The back key starts each screen's parent and
 * finishes the screen.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuAndNavigationTest {
	/**
	 * One set of extras covers what every screen reads at start. Each screen gets a copy, so the
	 * shared intent is never changed.
	 */
	private static final Intent EXTRAS = new Intent().putExtra("RouteName", "N-Judah").putExtra("RouteTag", "N")
			.putExtra("HTMLCalendar", "<html></html>").putExtra("ReminderNextDeparture", "0")
			.putExtra("RouteDirection", "Outbound to Ocean Beach").putExtra("ArrivalStopTitle", "Van Ness Station");

	private static Activity screen(Class<? extends Activity> type) {
		return Robolectric.buildActivity(type, new Intent(EXTRAS)).setup().get();
	}

	private static SFMuniTransitMenuFragmentActivity menu(Activity screen) {
		return (SFMuniTransitMenuFragmentActivity) screen.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	}

	private static void tapMenuIcon(Activity screen) {
		// Presses the options item with id 0, the icon that toggles the panel, then idles so the
		// fragment transaction runs.
		shadowOf(screen).clickMenuItem(0);
		idle();
	}

	@Test
	public void everyScreensMenuIconShowsAndHidesThePanel() {
		Class<?>[] screens = {SFMuniTransitMainActivity.class, SFMuniTransitRouteDetailSelectionActivity.class,
				SFMuniTransitScheduleWebViewActivity.class, SFMuniTransitSaveFavoriteLocationActivity.class,
				SFMuniTransitSelectAlertLocationActivity.class, SFMuniTransitSurfPlacesActivity.class, SFMuniTransitTripTargetActivity.class};
		for (Class<?> type : screens) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), new Intent(EXTRAS)).setup();
			tapMenuIcon(controller.get());
			// The first tap adds the fragment and the second removes it entirely, so the tag
			// lookup then returns null rather than a hidden fragment.
			assertTrue(type.getSimpleName(), menu(controller.get()).isVisible());
			// The exit entry is found through the screen, which shows that the panel's views are
			// in its hierarchy.
			assertNotNull(controller.get().findViewById(R.id.exit));
			tapMenuIcon(controller.get());
			assertNull(type.getSimpleName(), menu(controller.get()));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void menuEntriesOpenTheirScreensAndFinishTheHost() {
		Activity places = screen(SFMuniTransitSurfPlacesActivity.class);
		tapMenuIcon(places);
		places.findViewById(R.id.setproximityalert).performClick();
		// setproximityalert resolves through the manifest to the alert-location class, and the
		// places host finishes.
		Intent next = shadowOf(places).getNextStartedActivity();
		assertEquals(SFMuniTransitSelectAlertLocationActivity.class.getName(), opens(next));
		assertTrue(places.isFinishing());

		Activity alert = screen(SFMuniTransitSelectAlertLocationActivity.class);
		tapMenuIcon(alert);
		// View favourites starts the map screen but leaves the host open. Places then finishes it.
		alert.findViewById(R.id.viewfavorites).performClick();
		assertEquals("com.solsavel.SFMuniTransitDisplayMapActivity", nextStartedAction(alert));
		assertFalse(alert.isFinishing());
		alert.findViewById(R.id.places).performClick();
		assertEquals(SFMuniTransitSurfPlacesActivity.class.getName(), opens(shadowOf(alert).getNextStartedActivity()));
		assertTrue(alert.isFinishing());

		Activity target = screen(SFMuniTransitTripTargetActivity.class);
		tapMenuIcon(target);
		target.findViewById(R.id.routeschedule).performClick();
		// The route-selection screen is matched by its action string.
		assertEquals("com.solsavel.SFMuniTransitRouteSelectionActivity", nextStartedAction(target));
	}

	@Test
	public void withoutAConnectionTheConnectivityAlertShowsInsteadOfMovingOn() {
		// Connectivity is switched off before any screen is built, so every click below is
		// blocked.
		disconnect();
		Activity places = screen(SFMuniTransitSurfPlacesActivity.class);
		tapMenuIcon(places);
		places.findViewById(R.id.places).performClick();
		assertEquals("Connectivity", latestAlertTitle());
		assertFalse(places.isFinishing());

		SFMuniTransitSurfPlacesActivity tiles = (SFMuniTransitSurfPlacesActivity) screen(SFMuniTransitSurfPlacesActivity.class);
		GridView grid = tiles.findViewById(R.id.PlacesgridView);
		// Tapping the first places tile is also blocked by the alert.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("Connectivity", latestAlertTitle());

		Activity trip = screen(SFMuniTransitTripTargetActivity.class);
		trip.findViewById(R.id.browsestoptripbutton).performClick();
		assertEquals("Connectivity", latestAlertTitle());
		// Back on the trip screen is blocked too: the alert stays up and no screen starts.
		trip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Connectivity", latestAlertTitle());
		assertNull(shadowOf(trip).getNextStartedActivity());
	}

	@Test
	public void backGoesToTheScreenEachScreenNames() {
		Map<Class<? extends Activity>, String> back = new LinkedHashMap<>();
		back.put(SFMuniTransitRouteDetailSelectionActivity.class, "com.solsavel.SFMuniTransitRouteSelectionActivity");
		back.put(SFMuniTransitScheduleWebViewActivity.class, SFMuniTransitRouteDetailSelectionActivity.class.getName());
		back.put(SFMuniTransitSaveFavoriteLocationActivity.class, SFMuniTransitMainActivity.class.getName());
		back.put(SFMuniTransitChooseReminderActivity.class, "com.solsavel.SFMuniTransitArrivalsActivity");
		back.put(SFMuniTransitSelectAlertLocationActivity.class, SFMuniTransitMainActivity.class.getName());
		back.put(SFMuniTransitSurfPlacesActivity.class, SFMuniTransitMainActivity.class.getName());
		back.put(SFMuniTransitTripTargetActivity.class, "com.solsavel.SFMuniTransitTripSourceActivity");
		for (Map.Entry<Class<? extends Activity>, String> entry : back.entrySet()) {
			Activity screen = screen(entry.getKey());
			// onKeyDown must return true, meaning the screen handled the key.
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Screens of this code are checked through the manifest; the others by their action
			String target = entry.getValue().startsWith(SFMuniTransitMainActivity.class.getPackage().getName()) ? opens(next) : next.getAction();
			assertEquals(entry.getKey().getSimpleName(), entry.getValue(), target);
			// Each screen finishes after starting its parent.
			assertTrue(screen.isFinishing());
		}
		ActivityController<SFMuniTransitMainActivity> main = Robolectric.buildActivity(SFMuniTransitMainActivity.class).setup();
		// The main screen also consumes back but does not finish. It is torn down by hand because
		// no list tracks it.
		assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.get().isFinishing());
		main.pause().stop().destroy();
	}
}
