/*
 * Shows the logged-in patient's appointments that have not reached the prescription stage.
 * onCreate reads the stored credentials, shows a progress dialog and starts
 * GetAppointmentlistThread. That thread fetches the list over HTTP, fills the shared
 * appointmentList field with the entries whose consulted value is not "1", and posts SUCCESS or
 * FAILURE to the handler. On the main thread the handler binds CustomAdapter to the list or
 * returns to MainActivity. Tapping a row opens AppointmentEditActivity with that appointment's
 * details.
 */
package com.renredex.mdoctor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.entity.Appointments;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentListPendingActivity extends Activity {

	ActionBar actionBar;
	String userName, password, patientid, cUserName;
	String appointmentid = "2";
	ListView lvAppointmentList;
	private TextView noTextView;
	private Utils utils;
	private ArrayList<Appointments> appointmentList;

	private Resources res;
	private ProgressDialog pd;
	private CustomAdapter appointmentListAdapter;

	private final static int SUCCESS = 1;
	private final static int FAILURE = 0;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. pd is set whenever this runs, because the thread is started only in the
	 * same branch that shows the dialog.
	 */
	Handler GetAppointmentlistThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == SUCCESS) {
				appointmentListAdapter = new CustomAdapter (AppointmentListPendingActivity.this, R.layout.appointmentlist_row,
						R.id.tvId, appointmentList);

				lvAppointmentList.setAdapter(appointmentListAdapter);

				if (appointmentList.size() < 1) {
					noTextView.setVisibility(View.VISIBLE);
					noTextView.setText("No Appointment Taken");
				}

			} else {
				// On failure the user goes back to MainActivity and this screen closes, so no
				// retry happens here.
				utils.toastNow("Error To Get AppointmentList",
						AppointmentListPendingActivity.this);
				Intent intent = new Intent();
				startActivity(intent.setClass(AppointmentListPendingActivity.this,
						MainActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmentlist);


		res = getResources();
		utils = new Utils();

		Intent intent = getIntent();
		cUserName = intent.getStringExtra("cUserName");  

		actionBar = getActionBar();
		if (cUserName != null) {
			actionBar.setTitle(cUserName + "'s Appointments");
		}


		SharedPreferences prefs = getSharedPreferences("mDoctor",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			patientid = prefs.getString("patientid", null);
			userName = prefs.getString("userName", null);
			password = prefs.getString("password", null);

			// The request needs a stored patient id, so without one the screen closes before any
			// network work starts.
			if (patientid == null) {
				finish();
				return;
			}
		} else {
			finish();
		}

		if (utils.isNetwork(AppointmentListPendingActivity.this)) {
			pd = ProgressDialog.show(AppointmentListPendingActivity.this, "",
					"Loading Appointments....Please Wait");
			// The thread starts before the views below are looked up. This works because the
			// handler cannot run until onCreate returns and frees the main thread.
			new GetAppointmentlistThread().start();
		} else {
			utils.ShowAlert(AppointmentListPendingActivity.this);
		}

		lvAppointmentList = (ListView) findViewById(R.id.lvAppointmentList);
		noTextView = (TextView) findViewById(R.id.noTextView);
		lvAppointmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (utils.isNetwork(AppointmentListPendingActivity.this)) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// pos indexes appointmentList directly because the adapter wraps that same
					// list in the same order. FLAG_ACTIVITY_CLEAR_TOP removes any activities above
					// an existing AppointmentEditActivity in the task.
					intent.putExtra("id", appointmentList.get(pos)
							.getAppointmentid());
					intent.putExtra("type",
							appointmentList.get(pos).getApplicationtype());
					intent.putExtra("date", appointmentList.get(pos).getDate());
					intent.putExtra("cUserName",cUserName);

					startActivity(intent.setClass(
							AppointmentListPendingActivity.this,
							AppointmentEditActivity.class));

					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					finish();

				} else {
					utils.ShowAlert(AppointmentListPendingActivity.this);
				}

			}

		});

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity. MainActivity is then started explicitly with
		// the left-slide animation.
		super.onBackPressed();
		Intent intent = new Intent();
		startActivity(intent.setClass(AppointmentListPendingActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}

	class GetAppointmentlistThread extends Thread {

		@Override
		public void run() {
			// Each run builds a new list, so the handler and the click listener see only the
			// latest fetch.
			appointmentList = new ArrayList<Appointments>();
			Appointments a = null;

			// String.valueOf turns a missing userName or password into the text "null", which is
			// then sent as the string "null" and does not throw.
			DefaultHttpClient client = new DefaultHttpClient();
			// values are quoted so they cannot break the JSON structure
			String requestString = "{\"method\":\"appointmentlistofpatient\",\"loginphone\":"
					+ JSONObject.quote(String.valueOf(userName))
					+ ",\"password\":"
					+ JSONObject.quote(String.valueOf(password))
					+ ",\"patientid\":"
					+ JSONObject.quote(String.valueOf(patientid))
					+ ",\"usertype\":\"patient\"}";

			// The whole JSON object is URL-encoded and appended to the base URL from resources, so
			// braces and quotes travel as %7B and %22 inside a GET query.
			String requestURL = res.getString(R.string.URL)
					+ URLEncoder.encode(requestString);

			// Only the base URL is logged, not the encoded request that carries the password.
			Log.i("REQUEST URL : ", res.getString(R.string.URL));

			HttpGet getReq = new HttpGet(requestURL);
			try {
				HttpResponse response = client.execute(getReq);

				// Any status other than 200 goes to FAILURE without reading the body.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					Log.d("RESPONSE", jsonStr);

					JSONObject jsonOBJ = new JSONObject(jsonStr);

					// Expects a top-level object whose "appointments" value is read as text and
					// then parsed again as an array. A missing key or malformed JSON throws
					// JSONException, which ends in FAILURE.
					String appointments = jsonOBJ.getString("appointments");

					JSONArray appointmentsArray = new JSONArray(appointments);

					for (int i = 0; i < appointmentsArray.length(); i++) {
						JSONObject currentOBJ = appointmentsArray
								.getJSONObject(i);

						String appointmentid = currentOBJ
								.getString("appointmentid");
						String applicationtype = currentOBJ
								.getString("applicationtype");
						String consulted = currentOBJ.getString("consulted");
						String date = currentOBJ.getString("date");

						// Keeps every entry except consulted "1", so codes -1 and 0 appear here
						// and "1" entries go to the ready list.
						if (!consulted.equalsIgnoreCase("1")) {
							a = new Appointments(appointmentid,
									applicationtype, consulted, date);
							appointmentList.add(a);

						}
					}

					GetAppointmentlistThreadHandler.sendEmptyMessage(SUCCESS);
					return;
				}
				GetAppointmentlistThreadHandler.sendEmptyMessage(FAILURE);

			} catch (ClientProtocolException cpe) {
				GetAppointmentlistThreadHandler.sendEmptyMessage(FAILURE);
				cpe.printStackTrace();
			} catch (IOException ioe) {
				GetAppointmentlistThreadHandler.sendEmptyMessage(FAILURE);
				ioe.printStackTrace();
			} catch (JSONException je) {
				GetAppointmentlistThreadHandler.sendEmptyMessage(FAILURE);
				je.printStackTrace();
			}
		}
	}

	class CustomAdapter extends ArrayAdapter<Appointments> {
		ArrayList<Appointments> lists;

		Context context;

		public CustomAdapter(Context context, int resource,
				int textViewResourceId,
				ArrayList<Appointments> objects) {
			super(context, resource, textViewResourceId, objects);
			lists = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Reuses the recycled row when the ListView passes one in, and inflates
			// appointmentlist_row only when it does not.
			if (v == null) {

				// Get new view if it was not passed to us
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.appointmentlist_row, parent,
						false);
			}

			TextView tvAppType = (TextView) v.findViewById(R.id.tvAppType);
			TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
			TextView tvDate = (TextView) v.findViewById(R.id.tvDate);

			Appointments a = lists.get(position);
			String appType = null;
			// applicationtype must be a decimal integer, or Integer.parseInt throws
			// NumberFormatException. Codes 2 to 5 map to labels; for example "4" shows General
			// Care, and any other number blanks the field.
			int id = Integer.parseInt(a.getApplicationtype());

			// This could have been improved by taking the string from resources
			switch (id) {
			case 2:
				appType = "Gynocology";
				tvAppType.setText(appType);
				break;

			case 3:
				appType = "Child Care";
				tvAppType.setText(appType);
				break;

			case 4:
				appType = "General Care";
				tvAppType.setText(appType);
				break;

			case 5:
				appType = "Skin Care";
				tvAppType.setText(appType);
				break;

			default:
				tvAppType.setText("");
				break;
			}

			String status = null;
			// consulted is parsed the same way. -1 shows Request pending and 0 shows Request
			// accepted; other values set no text in this switch.
			int cons = Integer.parseInt(a.getConsulted());

			switch (cons) {
			case -1:
				status = "Request pending";
				tvStatus.setText(status);
				break;

			case 0:
				status = "Request accepted";
				tvStatus.setText(status);
				break;

			case 1:
				status = "Prescription ready";
				tvStatus.setText(status);
				break;

			default:
				break;
			}

			String d = a.getDate();
			SpannableString content = new SpannableString(d);
			// Underlines the whole date string; an empty date gives a zero-length span.
			content.setSpan(new UnderlineSpan(), 0, d.length(), 0);
			tvDate.setText(content);

			return v;
		}

	}

}
