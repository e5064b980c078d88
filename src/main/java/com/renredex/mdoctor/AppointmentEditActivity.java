package com.renredex.mdoctor;

import android.content.Intent;
import android.os.Bundle;

/**
 * Changes a pending appointment: the form of AppointmentActivity, preset from the list item.
 */
public class AppointmentEditActivity extends AppointmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		method = "editappointment";
		backTo = AppointmentListPendingActivity.class;
		Intent i = getIntent();
		appointmentid = i.getStringExtra("id");
		spnType.setSelection(Integer.parseInt(i.getStringExtra("type")) - 2);
		etDate.setText(i.getStringExtra("date"));
	}
}
