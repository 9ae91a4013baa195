/*
 * Runs the route-detail selection screen for a route and checks the direction, service and
 * schedule spinners loaded from the database. It then presses the calendar button and reads the
 * HTML timetable from the intent that starts. The first test also opens the schedule web view with
 * that intent and checks that back returns to selection. The second test picks the other
 * direction.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteScheduleTest {
	/**
	 * Each item is followed by a space, so items A and B read as A, space, B, space.
	 */
	private static String items(Spinner spinner) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			out.append(spinner.getAdapter().getItem(i)).append(' ');
		return out.toString();
	}

	@Test
	public void getScheduleBuildsTheTimetableThatTheScheduleScreenShowsAndBackReturns() throws Exception {
		Intent select = new Intent("com.solsavel.SFMuniTransitRouteDetailSelectionActivity")
				.putExtra("RouteName", "N-Judah").putExtra("RouteTag", "N");
		SFMuniTransitRouteDetailSelectionActivity selection = Robolectric.buildActivity(SFMuniTransitRouteDetailSelectionActivity.class, select).setup().get();
		assertEquals("Outbound Inbound ", items(selection.findViewById(R.id.Routedirectionspinner)));
		assertEquals("wkd sat ", items(selection.findViewById(R.id.Routeserviceclassspinner)));
		assertEquals("2026T_FALL ", items(selection.findViewById(R.id.Routescheduleclassspinner)));

		selection.findViewById(R.id.buttonroutedetailscalendar).performClick();
		// The timetable is ready once the selection screen finishes, which follows the start of
		// the schedule screen.
		waitFor(() -> selection.isFinishing(), 10000);
		Intent schedule = shadowOf(selection).getNextStartedActivity();
		assertEquals("com.solsavel.SFMuniTransitScheduleWebViewActivity", schedule.getAction());
		String html = schedule.getStringExtra("HTMLCalendar");
		// The header is the longest block's stops; block 9403 skips King St & 4th St
		assertTrue(html, html.contains("<tr><th>King St &amp; 4th St</th><th>Embarcadero Station</th><th>Van Ness Station</th>"
				+ "<th>Carl St &amp; Cole St</th><th>Judah St &amp; 19th Ave</th><th>Judah St &amp; La Playa St</th></tr>"
				+ "<tr><td>06:00:00</td><td>06:09:00</td><td>06:16:00</td><td>06:25:00</td><td>06:33:00</td><td>06:42:00</td></tr>"
				+ "<tr><td>06:12:00</td><td>06:21:00</td><td>06:28:00</td><td>06:37:00</td><td>06:45:00</td><td>06:54:00</td></tr>"
				+ "<tr><td></td><td>06:33:00</td><td>06:40:00</td><td>06:49:00</td><td>06:57:00</td><td>07:06:00</td></tr>"
				+ "<tr><td>06:36:00</td><td>06:45:00</td><td>06:52:00</td><td>07:01:00</td><td>07:09:00</td><td>07:18:00</td></tr></table>"));
		// The heading line holds the direction, service class and schedule class separated by a
		// spaced bar, as Preparehtmlschedule writes it.
		assertTrue(html.contains("N-Judah") && html.contains("Outbound | wkd | 2026T_FALL"));

		SFMuniTransitScheduleWebViewActivity web = Robolectric.buildActivity(SFMuniTransitScheduleWebViewActivity.class, schedule).setup().get();
		WebView view = web.findViewById(R.id.ScheduleWebView);
		// The web view loads exactly the HTML extra.
		assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(web).getNextStartedActivity();
		// Back returns the route name and tag to the selection screen.
		assertEquals("com.solsavel.SFMuniTransitRouteDetailSelectionActivity", back.getAction());
		assertEquals("N-Judah", back.getStringExtra("RouteName"));
		assertEquals("N", back.getStringExtra("RouteTag"));
	}

	@Test
	public void theChosenDirectionPicksItsOwnBlocks() throws Exception {
		// No action is needed, because buildActivity names the class directly.
		Intent select = new Intent().putExtra("RouteName", "5-Fulton").putExtra("RouteTag", "5");
		SFMuniTransitRouteDetailSelectionActivity selection = Robolectric.buildActivity(SFMuniTransitRouteDetailSelectionActivity.class, select).setup().get();
		Spinner direction = selection.findViewById(R.id.Routedirectionspinner);
		// Index 1 picks the second direction. idle lets the spinner's selection callback run
		// before the button is pressed.
		direction.setSelection(1);
		idle();
		selection.findViewById(R.id.buttonroutedetailscalendar).performClick();
		waitFor(() -> selection.isFinishing(), 10000);
		String html = shadowOf(selection).getNextStartedActivity().getStringExtra("HTMLCalendar");
		// The header starts at this direction's first stop, and both blocks reach every stop, so
		// no cell is empty.
		assertTrue(html, html.contains("<tr><th>Fulton St &amp; La Playa St</th><th>Fulton St &amp; 25th Ave</th>"
				+ "<th>Fulton St &amp; Masonic Ave</th><th>McAllister St &amp; Van Ness Ave</th><th>Salesforce Transit Center</th></tr>"
				+ "<tr><td>05:50:00</td><td>05:58:00</td><td>06:08:00</td><td>06:18:00</td><td>06:30:00</td></tr>"
				+ "<tr><td>06:10:00</td><td>06:18:00</td><td>06:28:00</td><td>06:38:00</td><td>06:50:00</td></tr></table>"));
	}
}
