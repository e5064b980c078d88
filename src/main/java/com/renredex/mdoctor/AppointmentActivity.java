/*
 * Collects an appointment type and date, sends them with the stored login on a worker thread, and
 * reports the result on the UI thread through a Handler. The click handler fills applicationtype
 * and date. AppointmentThread then reads those fields along with method and appointmentid. The
 * Handler dismisses the progress dialog and, on success, leaves through onBackPressed to the
 * screen in backTo.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an appointment for the current patient. AppointmentEditActivity uses the same form to
 * change a pending one.
 */
public class AppointmentActivity extends Activity {

	ActionBar actionBar;
	String userName, password, patientid, cUserName, applicationtype, date;
	// set by AppointmentEditActivity: the appointment to change, and where to go back
	String appointmentid;
	/**
	 * Defaults for a new appointment. A subclass may change both after super.onCreate; they are
	 * read only when Confirm is tapped and when the screen is left.
	 */
	String method = "takeappointment";
	Class<?> backTo = MainActivity.class;
	Spinner spnType;
	EditText etDate;
	Button btnConfirm;
	private Utils utils;
	private Resources res;
	private ProgressDialog pd;

	/**
	 * Handler message codes; what is SUCCESS only after an HTTP 200 whose JSON success field reads
	 * true.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILURE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		res = getResources();
		utils = new Utils();

		cUserName = getIntent().getStringExtra("cUserName");
		actionBar = getActionBar();
		if (cUserName != null) {
			actionBar.setTitle(cUserName + "'s Appointment");
		}

		SharedPreferences prefs = getSharedPreferences("mDoctor",
				Context.MODE_PRIVATE);
		patientid = prefs.getString("patientid", null);
		userName = prefs.getString("userName", null);
		password = prefs.getString("password", null);
		// Without a stored patient id the screen closes before any view is bound, so the view
		// fields below stay null.
		if (patientid == null) {
			finish();
			return;
		}

		spnType = (Spinner) findViewById(R.id.spnType);
		etDate = (EditText) findViewById(R.id.etDate);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.appointment_types,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnType.setAdapter(adapter);

		etDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(AppointmentActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								// DatePicker months start at 0, so one is added, and no part is
								// zero-padded: year Y, month 0, day 5 gives Y-1-5.
								etDate.setText(year + "-" + (month + 1) + "-" + day);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		btnConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// the types start at 2 (Gynocology), as the lists map them
				applicationtype = (spnType.getSelectedItemPosition() + 2) + "";
				date = etDate.getText().toString();
				if (date.length() == 0) {
					utils.toastNow("Select Date", AppointmentActivity.this);
				} else if (utils.isNetwork(AppointmentActivity.this)) {
					pd = ProgressDialog.show(AppointmentActivity.this, "",
							"Saving Appointment....Please Wait");
					new AppointmentThread().start();
				} else {
					utils.ShowAlert(AppointmentActivity.this);
				}
			}
		});
	}

	class AppointmentThread extends Thread {
		@Override
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// putOpt leaves appointmentid out when it is null, so a new appointment sends no
				// id and an edit does. The login values go through String.valueOf, so a missing
				// one is sent as the text null.
				String request = new JSONObject().put("method", method)
						.put("loginphone", String.valueOf(userName))
						.put("password", String.valueOf(password))
						.put("patientid", String.valueOf(patientid))
						.putOpt("appointmentid", appointmentid)
						.put("applicationtype", applicationtype)
						.put("date", date).put("usertype", "patient")
						.toString();
				Log.i("REQUEST URL : ", res.getString(R.string.URL));
				HttpResponse response = client.execute(new HttpGet(res
						.getString(R.string.URL) + URLEncoder.encode(request)));
				// Three outcomes end as FAILURE: any other status, a success value that is not
				// "true" in any letter case, and a reply with no success field, which throws
				// JSONException.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);
					if (new JSONObject(jsonStr).getString("success")
							.equalsIgnoreCase("true")) {
						AppointmentThreadHandler.sendEmptyMessage(SUCCESS);
						return;
					}
				}
				AppointmentThreadHandler.sendEmptyMessage(FAILURE);
			} catch (ClientProtocolException e) {
				AppointmentThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				AppointmentThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			} catch (JSONException e) {
				AppointmentThreadHandler.sendEmptyMessage(FAILURE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The Handler is built with the activity on the main thread, so messages posted from
	 * AppointmentThread are handled there, where the dialog and toasts may be touched.
	 */
	Handler AppointmentThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {
				utils.toastNow("Appointment Saved Successfully", getApplicationContext());
				// Success reuses the back navigation, so the user lands on backTo.
				onBackPressed();
			} else {
				utils.toastNow("Error To Save Appointment", getApplicationContext());
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Starts backTo afresh, passing cUserName on even when it is null, and then finishes this
		// screen.
		Intent intent = new Intent();
		intent.putExtra("cUserName", cUserName);
		startActivity(intent.setClass(this, backTo));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}
}
