/*
 * Drives the appointment screens through their UI and checks what the lists show afterwards.
 * Helpers read list rows as text, tap a row and set a date through the picker dialog. The tests
 * use them to check the pending and ready lists, add a request and edit one.
 */
package com.renredex.mdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppointmentsTest extends ScreenTestBase {

	/** The shown rows of a list screen once it has loaded, each "type|status|date". */
	static String rows(Activity list) {
		final ListView lv = (ListView) list.findViewById(R.id.lvAppointmentList);
		// The adapter is set only once the list has loaded, so reading any earlier would find
		// nothing.
		waitFor(() -> lv.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView status = (TextView) row.findViewById(R.id.tvStatus);
			// Rows without a status view leave the middle part empty, as the ready list's rows do.
			sb.append(((TextView) row.findViewById(R.id.tvAppType)).getText())
					.append('|').append(status == null ? "" : status.getText())
					.append('|').append(((TextView) row.findViewById(R.id.tvDate)).getText()).append('\n');
		}
		return sb.toString();
	}

	static Activity clickRow(Activity list, int pos) throws ClassNotFoundException {
		ListView lv = (ListView) list.findViewById(R.id.lvAppointmentList);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return next(list);
	}

	static void pickDate(Activity form, int fieldId, int year, int month, int day) {
		form.findViewById(fieldId).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based here, so 0 is January. Idling the main looper afterwards runs
		// whatever work the positive button posted.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pendingListShowsWhatIsNotReady() throws Exception {
		Activity pending = clickThenNext(startMain(), R.id.btnAppointmentlist);
		assertEquals("General Care|Request pending|2026-12-20\nGynocology|Request accepted|2026-12-18\n",
				rows(pending));
	}

	@Test
	public void readyListShowsPrescriptionsOnly() throws Exception {
		Activity ready = clickThenNext(startMain(), R.id.button2);
		assertEquals("Skin Care||2026-11-2\n", rows(ready));
	}

	@Test
	public void takeAppointmentAddsAPendingRequest() throws Exception {
		Activity form = clickThenNext(startMain(), R.id.button1);
		form.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Select Date", ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.spnType)).setSelection(1);
		// With spinner position 1 set above, the request goes out as type 3, which the pending
		// list shows as Child Care; the picked month 0 appears as 1 in the date.
		pickDate(form, R.id.etDate, 2027, 0, 5);
		Activity main = clickThenNext(form, R.id.btnConfirm);
		assertEquals("Appointment Saved Successfully", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ((Spinner) main.findViewById(R.id.userSpinner)).getAdapter() != null);
		assertTrue(rows(clickThenNext(main, R.id.btnAppointmentlist))
				.endsWith("Child Care|Request pending|2027-1-5\n"));
	}

	@Test
	public void editAppointmentChangesThePendingOne() throws Exception {
		Activity pending = clickThenNext(startMain(), R.id.btnAppointmentlist);
		// Reading the rows first waits for the list to load before a row is tapped.
		rows(pending);
		Activity edit = clickRow(pending, 0);
		Spinner type = (Spinner) edit.findViewById(R.id.spnType);
		assertEquals("General Care", type.getSelectedItem());
		assertEquals("2026-12-20", ((TextView) edit.findViewById(R.id.etDate)).getText().toString());
		// Position 3 is sent as type 5, shown as Skin Care. The edit screen returns to the pending
		// list, so the changed request is checked there.
		type.setSelection(3);
		pending = clickThenNext(edit, R.id.btnConfirm);
		assertTrue(pending instanceof AppointmentListPendingActivity);
		assertTrue(rows(pending).startsWith("Skin Care|Request pending|2026-12-20\n"));
	}
}
