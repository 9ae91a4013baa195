/*
 * Drives the save-favorite screen through Robolectric. screen builds it with a latitude and
 * longitude in its intent. save types a name and clicks save, so the activity's own checks run.
 * The tests then read the favoritelocation table and the latest dialog or toast. Within one test
 * every save lands in the same database, so the counts in the second test build on the saves
 * before them.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveFavoriteLocationTest {
	/**
	 * The place goes in as float extras under FavoriteLatitude and FavoriteLongitude, and setup()
	 * takes the activity through create, start and resume before it is returned.
	 */
	private SFMuniTransitSaveFavoriteLocationActivity screen(float lat, float lon) {
		Intent i = new Intent().putExtra("FavoriteLatitude", lat).putExtra("FavoriteLongitude", lon);
		return Robolectric.buildActivity(SFMuniTransitSaveFavoriteLocationActivity.class, i).setup().get();
	}

	private void save(SFMuniTransitSaveFavoriteLocationActivity screen, String name) {
		((TextView) screen.findViewById(R.id.FavNameedittext)).setText(name);
		screen.findViewById(R.id.favsavebutton).performClick();
	}

	@Test
	public void saveStoresTheNamedPlace() {
		save(screen(37.7929f, -122.3970f), "Ferry Building");
		// The query rounds to four places because the floats don't hold 37.7929 exactly; -122.3970
		// comes back as -122.397 since the trailing zero isn't printed.
		assertEquals("Ferry Building|37.7929|-122.397\n", rows("select stopname||'|'||round(latitude,4)||'|'||round(longitude,4) from favoritelocation"));
		assertEquals("Favorite Location saved successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anEmptyNameATakenNameAndNoLocationEachGetTheirToastAndSaveNothing() {
		SFMuniTransitSaveFavoriteLocationActivity screen = screen(37.7929f, -122.3970f);
		save(screen, "");
		assertEquals("Please enter a name for the favorite location", ShadowToast.getTextOfLatestToast());
		assertEquals("0\n", rows("select count(*) from favoritelocation"));

		save(screen, "Home");
		// The second save under the same name is refused, so the count stays at the 1 from the
		// first.
		save(screen, "Home");
		assertEquals("Stopname already exists.Please enter a new name", ShadowToast.getTextOfLatestToast());
		assertEquals("1\n", rows("select count(*) from favoritelocation"));

		// A fresh screen at 0,0 is refused even with an unused name, so the count is still 1.
		save(screen(0f, 0f), "Nowhere");
		assertEquals("Not a valid location.Cannot save with latitude: 0.0 and longitude: 0.0", ShadowToast.getTextOfLatestToast());
		assertEquals("1\n", rows("select count(*) from favoritelocation"));
	}
}
