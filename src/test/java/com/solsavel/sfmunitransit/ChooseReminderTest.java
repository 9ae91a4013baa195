/*
 * Drives the reminder screen with fixed route, stop and vehicle extras. Each test picks a radio
 * button and saves, then checks the departuresreminder table through one flattened query.
 */
package com.solsavel.sfmunitransit;

import static com.solsavel.sfmunitransit.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseReminderTest {
	/**
	 * Joins all six columns of each row with pipes, so one string comparison checks a whole
	 * reminder.
	 */
	private static final String REMINDERS = "select routename||'|'||directionname||'|'||stopname||'|'||alerttime||'|'||remindertime||'|'||vehicleid from departuresreminder";

	private SFMuniTransitChooseReminderActivity screen(long departure) {
		// The departure is passed as epoch milliseconds in a string, and IsDeparture is the string
		// false.
		Intent i = new Intent("com.solsavel.SFMuniTransitChooseReminderActivity")
				.putExtra("RouteName", "N-Judah").putExtra("RouteDirection", "Outbound to Ocean Beach")
				.putExtra("ArrivalStopTitle", "Van Ness Station").putExtra("VehicleID", "1450").putExtra("IsDeparture", "false")
				.putExtra("ReminderNextDeparture", Long.toString(departure));
		return Robolectric.buildActivity(SFMuniTransitChooseReminderActivity.class, i).setup().get();
	}

	private void choose(SFMuniTransitChooseReminderActivity screen, int button) {
		((RadioButton) screen.findViewById(button)).performClick();
		screen.findViewById(R.id.remindersavebutton).performClick();
	}

	@Test
	public void aReminderIsInsertedReplacedAndDeletedAndTheStoredChoiceIsShown() {
		long departure = System.currentTimeMillis() + 3600000L;
		SFMuniTransitChooseReminderActivity screen = screen(departure);
		assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonnever)).isChecked());
		choose(screen, R.id.radioButton10);
		assertEquals("Departure reminder saved successfully", ShadowToast.getTextOfLatestToast());
		// Ten minutes is 600000 ms, stored as remindertime. alerttime is the departure less that
		// amount: departure - 600000.
		assertEquals("N-Judah|Outbound to Ocean Beach|Van Ness Station|" + (departure - 600000) + "|600000|1450\n", rows(REMINDERS));

		// Reopening the screen checks the stored choice. Saving again replaces the row, so the
		// table still holds exactly one.
		screen = screen(departure);
		assertTrue(((RadioButton) screen.findViewById(R.id.radioButton10)).isChecked());
		choose(screen, R.id.radioButton5);
		assertEquals("N-Judah|Outbound to Ocean Beach|Van Ness Station|" + (departure - 300000) + "|300000|1450\n", rows(REMINDERS));

		screen = screen(departure);
		assertTrue(((RadioButton) screen.findViewById(R.id.radioButton5)).isChecked());
		choose(screen, R.id.radioButtonnever);
		// Choosing never deletes the reminder.
		assertEquals("", rows(REMINDERS));
	}

	@Test
	public void aReminderTooCloseToTheDepartureIsRefused() {
		// 180000 ms is three minutes, less than the five chosen, so the save is refused with an
		// alert and nothing is stored.
		choose(screen(System.currentTimeMillis() + 180000L), R.id.radioButton5);
		assertEquals("Next Departure in less than 5 minutes.Cannot set reminder.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", rows(REMINDERS));
	}
}
