/*
 * Checks the places grid. Its adapter must give seven tiles, each with its kind's label and
 * picture in a fixed order, and must rebind a recycled tile to its new position. A tap must start
 * the detail screen with the tile's number and finish this screen.
 */
package com.solsavel.sfmunitransit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurfPlacesTest {
	@Test
	public void eachTileShowsItsKindAndATapOpensThatKind() {
		SFMuniTransitSurfPlacesActivity screen = Robolectric.buildActivity(SFMuniTransitSurfPlacesActivity.class).setup().get();
		GridView grid = screen.findViewById(R.id.PlacesgridView);
		String[] kinds = {"Popular", "Nature", "Entertainment", "Education", "Worship", "Dining", "Bar"};
		int[] pictures = {R.drawable.places_popular, R.drawable.places_nature, R.drawable.places_entertainment,
				R.drawable.places_education, R.drawable.places_worship, R.drawable.places_dining, R.drawable.places_bar};
		assertEquals(7, grid.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			// A null convertView asks the adapter for a fresh tile.
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(kinds[i], ((TextView) tile.findViewById(R.id.grid_item_text)).getText().toString());
			// getCreatedFromResId gives the drawable resource the image came from, so no pixels
			// need comparing.
			assertEquals(pictures[i], shadowOf(((ImageView) tile.findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId());
		}
		// A tile that the grid hands back for reuse shows its new position's kind and picture
		View reused = grid.getAdapter().getView(6, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("Bar", ((TextView) reused.findViewById(R.id.grid_item_text)).getText().toString());
		assertEquals(R.drawable.places_bar, shadowOf(((ImageView) reused.findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId());
		// Position and id are both 3 (Education), so the IMAGEID check below can't tell which of
		// the two the screen passes on.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.solsavel.SFMuniTransitBrowsePlacesDetailActivity", detail.getAction());
		assertEquals(3, detail.getIntExtra("IMAGEID", -1));
		// The grid screen finishes itself after starting the detail screen.
		assertTrue(screen.isFinishing());
	}
}
