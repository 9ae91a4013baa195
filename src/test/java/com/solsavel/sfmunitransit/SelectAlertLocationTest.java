/*
 * Checks the screen that lists saved favorites for picking a proximity-alert place. Favorites are
 * written straight through SFMuniTransitDbUtilities, and the screen is built with an optional
 * BrowseFavQuery. names reads the table's rows and check ticks one of them. The list shows five
 * rows at first, and the load-more button appends the rest. The set-alert button (id
 * deleteselectbutton) needs exactly one ticked row and then starts the alert screen. The search
 * image restarts this screen with the typed query.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectAlertLocationTest {
	/**
	 * Seven names, so a first page of five leaves two for load more; three of them contain Park
	 * for the search case.
	 */
	private static final String[] NAMES = {"Golden Gate Park", "Ocean Beach", "Dolores Park", "Work", "Home", "Alamo Square Park", "Gym"};

	/**
	 * Row i gets latitude 37.76 + i/100, so Alamo Square Park at index 5 sits at 37.81; all rows
	 * share longitude -122.45, and the last two arguments are left empty.
	 */
	private void saveFavorites() {
		SFMuniTransitDbUtilities db = new SFMuniTransitDbUtilities(RuntimeEnvironment.getApplication());
		for (int i = 0; i < NAMES.length; i++)
			db.insertFavoriteLocation(NAMES[i], 37.76f + i / 100f, -122.45f, "", "");
	}

	private SFMuniTransitSelectAlertLocationActivity screen(String query) {
		Intent i = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity").putExtra("BrowseFavQuery", query);
		return Robolectric.buildActivity(SFMuniTransitSelectAlertLocationActivity.class, i).setup().get();
	}

	/**
	 * Reads each row's name field in table order, trimmed and followed by a comma, so an empty
	 * table gives the empty string.
	 */
	private static String names(SFMuniTransitSelectAlertLocationActivity screen) {
		TableLayout table = screen.findViewById(R.id.favlocdettablelayout);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++)
			out.append(((TextView) table.getChildAt(i).findViewById(R.id.favlocnametextView)).getText().toString().trim()).append(',');
		return out.toString();
	}

	/**
	 * row is the child index in the table, which after load more counts across both pages.
	 */
	private static void check(SFMuniTransitSelectAlertLocationActivity screen, int row) {
		TableLayout table = screen.findViewById(R.id.favlocdettablelayout);
		((CheckBox) table.getChildAt(row).findViewById(R.id.getfavloc)).setChecked(true);
	}

	@Test
	public void setAlertSendsTheOneCheckedFavoriteAfterPaging() throws Exception {
		saveFavorites();
		SFMuniTransitSelectAlertLocationActivity screen = screen(null);
		assertEquals("Golden Gate Park,Ocean Beach,Dolores Park,Work,Home,", names(screen));
		screen.findViewById(R.id.loadmorefavbutton).performClick();
		assertEquals("Golden Gate Park,Ocean Beach,Dolores Park,Work,Home,Alamo Square Park,Gym,", names(screen));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Once both pages are shown, the screen is expected to have closed its curfavloc cursor.
		assertTrue(cursorClosed(screen, "curfavloc"));

		check(screen, 5);
		screen.findViewById(R.id.deleteselectbutton).performClick();
		Intent alert = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.solsavel.SFMuniTransitProximityAlertActivity", alert.getAction());
		assertEquals("Alamo Square Park", alert.getStringExtra("StopName"));
		// Compared with 1e-4 slack because 37.76f + 5/100f need not equal 37.81f exactly.
		assertEquals(37.81f, alert.getFloatExtra("Latitude", 0), 1e-4);
		assertEquals(-122.45f, alert.getFloatExtra("Longitude", 0), 1e-4);
		// PKID 6 follows from Alamo Square Park being the sixth favorite saved.
		assertEquals(6, alert.getIntExtra("PKID", 0));
	}

	@Test
	public void pagingEndsSearchFiltersAndSetAlertNeedsExactlyOneRow() throws Exception {
		SFMuniTransitSelectAlertLocationActivity empty = screen(null);
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());
		assertEquals("", names(empty));
		assertTrue(cursorClosed(empty, "curfavloc"));
		// A screen built with no intent at all must still pause and stop; the expected string
		// names the two callbacks seen.
		assertEquals("onActivityPaused onActivityStopped", pauseAndStop(Robolectric.buildActivity(SFMuniTransitSelectAlertLocationActivity.class).setup()));

		saveFavorites();
		SFMuniTransitSelectAlertLocationActivity screen = screen(null);
		screen.findViewById(R.id.loadmorefavbutton).performClick();
		// Drops any toast left from the first click, so the next assertion sees only what the
		// second, exhausted click shows.
		ShadowToast.reset();
		screen.findViewById(R.id.loadmorefavbutton).performClick();
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.deleteselectbutton).performClick();
		assertEquals("Please select a favorite location to set proximity alert", ShadowToast.getTextOfLatestToast());
		// Rows 0 and 6 make two choices, which the button refuses without starting any activity.
		check(screen, 0);
		check(screen, 6);
		screen.findViewById(R.id.deleteselectbutton).performClick();
		assertEquals("Please select one favorite location", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		((TextView) screen.findViewById(R.id.searchfavloceditText)).setText("park");
		screen.findViewById(R.id.searchimageView).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.solsavel.SFMuniTransitSelectAlertLocationActivity", search.getAction());
		assertEquals("park", search.getStringExtra("BrowseFavQuery"));
		// Robolectric records the started intent rather than launching it, so it is fed into a new
		// screen to play out the restart.
		SFMuniTransitSelectAlertLocationActivity found = Robolectric.buildActivity(SFMuniTransitSelectAlertLocationActivity.class, search).setup().get();
		// Lower-case park still finds the three names with Park, kept in saved order.
		assertEquals("Golden Gate Park,Dolores Park,Alamo Square Park,", names(found));
		check(found, 2);
		found.findViewById(R.id.deleteselectbutton).performClick();
		// The set-alert intent from a filtered list carries the query along.
		assertEquals("park", shadowOf(found).getNextStartedActivity().getStringExtra("BrowseFavQuery"));
	}
}
